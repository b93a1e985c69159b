package cn.velmeria.health.entity.doctor;

import cn.velmeria.health.util.json.JsonField;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A doctor of the inquiry doctor list: id, name, photo, title, department, hospital, speciality, counts, prices and the picture-text / video inquiry states; filled by JsonHelper.
 */
public class GZDoctor implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonField("doc_id")
    private String docId = "";
    @JsonField("doc_name")
    private String docName = "";
    @JsonField("doc_face")
    private String docFace = "";
    @JsonField("job_title")
    private String jobTitle = "";
    @JsonField("department")
    private String department = "";
    @JsonField("hospital")
    private String hospital = "";
    @JsonField("good_dise")
    private String goodDise = "";
    @JsonField("inquiry_num")
    private int inquiryNum;
    @JsonField("score")
    private float score;
    @JsonField("im_price")
    private String imPrice = "";
    @JsonField("video_price")
    private String videoPrice = "";
    @JsonField("is_im_inquiry")
    private int isImInquiry;
    @JsonField("im_online_state")
    private int imOnlineState;
    @JsonField("is_video_inquiry")
    private int isVideoInquiry;
    @JsonField("online_state")
    private int onlineState;
    @JsonField("banner_img")
    private String bannerImg = "";

    public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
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

    public String getGoodDise() {
        return goodDise;
    }

    public void setGoodDise(String goodDise) {
        this.goodDise = goodDise;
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

    public String getBannerImg() {
        return bannerImg;
    }

    public void setBannerImg(String bannerImg) {
        this.bannerImg = bannerImg;
    }

    /** One day of the doctor's video schedule: the day (seconds) and its free time slots. */
    public static class Scheduling implements Serializable {
        private static final long serialVersionUID = 1L;
        @JsonField("date")
        private int date;
        @JsonField("time_list")
        private List<String> timeList = new ArrayList<String>();

        public int getDate() {
            return date;
        }

        public void setDate(int date) {
            this.date = date;
        }

        public List<String> getTimeList() {
            return timeList;
        }

        public void setTimeList(List<String> timeList) {
            this.timeList = timeList;
        }
    }
}
