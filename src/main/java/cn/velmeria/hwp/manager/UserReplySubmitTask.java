/*
 * Builds a request that records a user's reply to a doctor, addressed to another user id with
 * optional attachment ids, and relays the reply. Values are fixed at construction. onGetJsonObject
 * copies them into the body, and onFinish or onError hand the outcome to the one callback with no
 * check of the server's code.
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
 * Reports the user's reply to a doctor (op 5007); the answer goes to the callback, null on failure.
 */
class UserReplySubmitTask extends HWPRequestTask {
    private final int localUserId;
    private final int doctorId;
    private final int toUserId;
    private final String content;
    private final String sessionId;
    private final String attachmentIdList;
    /**
     * Must not be null, because both outcome methods call it without a check.
     */
    private final HWPCallback callback;
    private final String token;

    UserReplySubmitTask(int localUserId, int doctorId, int toUserId, String content, String sessionId, String attachmentIdList, HWPCallback callback, String token) {
        this.localUserId = localUserId;
        this.doctorId = doctorId;
        this.toUserId = toUserId;
        this.content = content;
        this.sessionId = sessionId;
        this.attachmentIdList = attachmentIdList;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public int getOptType() {
        return 5007;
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
        // The three ids are ints, so they always appear in the body.
        json.put("local_user_id", localUserId);
        json.put("doctor_id", doctorId);
        json.put("to_user_id", toUserId);
        json.put("content", content);
        json.put("session_id", sessionId);
        // The attachment ids go as one string exactly as given, not as a JSON array. org.json
        // drops this key when the value is null, and likewise content and session_id.
        json.put("attachment_id_list", attachmentIdList);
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
