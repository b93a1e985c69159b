/*
 * Declares a callback that receives a single JSON object as its payload.
 */
package cn.velmeria.hwp.util;

import org.json.JSONObject;

public interface HWPCallback {
    void onHWPCallback(JSONObject data);
}
