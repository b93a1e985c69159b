/*
 * Builds the request for a follow-up question and relays the server's reply. The constructor fixes
 * every value up front. onGetJsonObject writes the five identifiers into the request body, and
 * getTaskId hands back the token. onFinish or onError then pass the outcome to the one callback.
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
 * Sends a follow-up question on a doctor's reply (op 5010); the answer goes to the callback, null on failure.
 */
class AskAgainTask extends HWPRequestTask {
    private final String token;
    private final String doctorId;
    private final int sessionId;
    private final int filePathId;
    private final String enquiryId;
    private final String answerId;
    /**
     * Must not be null, because onFinish and onError both call it without a check. It receives the
     * raw reply, with no check of its code.
     */
    private final HWPCallback callback;

    AskAgainTask(String token, String doctorId, int sessionId, int filePathId, String enquiryId, String answerId, HWPCallback callback) {
        this.token = token;
        this.doctorId = doctorId;
        this.sessionId = sessionId;
        this.filePathId = filePathId;
        this.enquiryId = enquiryId;
        this.answerId = answerId;
        this.callback = callback;
    }

    @Override
    public int getOptType() {
        return 5010;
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
        // Adds the five identifiers to the given object and returns that same object. Under
        // org.json a null String value leaves its key out, while the two int ids always appear, as
        // 0 if unset.
        json.put("doctor_id", doctorId);
        json.put("session_id", sessionId);
        json.put("file_path_id", filePathId);
        json.put("enquiry_id", enquiryId);
        json.put("answer_id", answerId);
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
