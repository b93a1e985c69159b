/*
 * Holds one doctor's list entry as serializable mutable fields, with getters and setters that
 * store and return values unchanged. Text fields start as empty strings rather than null, so
 * callers can display them without null checks, and numeric fields start at 0.
 */
package cn.velmeria.health.entity;

import java.io.Serializable;

/**
 * A doctor that users can ask: member id, name, department, title, speciality, satisfaction, photo and online state ("1" online).
 */
public class DoctorInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int memberId;
    private String doctorName = "";
    private String keshiName = "";
    private String clinicalTitle = "";
    private String goodAt = "";
    /**
     * An int stored as given; this class applies no range or percentage conversion.
     */
    private int satisfaction;
    private String doctorPic = "";
    /**
     * Kept as text, so callers compare it with "1" instead of testing a boolean; an empty string
     * means no state was set.
     */
    private String online = "";
    /**
     * An int flag rather than a boolean, starting at 0.
     */
    private int isCollect;
    /**
     * Free text stored unchanged; nothing here parses it.
     */
    private String customExt = "";

    public int getMemberId() {
        return memberId;
    }

    public void setMemberId(int memberId) {
        this.memberId = memberId;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getKeshiName() {
        return keshiName;
    }

    public void setKeshiName(String keshiName) {
        this.keshiName = keshiName;
    }

    public String getClinicalTitle() {
        return clinicalTitle;
    }

    public void setClinicalTitle(String clinicalTitle) {
        this.clinicalTitle = clinicalTitle;
    }

    public String getGoodAt() {
        return goodAt;
    }

    public void setGoodAt(String goodAt) {
        this.goodAt = goodAt;
    }

    public int getSatisfaction() {
        return satisfaction;
    }

    public void setSatisfaction(int satisfaction) {
        this.satisfaction = satisfaction;
    }

    public String getDoctorPic() {
        return doctorPic;
    }

    public void setDoctorPic(String doctorPic) {
        this.doctorPic = doctorPic;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public String getCustomExt() {
        return customExt;
    }

    public void setCustomExt(String customExt) {
        this.customExt = customExt;
    }
}
