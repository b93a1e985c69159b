/*
 * Carries one IVRInfo record: a titled file with a duration, picture name and description, the
 * doctor and department it belongs to, and a recommendation window with delete and recommend
 * flags. Fields are set and read through unchecked accessors, and toString lists them all by name.
 */
package cn.velmeria.health.entity;

import java.io.Serializable;

public class IVRInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String doctorName;
	private int id;
	/**
	 * The recommendation bounds are long values while updDt is a String, so the two kinds of time
	 * field cannot be compared without converting one of them; nothing here checks that the end is
	 * not before the begin.
	 */
	private long recommendEndDt;
	/**
	 * fileDuration is a float, so fractional values such as 12.5 are kept.
	 */
	private float fileDuration;
	private long recommendBeginDt;
	/**
	 * isDelete and isRecommend are int flags stored as given; no code here restricts them to
	 * particular values.
	 */
	private int isDelete;
	private int isRecommend;
	private String fileTitle;
	private String updDt;
	private String doctorDepartment;
	private String pictureName;
	private String fileName;
	private String fileDesc;
	public String getDoctorName() {
		return doctorName;
	}
	public void setDoctorName(String doctorName) {
		this.doctorName = doctorName;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public long getRecommendEndDt() {
		return recommendEndDt;
	}
	public void setRecommendEndDt(long recommendEndDt) {
		this.recommendEndDt = recommendEndDt;
	}
	public float getFileDuration() {
		return fileDuration;
	}
	public void setFileDuration(float fileDuration) {
		this.fileDuration = fileDuration;
	}
	public long getRecommendBeginDt() {
		return recommendBeginDt;
	}
	public void setRecommendBeginDt(long recommendBeginDt) {
		this.recommendBeginDt = recommendBeginDt;
	}
	public int getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}
	public int getIsRecommend() {
		return isRecommend;
	}
	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}
	public String getFileTitle() {
		return fileTitle;
	}
	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}
	public String getUpdDt() {
		return updDt;
	}
	public void setUpdDt(String updDt) {
		this.updDt = updDt;
	}
	public String getDoctorDepartment() {
		return doctorDepartment;
	}
	public void setDoctorDepartment(String doctorDepartment) {
		this.doctorDepartment = doctorDepartment;
	}
	public String getPictureName() {
		return pictureName;
	}
	public void setPictureName(String pictureName) {
		this.pictureName = pictureName;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileDesc() {
		return fileDesc;
	}
	public void setFileDesc(String fileDesc) {
		this.fileDesc = fileDesc;
	}
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		// Unlike the m-prefixed labels in the topic and reply classes, these labels match the
		// field names exactly, as in doctorName=..., id=3.
		builder.append("IVRInfo [doctorName=").append(doctorName).append(", id=").append(id).append(", recommendEndDt=").append(recommendEndDt).append(", fileDuration=").append(fileDuration)
		.append(", recommendBeginDt=").append(recommendBeginDt).append(", isDelete=").append(isDelete).append(", isRecommend=").append(isRecommend)
		.append(", fileTitle=").append(fileTitle).append(", updDt=").append(updDt).append(", doctorDepartment=").append(doctorDepartment)
		.append(", pictureName=").append(pictureName).append(", fileName=").append(fileName).append(", fileDesc=").append(fileDesc).append("]");
		return builder.toString();
	}
}
