/*
 * Builds a login request from a login type and a password, and relays the reply unchanged. The
 * token is the task id, and the password goes into the body as given. The callback receives the
 * reply in onFinish, or null in onError.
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
 * Signs the user in to the pharmacy service (op 7001) with the login type and password; the answer
 * goes to the callback, null on failure.
 */
class PharmacyLoginTask extends HWPRequestTask {
    private final int loginType;
    private final String pwd;
    /**
     * Must not be null, because both outcome methods call it without a check.
     */
    private final HWPCallback callback;
    private final String token;

    PharmacyLoginTask(int loginType, String pwd, HWPCallback callback, String token) {
        this.loginType = loginType;
        this.pwd = pwd;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public int getOptType() {
        return 7001;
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
        json.put("login_type", loginType);
        // pwd is sent as a plain body string with no transform here. A null pwd is left out of the
        // body by org.json, while login_type always appears.
        json.put("pwd", pwd);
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
