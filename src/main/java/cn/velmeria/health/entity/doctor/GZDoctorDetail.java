package cn.velmeria.health.entity.doctor;

import cn.velmeria.health.util.json.JsonField;
import java.util.List;

/**
 * A doctor's detail page data: the doctor, prices, inquiry kinds and states, schedule, comments and related inquiries; filled by JsonHelper.
 */
public class GZDoctorDetail {
    @JsonField("is_im_inquiry")
    private int isImInquiry;
    @JsonField("im_online_state")
    private int imOnlineState;
    @JsonField("is_video_inquiry")
    private int isVideoInquiry;
    @JsonField("online_state")
    private int onlineState;
    @JsonField("scheduling_list")
    private List<GZDoctor.Scheduling> schedulingList;
    @JsonField("is_collection")
    private int isCollection;
    @JsonField("doc_face")
    private String docFace = "";
    @JsonField("doc_name")
    private String docName = "";
    @JsonField("job_title")
    private String jobTitle = "";
    @JsonField("department")
    private String department = "";
    @JsonField("hospital")
    private String hospital = "";
    @JsonField("inquiry_num")
    private int inquiryNum;
    @JsonField("score")
    private float score;
    @JsonField("good_dise")
    private String goodDise = "";
    @JsonField("info_desc")
    private String infoDesc = "";
    @JsonField("doctor_uid")
    private String doctorUid = "";
    @JsonField("im_price")
    private String imPrice = "";
    @JsonField("video_price")
    private String videoPrice = "";
    @JsonField("is_reg_doctor")
    private int isRegDoctor;
    @JsonField("im_business_state")
    private int imBusinessState;
    @JsonField("doc_id")
    private String docId = "";
    @JsonField("related_inquiry_info")
    private RelatedInquiryInfo relatedInquiryInfo;
    @JsonField("comment_entity")
    private CommentEntity commentEntity;
    @JsonField("referral_only")
    private int referralOnly;

    public int getIsImInquiry() {
        return isImInquiry;
    }

    public void setIsImInquiry(int isImInquiry) {
        this.isImInquiry = isImInquiry;
    }

    public int getImOnlineState() {
        return imOnlineState;
    }

    public void setImOnlineState(int imOnlineState) {
        this.imOnlineState = imOnlineState;
    }

    public int getIsVideoInquiry() {
        return isVideoInquiry;
    }

    public void setIsVideoInquiry(int isVideoInquiry) {
        this.isVideoInquiry = isVideoInquiry;
    }

    public int getOnlineState() {
        return onlineState;
    }

    public void setOnlineState(int onlineState) {
        this.onlineState = onlineState;
    }

    public List<GZDoctor.Scheduling> getSchedulingList() {
        return schedulingList;
    }

    public void setSchedulingList(List<GZDoctor.Scheduling> schedulingList) {
        this.schedulingList = schedulingList;
    }

    public int getIsCollection() {
        return isCollection;
    }

    public void setIsCollection(int isCollection) {
        this.isCollection = isCollection;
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

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public String getHospital() {
        return hospital;
    }

    public void setHospital(String hospital) {
        this.hospital = hospital;
    }

    public int getInquiryNum() {
        return inquiryNum;
    }

    public void setInquiryNum(int inquiryNum) {
        this.inquiryNum = inquiryNum;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getGoodDise() {
        return goodDise;
    }

    public void setGoodDise(String goodDise) {
        this.goodDise = goodDise;
    }

    public String getInfoDesc() {
        return infoDesc;
    }

    public void setInfoDesc(String infoDesc) {
        this.infoDesc = infoDesc;
    }

    public String getDoctorUid() {
        return doctorUid;
    }

    public void setDoctorUid(String doctorUid) {
        this.doctorUid = doctorUid;
    }

    public String getImPrice() {
        return imPrice;
    }

    public void setImPrice(String imPrice) {
        this.imPrice = imPrice;
    }

    public String getVideoPrice() {
        return videoPrice;
    }

    public void setVideoPrice(String videoPrice) {
        this.videoPrice = videoPrice;
    }

    public int getIsRegDoctor() {
        return isRegDoctor;
    }

    public void setIsRegDoctor(int isRegDoctor) {
        this.isRegDoctor = isRegDoctor;
    }

    public int getImBusinessState() {
        return imBusinessState;
    }

    public void setImBusinessState(int imBusinessState) {
        this.imBusinessState = imBusinessState;
    }

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public RelatedInquiryInfo getRelatedInquiryInfo() {
        return relatedInquiryInfo;
    }

    public void setRelatedInquiryInfo(RelatedInquiryInfo relatedInquiryInfo) {
        this.relatedInquiryInfo = relatedInquiryInfo;
    }

    public CommentEntity getCommentEntity() {
        return commentEntity;
    }

    public void setCommentEntity(CommentEntity commentEntity) {
        this.commentEntity = commentEntity;
    }

    public int getReferralOnly() {
        return referralOnly;
    }

    public void setReferralOnly(int referralOnly) {
        this.referralOnly = referralOnly;
    }
}
