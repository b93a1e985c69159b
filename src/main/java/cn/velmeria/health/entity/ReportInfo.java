package cn.velmeria.health.entity;

import android.support.annotation.IntDef;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * A report the user picks for an inquiry: an inspection (1) or a check (2), both held by a
 * {@link CheckInfo}, or a physical examination (3); 0 is no report. The hospital is the one that
 * wrote it.
 */
public class ReportInfo implements Serializable {

    @IntDef({0, 1, 2, 3})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ReportType {
    }

    @ReportType
    private int type;
    private String hospitalId;
    private CheckInfo checkInfo;
    private ExaminationInfo examinationInfo;

    @ReportType
    public int getType() {
        return type;
    }

    public void setType(@ReportType int type) {
        this.type = type;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public CheckInfo getCheckInfo() {
        return checkInfo;
    }

    public void setCheckInfo(CheckInfo checkInfo) {
        this.checkInfo = checkInfo;
    }

    public ExaminationInfo getExaminationInfo() {
        return examinationInfo;
    }

    public void setExaminationInfo(ExaminationInfo examinationInfo) {
        this.examinationInfo = examinationInfo;
    }
}
