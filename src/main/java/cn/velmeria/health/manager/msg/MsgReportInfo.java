/*
 * Holds one report's fields as a plain Serializable object, filled through its setters and read
 * through its getters. Every field is a primitive or a String, so the whole object can be written
 * with Java serialization. The String fields start as "" so a report whose keys were never set
 * reads as empty text rather than null, and the numbers start at 0.
 */
package cn.velmeria.health.manager.msg;

import java.io.Serializable;

/**
 * A report attached to an inquiry (type 1 inspection, 2 check record, 3 examination): carried in
 * the inquiry message's payload under "rt", "rpid", "rpurl", "rh", "rhi", "rpn", "rpg", "rit".
 */
public class MsgReportInfo implements Serializable {
    /**
     * Stays 0 until set, a value outside the types 1 to 3 that the class comment names, so 0 means
     * no type was given.
     */
    private int reportType;
    /**
     * Has a setter but no getter here, so it goes out only through serialization.
     */
    private String reportHospitalID = "";
    private String reportId = "";
    private String reportUrl = "";
    private String reportHospitalName = "";
    private String reportHospitalImage = "";
    private String reportPatientName = "";
    /**
     * An int code that stays 0 until set; its values are not decoded here.
     */
    private int reportPatientGender;
    /**
     * Stays 0 until set; the unit is whatever the setter's caller passes.
     */
    private long reportInsertTime;

    public int getReportType() {
        return reportType;
    }

    public void setReportType(int reportType) {
        this.reportType = reportType;
    }

    public void setReportHospitalID(String reportHospitalID) {
        this.reportHospitalID = reportHospitalID;
    }

    public String getReportId() {
        return reportId;
    }

    public void setReportId(String reportId) {
        this.reportId = reportId;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public String getReportHospitalName() {
        return reportHospitalName;
    }

    public void setReportHospitalName(String reportHospitalName) {
        this.reportHospitalName = reportHospitalName;
    }

    public String getReportHospitalImage() {
        return reportHospitalImage;
    }

    public void setReportHospitalImage(String reportHospitalImage) {
        this.reportHospitalImage = reportHospitalImage;
    }

    public String getReportPatientName() {
        return reportPatientName;
    }

    public void setReportPatientName(String reportPatientName) {
        this.reportPatientName = reportPatientName;
    }

    public int getReportPatientGender() {
        return reportPatientGender;
    }

    public void setReportPatientGender(int reportPatientGender) {
        this.reportPatientGender = reportPatientGender;
    }

    public long getReportInsertTime() {
        return reportInsertTime;
    }

    public void setReportInsertTime(long reportInsertTime) {
        this.reportInsertTime = reportInsertTime;
    }
}
