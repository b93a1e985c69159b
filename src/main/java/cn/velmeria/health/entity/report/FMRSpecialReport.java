/*
 * Holds a fat-rate and a muscle-rate report in one object, with a parallel set of fields for each
 * measure: value, color value, color percentage, beat age, range description and trend list.
 * Setters store and getters return without computing anything. It extends SpecialReportInfo, so an
 * instance can be used wherever that type is expected.
 */
package cn.velmeria.health.entity.report;

import cn.velmeria.health.entity.FatRateInfo;
import cn.velmeria.health.entity.MuscleRateInfo;

import java.util.ArrayList;

/** The fat and muscle rate special report as the server sends it, kept with its token. */
public class FMRSpecialReport extends SpecialReportInfo {
	private int userId;
	private String statDt;
	private String insertDt;
	/**
	 * Fat and muscle values are separate floats; setting one never changes the other, so callers
	 * must fill both sides.
	 */
	private float fatValue;
	private float muscleValue;
	private int fatColorValue;
	private int muscleColorValue;
	private float fatColorValuePer;
	private float muscleColorValuePer;
	/**
	 * Both beat ages are floats; fatBeatAge has only a setter here, while muscleBeatAge has both a
	 * setter and a getter.
	 */
	private float fatBeatAge;
	private float muscleBeatAge;
	/**
	 * A single suggestion serves both measures, while each measure has its own range description.
	 */
	private String suggestion;
	private String fatRangeDesc;
	private String muscleRangeDesc;
	private String token;
	/**
	 * The two trend lists have different element types, FatRateInfo and MuscleRateInfo, so they
	 * cannot be swapped. Each stays null until its setter stores the caller's list by reference.
	 */
	private ArrayList<FatRateInfo> fatTrend;
	private ArrayList<MuscleRateInfo> muscleTrend;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setStatDt(String statDt) {
		this.statDt = statDt;
	}

	public void setInsertDt(String insertDt) {
		this.insertDt = insertDt;
	}

	public float getFatValue() {
		return fatValue;
	}

	public void setFatValue(float fatValue) {
		this.fatValue = fatValue;
	}

	public float getMuscleValue() {
		return muscleValue;
	}

	public void setMuscleValue(float muscleValue) {
		this.muscleValue = muscleValue;
	}

	public int getFatColorValue() {
		return fatColorValue;
	}

	public void setFatColorValue(int fatColorValue) {
		this.fatColorValue = fatColorValue;
	}

	public int getMuscleColorValue() {
		return muscleColorValue;
	}

	public void setMuscleColorValue(int muscleColorValue) {
		this.muscleColorValue = muscleColorValue;
	}

	public float getFatColorValuePer() {
		return fatColorValuePer;
	}

	public void setFatColorValuePer(float fatColorValuePer) {
		this.fatColorValuePer = fatColorValuePer;
	}

	public float getMuscleColorValuePer() {
		return muscleColorValuePer;
	}

	public void setMuscleColorValuePer(float muscleColorValuePer) {
		this.muscleColorValuePer = muscleColorValuePer;
	}

	public void setFatBeatAge(float fatBeatAge) {
		this.fatBeatAge = fatBeatAge;
	}

	public float getMuscleBeatAge() {
		return muscleBeatAge;
	}

	public void setMuscleBeatAge(float muscleBeatAge) {
		this.muscleBeatAge = muscleBeatAge;
	}

	public String getSuggestion() {
		return suggestion;
	}

	public void setSuggestion(String suggestion) {
		this.suggestion = suggestion;
	}

	public String getFatRangeDesc() {
		return fatRangeDesc;
	}

	public void setFatRangeDesc(String fatRangeDesc) {
		this.fatRangeDesc = fatRangeDesc;
	}

	public String getMuscleRangeDesc() {
		return muscleRangeDesc;
	}

	public void setMuscleRangeDesc(String muscleRangeDesc) {
		this.muscleRangeDesc = muscleRangeDesc;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public ArrayList<FatRateInfo> getFatTrend() {
		return fatTrend;
	}

	public void setFatTrend(ArrayList<FatRateInfo> fatTrend) {
		this.fatTrend = fatTrend;
	}

	public ArrayList<MuscleRateInfo> getMuscleTrend() {
		return muscleTrend;
	}

	public void setMuscleTrend(ArrayList<MuscleRateInfo> muscleTrend) {
		this.muscleTrend = muscleTrend;
	}
}
