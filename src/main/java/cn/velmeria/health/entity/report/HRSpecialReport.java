/*
 * Plain holder for a heart-rate report: each setter stores its argument and each getter returns
 * it, with no range checks. Besides the rate, it keeps two ages of different types, bodyAge as an
 * int and beatAge as a float.
 */
package cn.velmeria.health.entity.report;

import cn.velmeria.health.entity.HeartRateInfo;

import java.util.ArrayList;

/** The heart-rate special report as the server sends it, kept with its token. */
public class HRSpecialReport {
	private int userId;
	private String statDt;
	private String insertDt;
	/**
	 * heartRate is a whole number; setHeartRate stores any int unchanged, including zero or
	 * negative values.
	 */
	private int heartRate;
	private int colorValue;
	private float colorValuePer;
	private int bodyAge;
	/**
	 * Because beatAge is a float and bodyAge an int, code copying one into the other needs a cast
	 * or rounding.
	 */
	private float beatAge;
	private String illnessDesc;
	private String suggestion;
	private String rangeDesc;
	private String token;
	/**
	 * Null until setTrend runs; afterwards it is the same list the caller passed, not a copy.
	 */
	private ArrayList<HeartRateInfo> trend;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setStatDt(String statDt) {
		this.statDt = statDt;
	}

	public void setInsertDt(String insertDt) {
		this.insertDt = insertDt;
	}

	public int getHeartRate() {
		return heartRate;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	public int getColorValue() {
		return colorValue;
	}

	public void setColorValue(int colorValue) {
		this.colorValue = colorValue;
	}

	public float getColorValuePer() {
		return colorValuePer;
	}

	public void setColorValuePer(float colorValuePer) {
		this.colorValuePer = colorValuePer;
	}

	public int getBodyAge() {
		return bodyAge;
	}

	public void setBodyAge(int bodyAge) {
		this.bodyAge = bodyAge;
	}

	public float getBeatAge() {
		return beatAge;
	}

	public void setBeatAge(float beatAge) {
		this.beatAge = beatAge;
	}

	public String getIllnessDesc() {
		return illnessDesc;
	}

	public void setIllnessDesc(String illnessDesc) {
		this.illnessDesc = illnessDesc;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	public String getRangeDesc() {
		return rangeDesc;
	}

	public void setRangeDesc(String rangeDesc) {
		this.rangeDesc = rangeDesc;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public ArrayList<HeartRateInfo> getTrend() {
		return trend;
	}

	public void setTrend(ArrayList<HeartRateInfo> trend) {
		this.trend = trend;
	}
}
