/*
 * Holds one picture-and-text inquiry bound from JSON keys by @JsonField, covering its state and
 * payment fields, the doctor, the patient and the prices. It is Serializable so whole records can
 * be passed around, and Cloneable so a caller can take a copy, edit it and leave the original
 * untouched. Many fields have only a getter, such as the patient fields, the times and vipOrderId,
 * so they change only through binding; the doctor, price, state and comment fields also have
 * setters. Prices other than thirdValue are kept as the text received.
 */
package cn.velmeria.health.entity.inquiry;

import cn.velmeria.health.util.json.JsonField;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A text/image inquiry record: doctor, patient, condition, prices, pay and inquiry state; filled by JsonHelper.
 */
public class TxImgInquiryInfo implements Serializable, Cloneable {
    @JsonField("inquiry_id")
    private String inquiryId = "";
    /**
     * inquiryState and payState are plain ints; this class gives their values no names or checks
     * and stores any value received as is.
     */
    @JsonField("inquiry_state")
    private int inquiryState;
    @JsonField("pay_state")
    private int payState;
    @JsonField("inquiry_type")
    private int inquiryType;
    @JsonField("doc_face")
    private String docFace = "";
    @JsonField("doc_name")
    private String docName = "";
    @JsonField("doc_department")
    private String docDepartment = "";
    @JsonField("patient_name")
    private String patientName = "";
    @JsonField("insert_dt")
    private long insertDt;
    @JsonField("doc_user_id")
    private String docUserId = "";
    @JsonField("doc_id")
    private String docId = "";
    @JsonField("patient_condition")
    private String patientCondition = "";
    /**
     * surplusPayDt is an int, unlike the long time fields insertDt, beginDt and endDt, and it has
     * a setter so callers can update it.
     */
    @JsonField("surplus_pay_dt")
    private int surplusPayDt;
    @JsonField("msg_content")
    private String msgContent = "";
    /**
     * Prices are strings and are never parsed here; inquiryPrice, voucherPrice and originalPrice
     * default to empty text, so a caller converting them to numbers must handle "" as well as
     * malformed text.
     */
    @JsonField("inquiry_price")
    private String inquiryPrice = "";
    @JsonField("voucher_price")
    private String voucherPrice = "";
    /**
     * thirdValue is the only numeric amount, a double that defaults to 0.0.
     */
    @JsonField("third_value")
    private double thirdValue;
    @JsonField("job_title")
    private String jobTitle = "";
    @JsonField("end_dt")
    private long endDt;
    @JsonField("begin_dt")
    private long beginDt;
    @JsonField("had_comment")
    private int hadComment;
    @JsonField("original_price")
    private String originalPrice = "";
    @JsonField("order_info")
    private String orderInfo = "";
    /**
     * Starts as an empty ArrayList, so a fresh object returns an empty list rather than null; the
     * getter hands out this same list, so changing the returned list changes this record and any
     * clone that shares it.
     */
    @JsonField("patient_condition_img")
    private List<String> patientConditionImg = new ArrayList<>();
    @JsonField("patient_id")
    private String patientId = "";
    @JsonField("patient_sex")
    private int patientSex;
    @JsonField("patient_age")
    private int patientAge;
    @JsonField("hospital")
    private String hospital = "";
    @JsonField("show_hospital_and_department")
    private boolean showHospitalAndDepartment;
    @JsonField("vip_order_id")
    private String vipOrderId = "";

    public String getInquiryId() {
        return inquiryId;
    }

    public void setInquiryId(String inquiryId) {
        this.inquiryId = inquiryId;
    }

    public int getInquiryState() {
        return inquiryState;
    }

    public void setInquiryState(int inquiryState) {
        this.inquiryState = inquiryState;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public int getInquiryType() {
        return inquiryType;
    }

    public String getDocFace() {
        return docFace;
    }

    public void setDocFace(String docFace) {
        this.docFace = docFace;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public String getDocDepartment() {
        return docDepartment;
    }

    public void setDocDepartment(String docDepartment) {
        this.docDepartment = docDepartment;
    }

    public String getPatientName() {
        return patientName;
    }

    public long getInsertDt() {
        return insertDt;
    }

    public String getDocUserId() {
        return docUserId;
    }

    public void setDocUserId(String docUserId) {
        this.docUserId = docUserId;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getPatientCondition() {
        return patientCondition;
    }

    public void setPatientCondition(String patientCondition) {
        this.patientCondition = patientCondition;
    }

    public int getSurplusPayDt() {
        return surplusPayDt;
    }

    public void setSurplusPayDt(int surplusPayDt) {
        this.surplusPayDt = surplusPayDt;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getInquiryPrice() {
        return inquiryPrice;
    }

    public void setInquiryPrice(String inquiryPrice) {
        this.inquiryPrice = inquiryPrice;
    }

    public String getVoucherPrice() {
        return voucherPrice;
    }

    public double getThirdValue() {
        return thirdValue;
    }

    public void setThirdValue(double thirdValue) {
        this.thirdValue = thirdValue;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public long getEndDt() {
        return endDt;
    }

    public long getBeginDt() {
        return beginDt;
    }

    public int getHadComment() {
        return hadComment;
    }

    public void setHadComment(int hadComment) {
        this.hadComment = hadComment;
    }

    public String getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(String originalPrice) {
        this.originalPrice = originalPrice;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public List<String> getPatientConditionImg() {
        return patientConditionImg;
    }

    public String getPatientId() {
        return patientId;
    }

    public int getPatientSex() {
        return patientSex;
    }

    public int getPatientAge() {
        return patientAge;
    }

    public String getHospital() {
        return hospital;
    }

    public boolean isShowHospitalAndDepartment() {
        return showHospitalAndDepartment;
    }

    public void setShowHospitalAndDepartment(boolean showHospitalAndDepartment) {
        this.showHospitalAndDepartment = showHospitalAndDepartment;
    }

    public String getVipOrderId() {
        return vipOrderId;
    }

    /** A copy to change (for example blanked doctor fields for a new inquiry) without touching this one. */
    @Override
    public TxImgInquiryInfo clone() {
        try {
            // Object.clone makes a shallow copy: numbers and string references are copied, which
            // is enough because strings cannot change, but patientConditionImg is the same list
            // object in both copies, so adding an image through one shows in the other.
            return (TxImgInquiryInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen because the class implements Cloneable; wrapping the exception in
            // AssertionError lets clone leave the checked exception out of its signature.
            throw new AssertionError(e);
        }
    }
}
