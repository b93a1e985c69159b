/*
 * Builds a one-field request for a topic by id and relays the reply unchanged. The token serves
 * only as the task id. onFinish passes the reply and onError passes null, both to the same
 * callback.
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
 * Reads one topic with the doctors' replies (op 5004); the answer goes to the callback, null on failure.
 */
class TopicDetailTask extends HWPRequestTask {
    private final int topicId;
    /**
     * Must not be null, because both outcome methods call it without a check.
     */
    private final HWPCallback callback;
    private final String token;

    TopicDetailTask(int topicId, HWPCallback callback, String token) {
        this.topicId = topicId;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public int getOptType() {
        return 5004;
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
        // topicId is an int, so it always appears in the body, as 0 when the caller passed 0.
        // Nothing here checks it.
        json.put("topic_id", topicId);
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
