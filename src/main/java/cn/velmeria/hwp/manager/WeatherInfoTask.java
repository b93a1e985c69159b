/*
 * Builds a weather request for one city and sends it to the information address rather than the
 * main server URL. The callback gets either parsed weather or a code. Parsing happens here,
 * through HWPWeatherManager.parseWeather, and only when the code is 0.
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
 * 向信息服务器查询城市天气；code 为 0 时回调 0 和天气，否则回调 code（出错为 -1）和 null
 */
class WeatherInfoTask extends HWPRequestTask {
    private final String city;
    /**
     * Must not be null, because all three call sites use it without a check.
     */
    private final HWPWeatherManager.HWPOnGetWeatherInfoCallback callback;
    private final String token;

    WeatherInfoTask(String city, HWPWeatherManager.HWPOnGetWeatherInfoCallback callback, String token) {
        this.city = city;
        this.callback = callback;
        this.token = token;
    }

    @Override
    public int getOptType() {
        return 9007;
    }

    @Override
    public String getTaskId() {
        return token;
    }

    @Override
    public String getServerUrl() {
        return HttpUrlConfig.getInfomationUrl();
    }

    @Override
    public int getServerType() {
        return HWPConstants.SERVER_TYPE_HEALTH;
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("city", city);
        return json;
    }

    @Override
    public Map<String, String> onGetParams(Map<String, String> params) {
        return params;
    }

    @Override
    public void onFinish(JSONObject returnJson) throws JSONException {
        // A reply without a numeric code reads as -1, so the callback sees exactly what onError
        // gives it: -1 and null.
        int code = returnJson.optInt("code", -1);
        if (code == 0) {
            // Only code 0 reaches parseWeather. Any other code, say 2, is passed on with null
            // weather.
            callback.onGetWeatherInfoStateChanged(0, HWPWeatherManager.parseWeather(returnJson));
        } else {
            callback.onGetWeatherInfoStateChanged(code, null);
        }
    }

    @Override
    public void onError() {
        callback.onGetWeatherInfoStateChanged(-1, null);
    }
}
