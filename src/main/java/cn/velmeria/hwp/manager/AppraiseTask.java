/*
 * Sends an appraisal of a doctor's reply as op 5011 to the health server. onGetJsonObject puts the
 * doctor, session, level, label and text into the request JSON, form params stay as given, and the
 * response, or null on error, goes to the callback.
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
 * Sends the user's appraisal of a doctor's reply (op 5011); the answer goes to the callback, null on failure.
 */
class AppraiseTask extends HWPRequestTask {
    /**
     * Serves only as the task id; it is not added to the JSON body.
     */
    private final String token;
    private final String doctorId;
    private final int sessionId;
    private final int appraisalLevel;
    private final int evaluateLabel;
    private final String evaluateContent;
    private final HWPCallback callback;

    AppraiseTask(String token, String doctorId, int sessionId, int appraisalLevel, int evaluateLabel, String evaluateContent, HWPCallback callback) {
        this.token = token;
        this.doctorId = doctorId;
        this.sessionId = sessionId;
        this.appraisalLevel = appraisalLevel;
        this.evaluateLabel = evaluateLabel;
        this.evaluateContent = evaluateContent;
        this.callback = callback;
    }

    @Override
    public int getOptType() {
        return 5011;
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
        // Unlike AcceptReplySubmitTask, no user id is added here; the body gains only these five
        // fields beyond what the JSON already carried.
        json.put("doctor_id", doctorId);
        json.put("session_id", sessionId);
        json.put("appraisal_level", appraisalLevel);
        json.put("evaluate_label", evaluateLabel);
        json.put("evaluate_content", evaluateContent);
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
        // A null response marks a failed request, so the callback must handle null.
        callback.onHWPCallback(null);
    }
}
