/*
 * Builds a one-field request that looks up a doctor by number and relays the reply unchanged. The
 * token is used only as the task id and is never written into the body. onFinish and onError both
 * end at the single callback.
 */
package cn.velmeria.hwp.manager;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads one doctor with the topics the doctor answered and the users' comments (op 5002); the answer goes to the callback, null on failure.
 */
class DoctorInfoTask extends HWPRequestTask {
    private final int doctorId;
    /**
     * Must not be null, because both outcome methods call it without a check.
     */
    private final HWPCallback callback;
    private final String token;

    DoctorInfoTask(int doctorId, HWPCallback callback, String token) {
        this.doctorId = doctorId;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public int getOptType() {
        return 5002;
    }

    @Override
    public String getTaskId() {
        return token;
    }

    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getServerUrl();
    }

    @Override
    public int getServerType() {
        return HWPConstants.SERVER_TYPE_HEALTH;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // The id is sent as a JSON number, unlike AskAgainTask, which sends doctor_id as a string.
        json.put("doctor_id", doctorId);
        return json;
    }

    @Override
    public Map<String, String> onGetParams(Map<String, String> params) {
        return params;
    }

    @Override
    public void onFinish(JSONObject returnJson) throws JSONException {
        callback.onHWPCallback(returnJson);
    }

    @Override
    public void onError() {
        callback.onHWPCallback(null);
    }
}
