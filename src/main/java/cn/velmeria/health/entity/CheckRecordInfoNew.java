package cn.velmeria.health.entity;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;

/**
 * A check (imaging) report: the patient (sex as text, sexInt 1 male 2 female, ID card), the
 * hospital with its picture, the report's address and time (seconds since 1970 as text), a tip for
 * the reader, and what was checked, what was seen and the conclusion.
 */
public class CheckRecordInfoNew implements Serializable {
    @JsonField("name")
    private String name;
    @JsonField("sex")
    private String sex;
    @JsonField("sex_int")
    private int sexInt;
    @JsonField("id_card")
    private String idCard;
    @JsonField("hospital_name")
    private String hospitalName;
    @JsonField("hospital_url")
    private String hospitalUrl;
    @JsonField("report_url")
    private String reportUrl;
    @JsonField("report_time")
    private String reportTime;
    @JsonField("tip_msg")
    private String tipMsg;
    @JsonField("check_name")
    private String checkName;
    @JsonField("check_part")
    private String checkPart;
    @JsonField("check_see")
    private String checkSee;
    @JsonField("check_conclusion")
    private String checkConclusion;
    @JsonField("check_doctor")
    private String checkDoctor;

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public int getSexInt() {
        return sexInt;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getHospitalUrl() {
        return hospitalUrl;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public String getReportTime() {
        return reportTime;
    }

    public String getTipMsg() {
        return tipMsg;
    }

    public String getCheckName() {
        return checkName;
    }

    public String getCheckPart() {
        return checkPart;
    }

    public String getCheckSee() {
        return checkSee;
    }

    public String getCheckConclusion() {
        return checkConclusion;
    }

    public String getCheckDoctor() {
        return checkDoctor;
    }

}
