/*
 * Builds a request that reads or writes one user's info, keyed by action and target id, and relays
 * the reply. The same three fields go into the body for both actions. onFinish and onError hand
 * the outcome to the callback without any check.
 */
package cn.velmeria.hwp.manager.land;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads (action 0) or updates (action 1, with the user's info as a JSON text) the user's info
 * (op 7002); the answer, holding the info as the server keeps it, goes to the callback, null on
 * failure.
 */
class UserInfoUpdateTask extends HWPRequestTask {
    private final int action;
    private final int userId;
    private final String user;
    /**
     * Must not be null, because both outcome methods call it without a check.
     */
    private final HWPCallback callback;
    private final String token;

    UserInfoUpdateTask(int action, int userId, String user, HWPCallback callback, String token) {
        this.action = action;
        this.userId = userId;
        this.user = user;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public int getOptType() {
        return 7002;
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
        json.put("action", action);
        json.put("target_id", userId);
        // user is put as a string, so its JSON text arrives as a quoted string value, not a nested
        // object. For a read, a null user is left out by org.json.
        json.put("user", user);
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
