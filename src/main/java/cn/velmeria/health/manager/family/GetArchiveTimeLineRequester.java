/*
 * Sends a member's person code, patient id and section type to user/resident_health_timeline. The
 * answer's records come back as raw JSON objects, so each screen reads time, title and content
 * itself.
 */
package cn.velmeria.health.manager.family;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the records of one section of a member's resident health archive (1 basic information,
 * 2 examinations, 3 chronic disease follow-ups), newest first, each as {time, title, content}.
 */
public class GetArchiveTimeLineRequester extends BaseHwpRequester<List<JSONObject>> {
    private final String personCode;
    private final String patientId;
    private final int type;

    /**
     * The type is stored unchanged, with no check that it is one of the three sections.
     */
    public GetArchiveTimeLineRequester(String personCode, String patientId, int type, OnResultListener<List<JSONObject>> listener) {
        super(listener);
        this.personCode = personCode;
        this.patientId = patientId;
        this.type = type;
    }

    @Override
    public List<JSONObject> onDumpData(JSONObject json) throws JSONException {
        // getJSONArray throws when "list" is missing or not an array, so such an answer fails
        // rather than giving an empty list.
        JSONArray array = json.getJSONArray("list");
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws on any element that is not an object. The array's order is
            // kept, so the server's order reaches the listener.
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    @Override
    public String getUrlSuffix() {
        return "user/resident_health_timeline";
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("person_code", personCode);
        jsonObject.put("patient_id", patientId);
        jsonObject.put("type", type);
        return jsonObject;
    }
}
