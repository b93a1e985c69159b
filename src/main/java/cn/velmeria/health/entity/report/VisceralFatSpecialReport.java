/*
 * Holds one visceral-fat report as plain fields filled through setters: the reading, its color
 * value and share, the text descriptions, and a trend list of earlier readings. No setter checks
 * or converts its input, so each getter returns exactly what was last set, or the Java default (0,
 * 0f or null) before any set.
 */
package cn.velmeria.health.entity.report;

import cn.velmeria.health.entity.VisceralFatInfo;

import java.util.ArrayList;

/** The visceral-fat special report as the server sends it, kept with its token. */
public class VisceralFatSpecialReport {
	/**
	 * Kept as the server gave it; the two date fields are plain strings, with no parsing here.
	 */
	private int userId;
	private String statDt;
	private String insertDt;
	private int visceralFat;
	private int colorValue;
	private float colorValuePer;
	private String illnessDesc;
	private String suggestion;
	private String rangeDesc;
	private String token;
	/**
	 * Stays null until setTrend is called; the list is stored by reference, so later changes to
	 * the caller's list show through getTrend.
	 */
	private ArrayList<VisceralFatInfo> trend;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setStatDt(String statDt) {
		this.statDt = statDt;
	}

	public void setInsertDt(String insertDt) {
		this.insertDt = insertDt;
	}

	public int getVisceralFat() {
		return visceralFat;
	}

	public void setVisceralFat(int visceralFat) {
		this.visceralFat = visceralFat;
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

	public ArrayList<VisceralFatInfo> getTrend() {
		return trend;
	}

	public void setTrend(ArrayList<VisceralFatInfo> trend) {
		this.trend = trend;
	}
}
