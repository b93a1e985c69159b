/*
 * Holds a bone-mass report as plain fields with setters and getters and no logic. Its trend field
 * is named boneTrend, and it carries diagnosticDesc instead of a suggestion. insertDt, statDt,
 * token, userId and isDelete have setters but no getters in this class.
 */
package cn.velmeria.health.entity.report;

import cn.velmeria.health.entity.BoneInfo;

import java.util.ArrayList;

/** The bone-mass special report as the server sends it, kept with its token. */
public class BoneSpecialReport {
	private int userId;
	private float boneValue;
	/**
	 * isDelete is an int flag; this class gives its values no meaning and stores whatever
	 * setIsDelete receives.
	 */
	private int isDelete;
	private int colorValue;
	private float colorValuePer;
	private ArrayList<BoneInfo> boneTrend;
	private String illnessDesc;
	private String diagnosticDesc;
	private String rangeDesc;
	private String insertDt;
	private String statDt;
	private String token;

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public float getBoneValue() {
		return boneValue;
	}

	public void setBoneValue(float boneValue) {
		this.boneValue = boneValue;
	}

	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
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

	public ArrayList<BoneInfo> getBoneTrend() {
		return boneTrend;
	}

	/**
	 * Stores the caller's list itself, so later edits to that list show through getBoneTrend;
	 * until this is called, getBoneTrend returns null.
	 */
	public void setBoneTrend(ArrayList<BoneInfo> boneTrend) {
		this.boneTrend = boneTrend;
	}

	public String getIllnessDesc() {
		return illnessDesc;
	}

	public void setIllnessDesc(String illnessDesc) {
		this.illnessDesc = illnessDesc;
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

	public void setToken(String token) {
		this.token = token;
	}
}
