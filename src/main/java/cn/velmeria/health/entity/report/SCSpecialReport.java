/*
 * Plain holder for a step-count report: setters store values as given and getters return them.
 * stepNum, rangeDesc, userId, statDt and insertDt have setters but no getters here, while
 * healthStepNum and beatAge can be read back.
 */
package cn.velmeria.health.entity.report;

import cn.velmeria.health.entity.StepCountInfo;

import java.util.ArrayList;

/** The step-count special report as the server sends it, kept with its token. */
public class SCSpecialReport {
	private int userId;
	private String statDt;
	private String insertDt;
	/**
	 * stepNum and healthStepNum are separate ints, and setting one does not change the other.
	 */
	private int stepNum;
	private int healthStepNum;
	private int beatAge;
	private String suggestion;
	private String rangeDesc;
	private String token;
	/**
	 * Null until setTrend runs; after that it is the same list the caller passed.
	 */
	private ArrayList<StepCountInfo> trend;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setStatDt(String statDt) {
		this.statDt = statDt;
	}

	public void setInsertDt(String insertDt) {
		this.insertDt = insertDt;
	}

	public void setStepNum(int stepNum) {
		this.stepNum = stepNum;
	}

	public int getHealthStepNum() {
		return healthStepNum;
	}

	public void setHealthStepNum(int healthStepNum) {
		this.healthStepNum = healthStepNum;
	}

	public int getBeatAge() {
		return beatAge;
	}

	public void setBeatAge(int beatAge) {
		this.beatAge = beatAge;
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

	public ArrayList<StepCountInfo> getTrend() {
		return trend;
	}

	public void setTrend(ArrayList<StepCountInfo> trend) {
		this.trend = trend;
	}
}
