package cn.velmeria.health.entity.inquiry;

import cn.velmeria.health.util.json.JsonField;
import java.io.Serializable;

/**
 * One of the user's video/audio inquiry records: the doctor, the patient, the times (seconds), the states, the prices, the proposal and whether the user commented; filled by JsonHelper.
 */
public class VideoInquiryDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonField("inquiry_id")
    private String inquiryId = "";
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
    @JsonField("insert_date")
    private long insertDate;
    @JsonField("begin_date")
    private long beginDate;
    @JsonField("end_date")
    private long endDate;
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

    public void setInquiryId(String inquiryId) {
        this.inquiryId = inquiryId;
    }

    public int getDocId() {
        return docId;
    }

    public void setDocId(int docId) {
        this.docId = docId;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocFace() {
        return docFace;
    }

    public void setDocFace(String docFace) {
        this.docFace = docFace;
    }

    public String getDocDepartment() {
        return docDepartment;
    }

    public void setDocDepartment(String docDepartment) {
        this.docDepartment = docDepartment;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public long getInsertDate() {
        return insertDate;
    }

    public void setInsertDate(long insertDate) {
        this.insertDate = insertDate;
    }

    public long getBeginDate() {
        return beginDate;
    }

    public void setBeginDate(long beginDate) {
        this.beginDate = beginDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    public int getIsVideo() {
        return isVideo;
    }

    public void setIsVideo(int isVideo) {
        this.isVideo = isVideo;
    }

    public int getInquiryState() {
        return inquiryState;
    }

    public void setInquiryState(int inquiryState) {
        this.inquiryState = inquiryState;
    }

    public int getTradeState() {
        return tradeState;
    }

    public void setTradeState(int tradeState) {
        this.tradeState = tradeState;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public void setOrderPrice(String orderPrice) {
        this.orderPrice = orderPrice;
    }

    public double getThirdPrice() {
        return thirdPrice;
    }

    public void setThirdPrice(double thirdPrice) {
        this.thirdPrice = thirdPrice;
    }

    public String getProposal() {
        return proposal;
    }

    public void setProposal(String proposal) {
        this.proposal = proposal;
    }

    public int getHadComment() {
        return hadComment;
    }

    public void setHadComment(int hadComment) {
        this.hadComment = hadComment;
    }
}
