/*
 * Stores a height report as plain fields; setters assign and getters return without change.
 * rangeDesc has a setter but no getter here.
 */
package cn.velmeria.health.entity.report;

import cn.velmeria.health.entity.HeightInfo;

import java.util.ArrayList;

/** The height special report as the server sends it, kept with its token. */
public class HeightSpecialReport {
	/**
	 * userId, statDt and insertDt only have setters in this class.
	 */
	private int userId;
	private String statDt;
	private String insertDt;
	/**
	 * height is an int while avgHeight is a String, so comparing the two means parsing avgHeight
	 * first.
	 */
	private int height;
	private String avgHeight;
	private String suggestion;
	private String rangeDesc;
	private String token;
	/**
	 * Starts null; setTrend keeps the caller's list by reference, so changes to that list are
	 * visible through getTrend.
	 */
	private ArrayList<HeightInfo> trend;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setStatDt(String statDt) {
		this.statDt = statDt;
	}

	public void setInsertDt(String insertDt) {
		this.insertDt = insertDt;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getAvgHeight() {
		return avgHeight;
	}

	public void setAvgHeight(String avgHeight) {
		this.avgHeight = avgHeight;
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

	public ArrayList<HeightInfo> getTrend() {
		return trend;
	}

	public void setTrend(ArrayList<HeightInfo> trend) {
		this.trend = trend;
	}
}
