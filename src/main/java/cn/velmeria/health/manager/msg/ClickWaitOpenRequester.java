package cn.velmeria.health.manager.msg;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.InquiryBaseRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Records that the user tapped a service that is not open yet (op 6006), so the service can count
 * the demand: the target (a doctor, or a hospital and doctor) and the service type.
 */
public class ClickWaitOpenRequester extends InquiryBaseRequester<String> {
    private final String targetId;
    private final int type;

    public ClickWaitOpenRequester(String targetId, int type, OnResultListener<String> listener) {
        super(listener);
        this.targetId = targetId;
        this.type = type;
    }

    @Override
    public int getOptType() {
        return 6006;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("target_id", targetId);
        json.put("type", type);
        return json;
    }

    @Override
    public String onDumpData(JSONObject jsonRoot) throws JSONException {
        return jsonRoot.optString("msg");
    }
}
