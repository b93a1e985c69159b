/*
 * Holds one user's question as a mutable bean: the asker's id and name, the question id, text,
 * type, ask time and a delete flag. Each field is read and written only through its getter and
 * setter, and toString gives a one-line dump of all of them.
 */
package cn.velmeria.health.entity;

import java.io.Serializable;

/** 
* @ClassName UserQuestionInfo 
* 用户问题实体类
*/
public class UserQuestionInfo implements Serializable{

	/**
	 * Fixes the Java serialization stream version, so data written earlier still reads back after
	 * compatible edits; changing it makes earlier serialized instances unreadable.
	 */
	private static final long	serialVersionUID	= 1L;
	private int userId;
	private String		userName;
	private int askId;//问题id
	private String		askDesc;
	private int askType;
	private long askDt;// 提问时间
	public int getUserId() {
		return userId;
	}
	public void setUserId(int userId) {
		this.userId = userId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getAskId() {
		return askId;
	}
	public void setAskId(int askId) {
		this.askId = askId;
	}
	public String getAskDesc() {
		return askDesc;
	}
	public void setAskDesc(String askDesc) {
		this.askDesc = askDesc;
	}
	public int getAskType() {
		return askType;
	}
	public void setAskType(int askType) {
		this.askType = askType;
	}
	public long getAskDt() {
		return askDt;
	}
	public void setAskDt(long askDt) {
		this.askDt = askDt;
	}
	public int getIsDelete() {
		return isDelete;
	}
	public void setIsDelete(int isDelete) {
		this.isDelete = isDelete;
	}
	/**
	 * Declared after its accessors; where it sits has no effect on access, defaults or
	 * serialization.
	 */
	private int isDelete;
	@Override
	public String toString() {
		return "UserQuestionInfo [UserName=" + userName + ", AskDesc="
				+ askDesc + ", UserId=" + userId + ", AskId=" + askId
				+ ", AskType=" + askType + ", AskDt=" + askDt + ", IsDelete="
				+ isDelete + "]";
	}
	

}
