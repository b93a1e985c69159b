package cn.velmeria.health.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "inquiry from source" text that a doctor detail page is opened with: a small JSON object
 * naming where the user came from (the home/doctor lists, or an inquiry record with its id).
 */
public class AddTaskJsonUtils {

    /** Opened from a doctor list. */
    public static String getHomeVideoJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("source", "home_video");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** Opened from the record of the inquiry with this id. */
    public static String getInquiryRecordVideoJson(String inquiryId) {
        JSONObject json = new JSONObject();
        try {
            json.put("source", "inquiry_record");
            json.put("inquiry_id", inquiryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
