/*
 * Holds everything a doctor's detail page shows, filled from JSON by JsonHelper through the
 * JsonField keys. It nests other JsonHelper-filled types: the schedule days (GZDoctor.Scheduling),
 * related inquiries, comments and hospital info. Most fields have getters only, but the online
 * state, picture, name, title, department, hospital, speciality, description and doctor id also
 * have setters, so code can adjust a loaded detail in place. Text fields start as empty strings,
 * numbers at zero and booleans at false.
 */
package cn.velmeria.health.entity.doctor;

import cn.velmeria.health.util.json.JsonField;
import java.io.Serializable;
import java.util.List;

/**
 * A doctor's detail page data: the doctor, prices, inquiry kinds and states, schedule, comments and related inquiries; filled by JsonHelper.
 */
public class GZDoctorDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Inquiry availability and online states are ints, not booleans, while the VIP permission
     * fields below are real booleans, so readers must use numeric comparisons for one group and
     * plain truth tests for the other.
     */
    @JsonField("is_im_inquiry")
    private int isImInquiry;
    @JsonField("im_online_state")
    private int imOnlineState;
    @JsonField("is_video_inquiry")
    private int isVideoInquiry;
    @JsonField("online_state")
    private int onlineState;
    /**
     * Reuses the day type of GZDoctor; the list itself has no default and is null unless the JSON
     * supplies it, so check before iterating.
     */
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
    /**
     * The score is a float and not rounded by this class, so any rounding is left to the code that
     * shows it.
     */
    @JsonField("score")
    private float score;
    @JsonField("good_dise")
    private String goodDise = "";
    @JsonField("info_desc")
    private String infoDesc = "";
    @JsonField("doctor_uid")
    private String doctorUid = "";
    /**
     * Prices here are floats, while GZDoctor keeps im_price as text, so the same key yields
     * different Java types in the two classes.
     */
    @JsonField("im_price")
    private float imPrice;
    @JsonField("video_price")
    private float videoPrice;
    @JsonField("is_reg_doctor")
    private int isRegDoctor;
    @JsonField("im_business_state")
    private int imBusinessState;
    @JsonField("doc_id")
    private String docId = "";
    /**
     * The nested related-inquiry, comment and hospital objects have no default and stay null
     * unless JsonHelper builds them, so each must be checked for null before use.
     */
    @JsonField("related_inquiry_info")
    private RelatedInquiryInfo relatedInquiryInfo;
    @JsonField("comment_entity")
    private CommentEntity commentEntity;
    @JsonField("referral_only")
    private int referralOnly;
    @JsonField("hospital_info")
    private DoctorHospitalInfo hospitalInfo;
    @JsonField("reg_doctor_id")
    private String regDoctorId = "";
    @JsonField("share_url")
    private String shareUrl = "";
    /**
     * The VIP price is kept as text, not as a float like the other two prices.
     */
    @JsonField("vip_tx_price")
    private String vipTxPrice = "";
    /**
     * Starts as the text "0" rather than an empty string, so a doctor without a star value reads
     * as "0".
     */
    @JsonField("doctor_star")
    private String doctorStar = "0";
    /**
     * Booleans, unlike the int flags above; they start as false until JsonHelper fills them.
     */
    @JsonField("have_vip_permission")
    private boolean haveVipPermission;
    @JsonField("have_vip_im_free_permission")
    private boolean haveVipImFreePermission;
    @JsonField("have_vip_im_special_permission")
    private boolean haveVipImSpecialPermission;
    @JsonField("area")
    private String area = "";
    /**
     * An int with a setter but no getter in this class.
     */
    @JsonField("need_patient_info")
    private int needPatientInfo;

    public int getIsImInquiry() {
        return isImInquiry;
    }

    public int getImOnlineState() {
        return imOnlineState;
    }

    public int getIsVideoInquiry() {
        return isVideoInquiry;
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

    public int getIsCollection() {
        return isCollection;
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

    public float getScore() {
        return score;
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

    public float getImPrice() {
        return imPrice;
    }

    public float getVideoPrice() {
        return videoPrice;
    }

    public int getIsRegDoctor() {
        return isRegDoctor;
    }

    public int getImBusinessState() {
        return imBusinessState;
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

    public CommentEntity getCommentEntity() {
        return commentEntity;
    }

    public int getReferralOnly() {
        return referralOnly;
    }

    public DoctorHospitalInfo getHospitalInfo() {
        return hospitalInfo;
    }

    public String getRegDoctorId() {
        return regDoctorId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getVipTxPrice() {
        return vipTxPrice;
    }

    public String getDoctorStar() {
        return doctorStar;
    }

    public boolean isHaveVipPermission() {
        return haveVipPermission;
    }

    public boolean isHaveVipImFreePermission() {
        return haveVipImFreePermission;
    }

    public boolean isHaveVipImSpecialPermission() {
        return haveVipImSpecialPermission;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public void setNeedPatientInfo(int needPatientInfo) {
        this.needPatientInfo = needPatientInfo;
    }
}
