/*
 * A HWPRequestTask for op 5008. Its overrides supply the op type, the token as task id, and the
 * health server URL and type; onGetJsonObject adds the reply's fields to the request JSON. For
 * this server type the data travels in that JSON rather than in form params. The response, or null
 * on error, goes to the callback.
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
 * Reports that the user accepted a doctor's reply (op 5008); the answer goes to the callback, null on failure.
 */
class AcceptReplySubmitTask extends HWPRequestTask {
    private final int localUserId;
    private final int replyId;
    private final int toUserId;
    private final String enquiryId;
    private final String answerId;
    private final String doctorId;
    private final HWPCallback callback;
    /**
     * Used only as the task id, not as a field of the body.
     */
    private final String token;

    AcceptReplySubmitTask(int localUserId, int replyId, int toUserId, String enquiryId, String answerId, String doctorId, HWPCallback callback, String token) {
        this.localUserId = localUserId;
        this.replyId = replyId;
        this.toUserId = toUserId;
        this.enquiryId = enquiryId;
        this.answerId = answerId;
        this.doctorId = doctorId;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public int getOptType() {
        return 5008;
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
        // Adds the fields to the JSON passed in, which already carries what the caller put there,
        // and returns that same object.
        json.put("local_user_id", localUserId);
        json.put("reply_id", replyId);
        json.put("to_user_id", toUserId);
        json.put("enquiry_id", enquiryId);
        json.put("answer_id", answerId);
        json.put("doctor_id", doctorId);
        return json;
    }

    @Override
    public Map<String, String> onGetParams(Map<String, String> params) {
        // Returned unchanged, since for the health server the data travels in the JSON field.
        return params;
    }

    @Override
    public void onFinish(JSONObject returnJson) throws JSONException {
        callback.onHWPCallback(returnJson);
    }

    @Override
    public void onError() {
        // Callbacks get null on error, so they must check for it before reading the response.
        callback.onHWPCallback(null);
    }
}
