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
    @JsonField("insert_dt")
    private long insertDt;
    @JsonField("sender_id")
    private int senderId;

    public String getInquiryId() {
        return inquiryId;
    }

    public String getQuestion() {
        return question;
    }

    public String getUserName() {
        return userName;
    }

    public long getInsertDt() {
        return insertDt;
    }

    public int getSenderId() {
        return senderId;
    }
}
