package cn.velmeria.health.entity.inquiry;

import cn.velmeria.health.util.json.JsonField;
import java.io.Serializable;

/**
 * One finished picture-and-text inquiry in a doctor's related inquiries: id, the question, the patient, the time and the doctor's message sender id; filled by JsonHelper.
 */
public class TxImgInquiryHistoryListInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonField("inquiry_id")
    private String inquiryId = "";
    @JsonField("question")
    private String question = "";
    @JsonField("user_name")
    private String userName = "";
    @JsonField("gender")
    private int gender;
    @JsonField("age")
    private int age;
    @JsonField("insert_dt")
    private long insertDt;
    @JsonField("msg_count")
    private int msgCount;
    @JsonField("sender_id")
    private int senderId;

    public String getInquiryId() {
        return inquiryId;
    }

    public void setInquiryId(String inquiryId) {
        this.inquiryId = inquiryId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public long getInsertDt() {
        return insertDt;
    }

    public void setInsertDt(long insertDt) {
        this.insertDt = insertDt;
    }

    public int getMsgCount() {
        return msgCount;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }
    public int getSenderId() {
        return senderId;
    }

    public void setSenderId(int senderId) {
        this.senderId = senderId;
    }
}
