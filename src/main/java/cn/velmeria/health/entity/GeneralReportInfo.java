/*
 * Gathers the values of one general report as plain fields, filled through setters in any order.
 * Only the body age, the health, behaviour and illness descriptions, the beat value, the report
 * types and the token can be read back. The class does not implement Serializable, so it cannot go
 * through Java serialization as it stands.
 */
package cn.velmeria.health.entity;

import java.util.ArrayList;

/** The general (depth) report: the latest values of each measure, the score, body age, the descriptions and the report types it covers. */
public class GeneralReportInfo {
	private int userId;
	/**
	 * Height is an int while weight and the other body values are floats, so a fractional height
	 * must be rounded or cut before setHeight is called.
	 */
	private int height;
	private float weight;
	private float boneMass;
	private float waterRate;
	private float visceralFat;
	private float fatRate;
	private float muscleRate;
	/**
	 * BMI and BMR are ints. A BMI of 22.8f passed as (int) 22.8f is stored as 22.
	 */
	private int bmiNum;
	private int bmrNum;
	private int systolicValue;
	private int diastolicValue;
	private int heartRate;
	private float bloodSugar;
	private int sleepTime;
	private int deepSleepTime;
	private int calorie;
	private int stepNum;
	private float temperature;
	/**
	 * The statistic date is kept as text in whatever format the caller supplies, and the same
	 * holds for insertDt.
	 */
	private String statDt;
	/**
	 * The numeric score and the healthScore text are separate fields, and neither is derived from
	 * the other here.
	 */
	private float scoreValue;
	private int bodyAge;
	private String healthScore;
	private String healthDesc;
	private String healthTrend;
	private float beatValue;
	private String sameBehaviorDesc;
	private String illnessDesc;
	private String insertDt;
	/**
	 * Holds the list reference given to setReportType, or null if none was set.
	 */
	private ArrayList<Integer> reportType;
	/**
	 * Starts as the empty string rather than null, and this class has no setter for it, so
	 * getToken never returns null.
	 */
	private String token = "";

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void setBoneMass(float boneMass) {
		this.boneMass = boneMass;
	}

	public void setWaterRate(float waterRate) {
		this.waterRate = waterRate;
	}

	public void setVisceralFat(float visceralFat) {
		this.visceralFat = visceralFat;
	}

	public void setFatRate(float fatRate) {
		this.fatRate = fatRate;
	}

	public void setMuscleRate(float muscleRate) {
		this.muscleRate = muscleRate;
	}

	public void setBmiNum(int bmiNum) {
		this.bmiNum = bmiNum;
	}

	public void setBmrNum(int bmrNum) {
		this.bmrNum = bmrNum;
	}

	public void setSystolicValue(int systolicValue) {
		this.systolicValue = systolicValue;
	}

	public void setDiastolicValue(int diastolicValue) {
		this.diastolicValue = diastolicValue;
	}

	public void setHeartRate(int heartRate) {
		this.heartRate = heartRate;
	}

	public void setBloodSugar(float bloodSugar) {
		this.bloodSugar = bloodSugar;
	}

	public void setSleepTime(int sleepTime) {
		this.sleepTime = sleepTime;
	}

	public void setDeepSleepTime(int deepSleepTime) {
		this.deepSleepTime = deepSleepTime;
	}

	public void setCalorie(int calorie) {
		this.calorie = calorie;
	}

	public void setStepNum(int stepNum) {
		this.stepNum = stepNum;
	}

	public void setTemperature(float temperature) {
		this.temperature = temperature;
	}

	public void setStatDt(String statDt) {
		this.statDt = statDt;
	}

	public void setScoreValue(float scoreValue) {
		this.scoreValue = scoreValue;
	}

	public int getBodyAge() {
		return bodyAge;
	}

	public void setBodyAge(int bodyAge) {
		this.bodyAge = bodyAge;
	}

	public void setHealthScore(String healthScore) {
		this.healthScore = healthScore;
	}

	public String getHealthDesc() {
		return healthDesc;
	}

	public void setHealthDesc(String healthDesc) {
		this.healthDesc = healthDesc;
	}

	public void setHealthTrend(String healthTrend) {
		this.healthTrend = healthTrend;
	}

	public float getBeatValue() {
		return beatValue;
	}

	public void setBeatValue(float beatValue) {
		this.beatValue = beatValue;
	}

	public String getSameBehaviorDesc() {
		return sameBehaviorDesc;
	}

	public void setSameBehaviorDesc(String sameBehaviorDesc) {
		this.sameBehaviorDesc = sameBehaviorDesc;
	}

	public String getIllnessDesc() {
		return illnessDesc;
	}

	public void setIllnessDesc(String illnessDesc) {
		this.illnessDesc = illnessDesc;
	}

	public void setInsertDt(String insertDt) {
		this.insertDt = insertDt;
	}

	public ArrayList<Integer> getReportType() {
		return reportType;
	}

	/**
	 * Keeps the caller's list without copying it, so later edits to that list change the report.
	 */
	public void setReportType(ArrayList<Integer> reportType) {
		this.reportType = reportType;
	}

	public String getToken() {
		return token;
	}
}
