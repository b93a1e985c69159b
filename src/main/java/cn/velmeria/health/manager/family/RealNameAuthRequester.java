package cn.velmeria.health.manager.family;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies for the real-name check of a family member (registration server "user/real_name_auth"):
 * the member's id, name and ID card; the listener gets 0 and the member's new state (2: under
 * review).
 */
public class RealNameAuthRequester extends BaseHwpRequester<Integer> {
    private final int patientId;
    private final String name;
    private final String idCard;

    public RealNameAuthRequester(int patientId, String name, String idCard, OnResultListener<Integer> listener) {
        super(listener);
        this.patientId = patientId;
        this.name = name;
        this.idCard = idCard;
    }

    @Override
    public Integer onDumpData(JSONObject json) throws JSONException {
        return json.getInt("state");
    }

    @Override
    public String getUrlSuffix() {
        return "user/real_name_auth";
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("patient_id", patientId);
        jsonObject.put("name", name);
        jsonObject.put("id_card", idCard);
        return jsonObject;
    }
}
