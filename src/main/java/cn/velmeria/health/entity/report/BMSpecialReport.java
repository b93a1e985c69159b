/*
 * Holds a basal-metabolism report as plain fields with setters and getters and no logic. Unlike
 * most sibling reports, metabolismRate is an int, the report adds an int healthValue, and its
 * description field is named randomDesc rather than illnessDesc.
 */
package cn.velmeria.health.entity.report;

import cn.velmeria.health.entity.BMRInfo;

import java.util.ArrayList;

/** The basal-metabolism special report as the server sends it, kept with its token. */
public class BMSpecialReport {
	private int userId;
	private String statDt;
	private String insertDt;
	/**
	 * The rate is a whole number, so a fractional value must be rounded or cast before
	 * setMetabolismRate accepts it.
	 */
	private int metabolismRate;
	private int colorValue;
	/**
	 * colorValue and colorValuePer sit side by side as an int and a float, each set separately.
	 */
	private float colorValuePer;
	private int healthValue;
	private String randomDesc;
	private String suggestion;
	private String rangeDesc;
	private String token;
	/**
	 * trend starts null and is replaced, not merged, by setTrend; the same list object is then
	 * shared with the caller.
	 */
	private ArrayList<BMRInfo> trend;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setStatDt(String statDt) {
		this.statDt = statDt;
	}

	public void setInsertDt(String insertDt) {
		this.insertDt = insertDt;
	}

	public int getMetabolismRate() {
		return metabolismRate;
	}

	public void setMetabolismRate(int metabolismRate) {
		this.metabolismRate = metabolismRate;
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

	public int getHealthValue() {
		return healthValue;
	}

	public void setHealthValue(int healthValue) {
		this.healthValue = healthValue;
	}

	public String getRandomDesc() {
		return randomDesc;
	}

	public void setRandomDesc(String randomDesc) {
		this.randomDesc = randomDesc;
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

	public ArrayList<BMRInfo> getTrend() {
		return trend;
	}

	public void setTrend(ArrayList<BMRInfo> trend) {
		this.trend = trend;
	}
}
