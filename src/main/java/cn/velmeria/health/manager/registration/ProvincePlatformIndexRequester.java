/*
 * Asks the registration service for a province platform's home page by province number and hands
 * the page url to the listener; the request body carries only province_no.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取省平台首页地址（按省份编号），结果为页面url。
 */
public class ProvincePlatformIndexRequester extends BaseHwpRequester<String> {
    private final String provinceNo;

    public ProvincePlatformIndexRequester(String provinceNo, OnResultListener listener) {
        super(listener);
        this.provinceNo = provinceNo;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/province/index";
    }

    @Override
    public String onDumpData(JSONObject json) throws JSONException {
        // getString throws JSONException when url is missing, rather than returning an empty
        // string.
        return json.getString("url");
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("province_no", provinceNo);
        return jsonObject;
    }
}
