/*
 * Holds a sleep report with paired fields for total sleep and deep sleep: a float time, an int
 * color value and a float color percentage for each. Setters store and getters return without
 * computing anything, so deepSleepTime is not checked against sleepTime. It also keeps sleepBegin
 * and sleepEnd as longs, which have setters but no getters here.
 */
package cn.velmeria.health.entity.report;

import cn.velmeria.health.entity.SleepInfo;

import java.util.ArrayList;

/** The sleep special report as the server sends it, kept with its token. */
public class SleepSpecialReport {
	private int userId;
	private String statDt;
	private String insertDt;
	/**
	 * Both durations are floats, so fractional times such as 7.5 are kept as given.
	 */
	private float sleepTime;
	private float deepSleepTime;
	/**
	 * sleepBegin and sleepEnd are longs; this class neither checks that sleepEnd follows
	 * sleepBegin nor derives sleepTime from them.
	 */
	private long sleepBegin;
	private long sleepEnd;
	/**
	 * The sleep and deep-sleep color fields are independent; setting one pair leaves the other at
	 * its default of 0.
	 */
	private int sleepColorValue;
	private float sleepColorValuePer;
	private int deepSleepColorValue;
	private float deepSleepColorValuePer;
	private int beatAge;
	private String illnessDesc;
	private String suggestion;
	private String rangeDesc;
	private String token;
	/**
	 * Null until setTrend runs; after that it refers to the caller's list itself, so both sides
	 * see later changes.
	 */
	private ArrayList<SleepInfo> trend;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setStatDt(String statDt) {
		this.statDt = statDt;
	}

	public void setInsertDt(String insertDt) {
		this.insertDt = insertDt;
	}

	public float getSleepTime() {
		return sleepTime;
	}

	public void setSleepTime(float sleepTime) {
		this.sleepTime = sleepTime;
	}

	public float getDeepSleepTime() {
		return deepSleepTime;
	}

	public void setDeepSleepTime(float deepSleepTime) {
		this.deepSleepTime = deepSleepTime;
	}

	public void setSleepBegin(long sleepBegin) {
		this.sleepBegin = sleepBegin;
	}

	public void setSleepEnd(long sleepEnd) {
		this.sleepEnd = sleepEnd;
	}

	public int getSleepColorValue() {
		return sleepColorValue;
	}

	public void setSleepColorValue(int sleepColorValue) {
		this.sleepColorValue = sleepColorValue;
	}

	public float getSleepColorValuePer() {
		return sleepColorValuePer;
	}

	public void setSleepColorValuePer(float sleepColorValuePer) {
		this.sleepColorValuePer = sleepColorValuePer;
	}

	public int getDeepSleepColorValue() {
		return deepSleepColorValue;
	}

	public void setDeepSleepColorValue(int deepSleepColorValue) {
		this.deepSleepColorValue = deepSleepColorValue;
	}

	public float getDeepSleepColorValuePer() {
		return deepSleepColorValuePer;
	}

	public void setDeepSleepColorValuePer(float deepSleepColorValuePer) {
		this.deepSleepColorValuePer = deepSleepColorValuePer;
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

	public ArrayList<SleepInfo> getTrend() {
		return trend;
	}

	public void setTrend(ArrayList<SleepInfo> trend) {
		this.trend = trend;
	}
}
