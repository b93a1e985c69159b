/*
 * Builds a request that records one user question, tied to a doctor, an illness and a session, and
 * relays the reply. The six values are fixed at construction and copied into the body by
 * onGetJsonObject. The reply goes to the callback with no check of its code, so the caller must
 * read success from it.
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
 * Reports a question the user asked (op 5006); the answer goes to the callback, null on failure.
 */
class UserAskSubmitTask extends HWPRequestTask {
    private final int localUserId;
    private final String content;
    private final int doctorId;
    private final String illnessId;
    private final int illnessType;
    private final String sessionId;
    /**
     * Must not be null, because onFinish and onError call it without a check.
     */
    private final HWPCallback callback;
    private final String token;

    UserAskSubmitTask(int localUserId, String content, int doctorId, String illnessId, int illnessType, String sessionId, HWPCallback callback, String token) {
        this.localUserId = localUserId;
        this.content = content;
        this.doctorId = doctorId;
        this.illnessId = illnessId;
        this.illnessType = illnessType;
        this.sessionId = sessionId;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public int getOptType() {
        return 5006;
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
        // The three ints always appear in the body, while org.json leaves out content, illnessId
        // and sessionId when they are null. sessionId is a string here, whereas AskAgainTask sends
        // session_id as an int.
        json.put("local_user_id", localUserId);
        json.put("content", content);
        json.put("doctor_id", doctorId);
        json.put("illness_id", illnessId);
        json.put("illness_type", illnessType);
        json.put("session_id", sessionId);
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
