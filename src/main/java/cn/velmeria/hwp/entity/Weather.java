/*
 * Serializable holder for one day's weather: a PM2.5 reading, the temperature, the city name and
 * the date, all stored as unparsed strings.
 */
package cn.velmeria.hwp.entity;

import android.support.annotation.NonNull;

import java.io.Serializable;

/**
 * 天气实体类
 */
public class Weather implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Kept as strings, so values such as the temperature are returned exactly as stored, with no
     * numeric range checks.
     */
    private String pm;// pm2.5
    private String temperature;// 当日温度
    private String cityName;// 城市名
    private String date;// 日期

    public String getPm() {
        return pm;
    }

    public void setPm(String pm) {
        this.pm = pm;
    }

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    @NonNull
    @Override
    public String toString() {
        // The labels use m-prefixed names that differ from the field names; a null field prints as
        // null.
        return "Weather [mPm=" + pm + ", mTemperature=" + temperature + ", mCityName=" + cityName + ", mDate=" + date + "]";
    }
}
