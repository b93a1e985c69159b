/*
 * Plain bean for a user's VIP state, made of get/set pairs that store values unchanged, with no
 * checks between fields. Yes/no states are kept as ints, not booleans, so readers compare them
 * with numbers. Every field starts at zero until set.
 */
package cn.velmeria.health.entity;

/**
 * A user's VIP state: level, end, and the question counts it grants.
 */
public class UserVIPInfo {
    private int userId;
    private int isVIP;
    private int advQuestionNumber;
    private int questionAddNumber;
    /**
     * Kept as a long, while every other field of this class is an int.
     */
    private long endDays;
    /**
     * Reached through getVIPLevel and setVIPLevel; the field name starts with a lower-case v while
     * the accessor names use VIP.
     */
    private int vIPLevel;
    private int isVIPPrerogativeInvalid;
    private int isVIPOutOfTime;
    private int isSettedHealthCare;
    private int mSeqId;
    /**
     * A field of its own, separate from advQuestionNumber: getAdvQuestionNumber() returns
     * advQuestionNumber, while getGetAdvQuestionNumber() returns this field.
     */
    private int getAdvQuestionNumber;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getIsVIP() {
        return isVIP;
    }

    public void setIsVIP(int isVIP) {
        this.isVIP = isVIP;
    }

    public int getAdvQuestionNumber() {
        return advQuestionNumber;
    }

    public void setAdvQuestionNumber(int advQuestionNumber) {
        this.advQuestionNumber = advQuestionNumber;
    }

    public int getQuestionAddNumber() {
        return questionAddNumber;
    }

    public void setQuestionAddNumber(int questionAddNumber) {
        this.questionAddNumber = questionAddNumber;
    }

    public long getEndDays() {
        return endDays;
    }

    public void setEndDays(long endDays) {
        this.endDays = endDays;
    }

    public int getVIPLevel() {
        return vIPLevel;
    }

    public void setVIPLevel(int vIPLevel) {
        this.vIPLevel = vIPLevel;
    }

    public int getIsVIPPrerogativeInvalid() {
        return isVIPPrerogativeInvalid;
    }

    public void setIsVIPPrerogativeInvalid(int isVIPPrerogativeInvalid) {
        this.isVIPPrerogativeInvalid = isVIPPrerogativeInvalid;
    }

    public int getIsVIPOutOfTime() {
        return isVIPOutOfTime;
    }

    public void setIsVIPOutOfTime(int isVIPOutOfTime) {
        this.isVIPOutOfTime = isVIPOutOfTime;
    }

    public int getIsSettedHealthCare() {
        return isSettedHealthCare;
    }

    public void setIsSettedHealthCare(int isSettedHealthCare) {
        this.isSettedHealthCare = isSettedHealthCare;
    }

    public void setMSeqId(int mSeqId) {
        this.mSeqId = mSeqId;
    }

    public int getGetAdvQuestionNumber() {
        return getAdvQuestionNumber;
    }
}
