/*
 * Plain holder for a blood-glucose report: each value is stored by a setter and read back
 * unchanged by its getter, with no checks or conversion. The list passed to setTrend is kept by
 * reference, so later changes to that list show through getTrend.
 */
package cn.velmeria.health.entity.report;

import cn.velmeria.health.entity.BloodSugarInfo;

import java.util.ArrayList;

/** The blood-glucose special report as the server sends it, kept with its token. */
public class BGSpecialReport {
	private int userId;
	private String statDt;
	private String insertDt;
	/**
	 * The reading is a float, while the shade is kept as a pair: an int colorValue and a float
	 * colorValuePer.
	 */
	private float bloodSugar;
	private int colorValue;
	private float colorValuePer;
	private String illnessDesc;
	private String suggestion;
	private String rangeDesc;
	private String token;
	/**
	 * Like the String fields, trend has no initial value, so getTrend returns null until setTrend
	 * is called.
	 */
	private ArrayList<BloodSugarInfo> trend;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setStatDt(String statDt) {
		this.statDt = statDt;
	}

	public void setInsertDt(String insertDt) {
		this.insertDt = insertDt;
	}

	public float getBloodSugar() {
		return bloodSugar;
	}

	public void setBloodSugar(float bloodSugar) {
		this.bloodSugar = bloodSugar;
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

	public ArrayList<BloodSugarInfo> getTrend() {
		return trend;
	}

	public void setTrend(ArrayList<BloodSugarInfo> trend) {
		this.trend = trend;
	}
}
