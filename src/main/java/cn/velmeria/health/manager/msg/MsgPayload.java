package cn.velmeria.health.manager.msg;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message's content: the JSON object of short keys that a message or an inquiry carries (for
 * example "pl" the pictures, "rt", "rpid", "rpurl" a report, "isr" recalled, "from", "fc" where
 * the inquiry started). A key that is missing, or content that is no JSON, reads as "", 0 or an
 * empty array.
 */
public class MsgPayload {
    private final JSONObject json;

    public MsgPayload(String content) {
        JSONObject object = new JSONObject();
        if (content != null) {
            try {
                object = new JSONObject(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        json = object;
    }

    public String getString(String key) {
        return json.optString(key);
    }

    public int getInt(String key) {
        return json.optInt(key);
    }

    public int getInt(String key, int defaultValue) {
        return json.optInt(key, defaultValue);
    }

    public long getLong(String key) {
        return json.optLong(key);
    }

    public JSONArray getJSONArray(String key) {
        JSONArray array = json.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }

    /** The payload as the JSON text a message carries. */
    @Override
    public String toString() {
        return json.toString();
    }
}
