/*
 * Sends the client's version code to the app/version endpoint and turns the answer root into a
 * NewVersionInfo. It extends the BaseHwpRequester in hwp.task, not the old.task one that the
 * registration requesters use.
 */
package cn.velmeria.health.manager.version;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向注册服务器查询最新的客户端版本
 */
public class NewVersionRequester extends BaseHwpRequester<NewVersionInfo> {

    private final int clientVersion;

    public NewVersionRequester(int clientVersion, OnResultListener<NewVersionInfo> listener) {
        super(listener);
        this.clientVersion = clientVersion;
    }

    @Override
    public NewVersionInfo onDumpData(JSONObject json) throws JSONException {
        // The whole answer root is parsed, and fromJson never throws, so a reply missing fields
        // still yields an object holding defaults.
        return NewVersionInfo.fromJson(json);
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @Override
    public String getUrlSuffix() {
        return "app/version";
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("client_version", clientVersion);
        return json;
    }
}
