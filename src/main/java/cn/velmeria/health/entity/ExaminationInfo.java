package cn.velmeria.health.entity;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;

/**
 * A physical examination report of a family member: its id, the member (patient id, name,
 * gender 1 male 2 female), the hospital with its picture, the report's address and time (seconds
 * since 1970), the examination date and the summary.
 */
public class ExaminationInfo implements Serializable {
    @JsonField("info_id")
    private String infoId;
    @JsonField("patient_id")
    private int patientId;
    @JsonField("name")
    private String name;
    @JsonField("gender")
    private int gender;
    @JsonField("hospital_name")
    private String hospitalName;
    @JsonField("hospital_image")
    private String hospitalImage;
    @JsonField("report_url")
    private String reportUrl;
    @JsonField("report_time")
    private long reportTime;
    @JsonField("exam_dt")
    private String examDt;
    @JsonField("summary")
    private String summary;

    public String getInfoId() {
        return infoId;
    }

    public int getPatientId() {
        return patientId;
    }

    public String getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getHospitalImage() {
        return hospitalImage;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public long getReportTime() {
        return reportTime;
    }

    public String getExamDt() {
        return examDt;
    }

    public String getSummary() {
        return summary;
    }

}
