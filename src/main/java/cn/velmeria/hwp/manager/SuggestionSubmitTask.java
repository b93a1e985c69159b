/*
 * Builds a request that carries the user's suggestion together with device and client details, and
 * reduces the reply to a three-way result for the listener. Unlike the other tasks here, the token
 * travels inside the body and getTaskId returns an empty string. No server type is chosen, so the
 * getServerType inherited from HWPRequestTask applies.
 */
package cn.velmeria.hwp.manager;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.hwp.config.HttpUrlConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the user's suggestion to the health server (op 1029). The listener gets 0 when the server
 * took it, 1 when it refused it, 2 when the server could not be reached.
 */
class SuggestionSubmitTask extends HWPRequestTask {
    private final int type;
    private final String contact;
    private final String content;
    private final String systemType;
    private final String deviceName;
    private final String systemName;
    private final String clientVer;
    private final String channel;
    /**
     * May be null, because both outcome methods check it first. A null listener means the result
     * is simply dropped.
     */
    private final HWPSuggestionManager.GetUserSuggestionListener listener;
    private final String token;

    SuggestionSubmitTask(int type, String contact, String content, String systemType, String deviceName, String systemName,
                         String clientVer, String channel, HWPSuggestionManager.GetUserSuggestionListener listener, String token) {
        this.type = type;
        this.contact = contact;
        this.content = content;
        this.systemType = systemType;
        this.deviceName = deviceName;
        this.systemName = systemName;
        this.clientVer = clientVer;
        this.channel = channel;
        this.listener = listener;
        this.token = token;
    }

    @Override
    public int getOptType() {
        return 1029;
    }

    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getServerUrl();
    }

    @Override
    public String getTaskId() {
        return "";
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // The token is a body field here. org.json leaves out any of these String fields that are
        // null.
        json.put("token", token);
        json.put("contact", contact);
        json.put("type", type);
        json.put("content", content);
        json.put("system_type", systemType);
        json.put("device_name", deviceName);
        json.put("system_name", systemName);
        json.put("client_ver", clientVer);
        json.put("channel", channel);
        return json;
    }

    @Override
    public Map<String, String> onGetParams(Map<String, String> params) {
        return params;
    }

    @Override
    public void onFinish(JSONObject jsonRoot) throws JSONException {
        if (listener != null) {
            // Only code 0 counts as taken. Any other code becomes 1, including a missing one,
            // which reads as -1.
            listener.onGetUserSuggestionChange(jsonRoot.optInt("code", -1) == 0 ? 0 : 1);
        }
    }

    @Override
    public void onError() {
        if (listener != null) {
            // Sent from onError, which carries no reply, so the listener gets only the number.
            listener.onGetUserSuggestionChange(2);
        }
    }
}
