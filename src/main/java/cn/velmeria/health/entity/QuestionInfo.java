/*
 * Holds a question the user asked a doctor, in the shape of a row in the local question table. It
 * keeps the asker, the question id and status, the age and gender at the time of asking, the
 * description and the date, the reply count, the treatment outcome, VIP and ask-type flags, the
 * image count and download url, and a delete flag plus a sent flag. It is a Serializable bean with
 * paired getters and setters, and it does no checking or conversion.
 */
package cn.velmeria.health.entity;

import java.io.Serializable;

/**
 * A question the user asked a doctor, as kept in the local question table (DBQuestion).
 */
public class QuestionInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable as long as the field layout stays
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private int userId;
    /**
     * The string fields start as empty strings, so a question that is only partly filled gives ""
     * rather than null.
     */
    private String userName = "";
    /**
     * The question id, stored as an int beside the user id.
     */
    private int tid;
    /**
     * The status is a raw int code; this class does not interpret it.
     */
    private int status;
    /**
     * The age and gender are stored in the question itself and are not read from the user profile,
     * so they keep the values given when the question was asked.
     */
    private int ageWhenAsk;
    private int genderWhenAsk;
    /**
     * This int flag is stored as it is given; its meaning comes from the code that writes it.
     */
    private int isTreat;
    private String desc = "";
    /**
     * The date is kept as a string, and this class neither parses nor formats it.
     */
    private String date = "";
    /**
     * The reply count is a plain int that its setter overwrites; nothing here increments it.
     */
    private int replyCount;
    private String treatResult = "";
    private String continueTime = "";
    /**
     * Like isDelete and isSendToHws, this int flag defaults to 0 until it is set.
     */
    private int isVipAsk;
    private int askType;
    /**
     * The image count is stored apart from the download url, and nothing here ties the two
     * together.
     */
    private int imgCount;
    private String imgDownloadUrl = "";
    private int isDelete;
    /**
     * The extension is a free-form string that this class does not parse.
     */
    private String customExt = "";
    private int isSendToHws;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getTid() {
        return tid;
    }

    public void setTid(int tid) {
        this.tid = tid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getAgeWhenAsk() {
        return ageWhenAsk;
    }

    public void setAgeWhenAsk(int ageWhenAsk) {
        this.ageWhenAsk = ageWhenAsk;
    }

    public int getGenderWhenAsk() {
        return genderWhenAsk;
    }

    public void setGenderWhenAsk(int genderWhenAsk) {
        this.genderWhenAsk = genderWhenAsk;
    }

    public int getIsTreat() {
        return isTreat;
    }

    public void setIsTreat(int isTreat) {
        this.isTreat = isTreat;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public String getTreatResult() {
        return treatResult;
    }

    public void setTreatResult(String treatResult) {
        this.treatResult = treatResult;
    }

    public String getContinueTime() {
        return continueTime;
    }

    public void setContinueTime(String continueTime) {
        this.continueTime = continueTime;
    }

    public int getIsVipAsk() {
        return isVipAsk;
    }

    public void setIsVipAsk(int isVipAsk) {
        this.isVipAsk = isVipAsk;
    }

    public int getAskType() {
        return askType;
    }

    public void setAskType(int askType) {
        this.askType = askType;
    }

    public int getImgCount() {
        return imgCount;
    }

    public void setImgCount(int imgCount) {
        this.imgCount = imgCount;
    }

    public String getImgDownloadUrl() {
        return imgDownloadUrl;
    }

    public void setImgDownloadUrl(String imgDownloadUrl) {
        this.imgDownloadUrl = imgDownloadUrl;
    }

    public int getIsDelete() {
        return isDelete;
    }

    public void setIsDelete(int isDelete) {
        this.isDelete = isDelete;
    }

    public String getCustomExt() {
        return customExt;
    }

    public void setCustomExt(String customExt) {
        this.customExt = customExt;
    }

    public int getIsSendToHws() {
        return isSendToHws;
    }

    public void setIsSendToHws(int isSendToHws) {
        this.isSendToHws = isSendToHws;
    }
}
