package cn.velmeria.health.entity;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One check record of the user's list: a doctor's inquiry that ordered checks, with its
 * patient, hospital, checks and their results (paired by index). The state is the record's raw
 * check state (0 to 6, see CheckRecordDetailUI); insert dt is seconds since 1970 as text.
 */
public class CheckRecordInfo implements Serializable {
    @JsonField("inquiry_id")
    private String inquiryId;
    @JsonField("patient_name")
    private String patientName;
    @JsonField("hosl_name")
    private String hoslName;
    @JsonField("check_state")
    private String checkState;
    @JsonField("insert_dt")
    private String insertDt;
    @JsonField("check_projects")
    private List<CheckProject> checkProjects = new ArrayList<>();
    @JsonField("check_results")
    private List<CheckResult> checkResults = new ArrayList<>();

    public String getInquiryId() {
        return inquiryId;
    }

    public String getPatientName() {
        return patientName;
    }

    public String getHoslName() {
        return hoslName;
    }

    public String getCheckState() {
        return checkState;
    }

    public String getInsertDt() {
        return insertDt;
    }

    public List<CheckProject> getCheckProjects() {
        return checkProjects;
    }

    public List<CheckResult> getCheckResults() {
        return checkResults;
    }

}
