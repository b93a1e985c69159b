/*
 * Uploads the user's location to the user/location endpoint, with five UserLocationInfo values as
 * request fields and the reply's msg as the String result.
 */
package cn.velmeria.health.manager.account;

import android.support.annotation.NonNull;

import cn.velmeria.health.manager.gdlocation.UserLocationInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传用户当前位置（注册服务器），成功时结果为服务器的提示信息
 */
public class SubmitUserLocationInfoRequester extends BaseHwpRequester<String> {

    private final UserLocationInfo info;

    public SubmitUserLocationInfoRequester(UserLocationInfo info, OnResultListener<String> listener) {
        super(listener);
        this.info = info;
    }

    @Override
    public String onDumpData(JSONObject json) throws JSONException {
        // A reply without msg gives an empty string.
        return json.optString("msg");
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @Override
    public String getUrlSuffix() {
        return "user/location";
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        // The info passed to the constructor must not be null. Its values are read here, when the
        // body is built, not when the requester is created, so later changes to info are sent.
        json.put("province", info.getProvince());
        json.put("city", info.getCity());
        json.put("ad_code", info.getAdCode());
        json.put("latitude", info.getLatitude());
        json.put("longitude", info.getLongitude());
        return json;
    }
}
