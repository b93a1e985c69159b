/*
 * Plain holder for a blood-pressure report: setters store, getters return, and nothing is derived.
 * It keeps two separate lists of BloodPressureInfo, whoValue and trend, each stored by reference,
 * and holds the reading itself as text.
 */
package cn.velmeria.health.entity.report;

import cn.velmeria.health.entity.BloodPressureInfo;

import java.util.ArrayList;

/** The blood-pressure special report as the server sends it, kept with its token. */
public class BPSpecialReport {
	private int userId;
	private String statDt;
	private String insertDt;
	/**
	 * bloodValue is a String, not a number, so the reading is kept exactly as supplied and any
	 * numeric use needs the caller to parse it.
	 */
	private String bloodValue;
	private int colorValue;
	private float colorValuePer;
	/**
	 * beatAge is an int here, while the heart-rate report keeps its beatAge as a float.
	 */
	private int beatAge;
	private String illnessDesc;
	private String suggestion;
	private String rangeDesc;
	private String token;
	/**
	 * Both lists share the element type BloodPressureInfo but are separate fields. Setting one
	 * leaves the other untouched, and each stays null until its setter is called.
	 */
	private ArrayList<BloodPressureInfo> whoValue;
	private ArrayList<BloodPressureInfo> trend;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setStatDt(String statDt) {
		this.statDt = statDt;
	}

	public void setInsertDt(String insertDt) {
		this.insertDt = insertDt;
	}

	public String getBloodValue() {
		return bloodValue;
	}

	public void setBloodValue(String bloodValue) {
		this.bloodValue = bloodValue;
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

	public int getBeatAge() {
		return beatAge;
	}

	public void setBeatAge(int beatAge) {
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

	public ArrayList<BloodPressureInfo> getWhoValue() {
		return whoValue;
	}

	public void setWhoValue(ArrayList<BloodPressureInfo> whoValue) {
		this.whoValue = whoValue;
	}

	public ArrayList<BloodPressureInfo> getTrend() {
		return trend;
	}

	public void setTrend(ArrayList<BloodPressureInfo> trend) {
		this.trend = trend;
	}
}
