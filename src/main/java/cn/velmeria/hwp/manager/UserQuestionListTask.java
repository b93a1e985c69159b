/*
 * Builds a request for one page of the user's questions. The callback receives the reply's code,
 * the page as text and the reply itself. The page number is passed in both outcome paths, so the
 * callback learns which page each answer belongs to.
 */
package cn.velmeria.hwp.manager;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.config.HttpUrlConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the user's questions from the server, page by page (op 5012); the answer goes to the callback with code 0, otherwise the code (-1 on failure).
 */
class UserQuestionListTask extends HWPRequestTask {
    private final String token;
    private final int currentPage;
    /**
     * Must not be null, because both outcome methods call it without a check.
     */
    private final HWPUserQuestionListManager.HWPOnGetUserQuestionListCallback callback;

    UserQuestionListTask(String token, int currentPage, HWPUserQuestionListManager.HWPOnGetUserQuestionListCallback callback) {
        this.token = token;
        this.currentPage = currentPage;
        this.callback = callback;
    }

    @Override
    public int getOptType() {
        return 5012;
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
        json.put("current_page", currentPage);
        return json;
    }

    @Override
    public Map<String, String> onGetParams(Map<String, String> params) {
        return params;
    }

    @Override
    public void onFinish(JSONObject returnJson) throws JSONException {
        // A reply without a numeric code reads as -1, the same number onError sends, but here the
        // reply object is passed rather than null. For example, page 3 arrives as "3".
        callback.onGetUserQuestionListChanged(returnJson.optInt("code", -1), String.valueOf(currentPage), returnJson);
    }

    @Override
    public void onError() {
        callback.onGetUserQuestionListChanged(-1, String.valueOf(currentPage), null);
    }
}
