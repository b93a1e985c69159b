/*
 * Holds a protein report as plain fields with setters and getters and no logic. Unlike the other
 * special reports, it has no token field, and its trend list is named proteinTrend.
 */
package cn.velmeria.health.entity.report;

import cn.velmeria.health.entity.ProteinInfo;

import java.util.ArrayList;

/** The protein special report as the server sends it, kept with its token. */
public class ProteinSpecialReport {
	private int userId;
	/**
	 * proteinType is an int stored as given; this class gives its values no meaning and does not
	 * check them.
	 */
	private int proteinType;
	private float proteinValue;
	private int colorValue;
	private float colorValuePer;
	/**
	 * Null until setProteinTrend is called; after that it is the caller's own list, shared rather
	 * than copied.
	 */
	private ArrayList<ProteinInfo> proteinTrend;
	/**
	 * recommendFood, insertDt, statDt and userId can be set but have no getter in this class.
	 */
	private String recommendFood;
	private String diagnosticDesc;
	private String rangeDesc;
	private String insertDt;
	private String statDt;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getProteinType() {
		return proteinType;
	}

	public void setProteinType(int proteinType) {
		this.proteinType = proteinType;
	}

	public float getProteinValue() {
		return proteinValue;
	}

	public void setProteinValue(float proteinValue) {
		this.proteinValue = proteinValue;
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

	public ArrayList<ProteinInfo> getProteinTrend() {
		return proteinTrend;
	}

	public void setProteinTrend(ArrayList<ProteinInfo> proteinTrend) {
		this.proteinTrend = proteinTrend;
	}

	public void setRecommendFood(String recommendFood) {
		this.recommendFood = recommendFood;
	}

	public String getDiagnosticDesc() {
		return diagnosticDesc;
	}

	public void setDiagnosticDesc(String diagnosticDesc) {
		this.diagnosticDesc = diagnosticDesc;
	}

	public String getRangeDesc() {
		return rangeDesc;
	}

	public void setRangeDesc(String rangeDesc) {
		this.rangeDesc = rangeDesc;
	}

	public void setInsertDt(String insertDt) {
		this.insertDt = insertDt;
	}

	public void setStatDt(String statDt) {
		this.statDt = statDt;
	}
}
