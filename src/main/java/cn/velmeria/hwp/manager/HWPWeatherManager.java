/*
 * Requests weather for a city by starting a WeatherInfoTask, and turns a JSON object into a
 * Weather through the package-private parseWeather.
 */
package cn.velmeria.hwp.manager;

import cn.velmeria.hwp.entity.Weather;

import org.json.JSONObject;

public class HWPWeatherManager {

    /**
     * @param city 城市名称
     */
    public static void getWeatherInfo(String token, String city, HWPOnGetWeatherInfoCallback callback) {
        new WeatherInfoTask(city, callback, token).execute();
    }

    static Weather parseWeather(JSONObject jsonObject) {
        Weather weather = new Weather();
        // Absent pm2.5 or weather keys become "--" while absent city_name or date become "", and
        // the temperature field is filled from the "weather" key.
        weather.setPm(jsonObject.optString("pm2.5", "--"));
        weather.setTemperature(jsonObject.optString("weather", "--"));
        weather.setCityName(jsonObject.optString("city_name", ""));
        weather.setDate(jsonObject.optString("date", ""));
        return weather;
    }

    public interface HWPOnGetWeatherInfoCallback {
        void onGetWeatherInfoStateChanged(int state, Weather weather);
    }
}
