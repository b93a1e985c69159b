/*
 * Builds a paged request for the topics matching one key and relays the reply untouched. The
 * constructor fixes the key and paging, and onGetJsonObject copies them into the body. onFinish or
 * onError hand the outcome to the callback, and the token serves only as the task id.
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
 * Reads the topics related to a key (a disease or a question text), page by page (op 5003); the answer goes to the callback, null on failure.
 */
class RelatedTopicListTask extends HWPRequestTask {
    private final String topicKey;
    private final int pageIndex;
    private final int pageSize;
    /**
     * Must not be null, because both outcome methods call it without a check. A null argument to
     * it means the request failed.
     */
    private final HWPCallback callback;
    private final String token;

    RelatedTopicListTask(String topicKey, int pageIndex, int pageSize, HWPCallback callback, String token) {
        this.topicKey = topicKey;
        this.pageIndex = pageIndex;
        this.pageSize = pageSize;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public int getOptType() {
        return 5003;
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
        // A null topicKey is dropped from the body by org.json rather than sent as null. pageIndex
        // and pageSize go as given, with no range check.
        json.put("topic_key", topicKey);
        json.put("page_index", pageIndex);
        json.put("page_size", pageSize);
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
