/*
 * Holds one video or audio inquiry record read from JSON through @JsonField keys, with a getter
 * but no setter for every field, so values change only through binding or deserialization. Times
 * are longs, orderPrice is kept as text while thirdPrice is a double, and the states are plain
 * ints stored as received.
 */
package cn.velmeria.health.entity.inquiry;

import cn.velmeria.health.util.json.JsonField;
import java.io.Serializable;

/**
 * One of the user's video/audio inquiry records: the doctor, the patient, the times (seconds), the states, the prices, the proposal and whether the user commented; filled by JsonHelper.
 */
public class VideoInquiryDetailInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable across builds as long as the
     * fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    @JsonField("inquiry_id")
    private String inquiryId = "";
    /**
     * docId is an int here, while VideoInquiryInfo keeps doc_id as a String, so the two cannot be
     * compared directly.
     */
    @JsonField("doc_id")
    private int docId;
    @JsonField("doc_name")
    private String docName = "";
    @JsonField("doc_face")
    private String docFace = "";
    @JsonField("doc_department")
    private String docDepartment = "";
    @JsonField("job_title")
    private String jobTitle = "";
    @JsonField("user_name")
    private String userName = "";
    /**
     * The time keys here end in _date, not _dt as in VideoInquiryInfo, so keys must not be copied
     * between the two classes.
     */
    @JsonField("insert_date")
    private long insertDate;
    @JsonField("begin_date")
    private long beginDate;
    @JsonField("end_date")
    private long endDate;
    /**
     * Read from is_video, the same key VideoInquiryInfo uses, whose IS_AUDIO constant names the
     * value 0.
     */
    @JsonField("is_video")
    private int isVideo;
    @JsonField("inquiry_state")
    private int inquiryState;
    @JsonField("trade_state")
    private int tradeState;
    @JsonField("order_price")
    private String orderPrice = "";
    @JsonField("third_price")
    private double thirdPrice;
    @JsonField("proposal")
    private String proposal = "";
    @JsonField("had_comment")
    private int hadComment;

    public String getInquiryId() {
        return inquiryId;
    }

    public int getDocId() {
        return docId;
    }

    public String getDocName() {
        return docName;
    }

    public String getDocFace() {
        return docFace;
    }

    public String getDocDepartment() {
        return docDepartment;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getUserName() {
        return userName;
    }

    public long getInsertDate() {
        return insertDate;
    }

    public long getBeginDate() {
        return beginDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public int getIsVideo() {
        return isVideo;
    }

    public int getInquiryState() {
        return inquiryState;
    }

    public int getTradeState() {
        return tradeState;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public double getThirdPrice() {
        return thirdPrice;
    }

    public String getProposal() {
        return proposal;
    }

    public int getHadComment() {
        return hadComment;
    }
}
