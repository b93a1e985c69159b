/*
 * Holds one body-water report as plain fields filled through setters: the reading both as a float
 * and as text, a color value with its share, several description texts, and a trend list. No
 * setter checks its input, so each getter returns the last value set, or 0, 0f or null before
 * then.
 */
package cn.velmeria.health.entity.report;

import cn.velmeria.health.entity.WaterInfo;

import java.util.ArrayList;

/** The body-water special report as the server sends it, kept with its token. */
public class WaterSpecialReport {
	private int userId;
	/**
	 * The dates stay strings as received; nothing here parses or compares them.
	 */
	private String statDt;
	private String insertDt;
	/**
	 * water and waterValue are set separately; nothing here keeps the float and its text in step.
	 */
	private float water;
	private int colorValue;
	private float colorValuePer;
	private String waterValue;
	private String illnessDesc;
	private String randomDesc;
	private String suggestion;
	private String rangeDesc;
	private String token;
	/**
	 * Null until setTrend is called; getTrend returns the same list object, so it is shared with
	 * whoever set it.
	 */
	private ArrayList<WaterInfo> trend;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setStatDt(String statDt) {
		this.statDt = statDt;
	}

	public void setInsertDt(String insertDt) {
		this.insertDt = insertDt;
	}

	public float getWater() {
		return water;
	}

	public void setWater(float water) {
		this.water = water;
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

	public String getWaterValue() {
		return waterValue;
	}

	public void setWaterValue(String waterValue) {
		this.waterValue = waterValue;
	}

	public String getIllnessDesc() {
		return illnessDesc;
	}

	public void setIllnessDesc(String illnessDesc) {
		this.illnessDesc = illnessDesc;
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

	public ArrayList<WaterInfo> getTrend() {
		return trend;
	}

	public void setTrend(ArrayList<WaterInfo> trend) {
		this.trend = trend;
	}
}
