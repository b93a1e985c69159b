package cn.velmeria.health.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The "where from" JSON that an inquiry task carries to the server: the page the user started the
 * video or picture inquiry from, with the earlier inquiry's id when it is asked again from the
 * inquiry record.
 */
public class AddTaskJsonUtils {
    public static final String SOURCE_HOME = "home";
    public static final String SOURCE_INQUIRY_RECORD = "inquiry_record";

    /** The inquiry starts from a page of the main screen (home, doctor lists, collections). */
    public static String getHomeVideoJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("source", SOURCE_HOME);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /** The inquiry starts again from the record of the earlier inquiry with this id. */
    public static String getInquiryRecordVideoJson(String inquiryId) {
        JSONObject json = new JSONObject();
        try {
            json.put("source", SOURCE_INQUIRY_RECORD);
            json.put("inquiry_id", inquiryId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
