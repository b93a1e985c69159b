/*
 * Holds one doctor of the inquiry doctor list, filled from JSON by JsonHelper using the JsonField
 * keys, with getters only, so values come only from the server. Text fields start as empty strings
 * and numbers start at zero. The nested Scheduling type describes one day of a video schedule and
 * is reused by GZDoctorDetail for its schedule list.
 */
package cn.velmeria.health.entity.doctor;

import cn.velmeria.health.util.json.JsonField;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A doctor of the inquiry doctor list: id, name, photo, title, department, hospital, speciality, inquiry count, the picture-text price and inquiry states, and the banner picture; filled by JsonHelper.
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
    /**
     * A count kept as an int, zero until the JSON supplies it.
     */
    @JsonField("inquiry_num")
    private int inquiryNum;
    /**
     * The price is kept as text here, while GZDoctorDetail holds its im_price as a float, so the
     * two types need different handling when shown or compared.
     */
    @JsonField("im_price")
    private String imPrice = "";
    /**
     * Yes/no states are ints, not booleans, and are not limited to 0 or 1 by this class.
     */
    @JsonField("is_im_inquiry")
    private int isImInquiry;
    @JsonField("im_online_state")
    private int imOnlineState;
    @JsonField("banner_img")
    private String bannerImg = "";

    public String getDocId() {
        return docId;
    }

    public String getDocName() {
        return docName;
    }

    public String getDocFace() {
        return docFace;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getDepartment() {
        return department;
    }

    public String getHospital() {
        return hospital;
    }

    public String getGoodDise() {
        return goodDise;
    }

    public int getInquiryNum() {
        return inquiryNum;
    }

    public String getImPrice() {
        return imPrice;
    }

    public int getIsImInquiry() {
        return isImInquiry;
    }

    public int getImOnlineState() {
        return imOnlineState;
    }

    public String getBannerImg() {
        return bannerImg;
    }

    /** One day of the doctor's video schedule: the day (seconds) and its free time slots. */
    public static class Scheduling implements Serializable {
        private static final long serialVersionUID = 1L;
        @JsonField("date")
        private int date;
        /**
         * Starts as an empty list rather than null, unlike the list fields of the neighbouring
         * classes, so a day with no slots can be iterated without a null check.
         */
        @JsonField("time_list")
        private List<String> timeList = new ArrayList<String>();

        public int getDate() {
            return date;
        }

        /**
         * Returns the stored list itself, so a caller that adds or removes slots changes this
         * object's schedule.
         */
        public List<String> getTimeList() {
            return timeList;
        }
    }
}
