/*
 * Holds one weight report as plain fields filled through setters: the weight reading, its share as
 * text, a suggestion, a range description, and a trend list of earlier readings. Nothing is
 * checked or derived, so unset fields read as 0f or null.
 */
package cn.velmeria.health.entity.report;

import cn.velmeria.health.entity.WeightInfo;

import java.util.ArrayList;

/** The weight special report as the server sends it, kept with its token. */
public class WeightSpecialReport {
	private int userId;
	private String statDt;
	private String insertDt;
	private float weight;
	/**
	 * Unlike the float weight, this share is kept as text, so callers get it unparsed.
	 */
	private String weightPer;
	private String suggestion;
	private String rangeDesc;
	private String token;
	/**
	 * Stored by reference, and null until set.
	 */
	private ArrayList<WeightInfo> trend;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setStatDt(String statDt) {
		this.statDt = statDt;
	}

	public void setInsertDt(String insertDt) {
		this.insertDt = insertDt;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public String getWeightPer() {
		return weightPer;
	}

	public void setWeightPer(String weightPer) {
		this.weightPer = weightPer;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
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

	public ArrayList<WeightInfo> getTrend() {
		return trend;
	}

	public void setTrend(ArrayList<WeightInfo> trend) {
		this.trend = trend;
	}
}
