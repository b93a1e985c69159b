/*
 * Declares a callback that receives a string key together with a JSON object.
 */
package cn.velmeria.hwp.util;

import org.json.JSONObject;

public interface HWPCallbackEx {
    void onHWPCallback(String key, JSONObject json);
}
