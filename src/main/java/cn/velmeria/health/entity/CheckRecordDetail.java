package cn.velmeria.health.entity;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A check record in full: the patient (sex "0" male, birthday "yyyy-MM-dd", age text), the
 * hospital, the ordering doctor with the first diagnosis and the remarks (one per check, joined by
 * "@#%#"), the checks and their results, the record's raw check state and its insert time
 * (seconds since 1970 as text).
 */
public class CheckRecordDetail implements Serializable {
    @JsonField("inquiry_id")
    private String inquiryId;
    @JsonField("patient_name")
    private String patientName;
    @JsonField("patient_sex")
    private String patientSex;
    @JsonField("patient_birthday")
    private String patientBirthday;
    @JsonField("patient_age")
    private String mPatientAge;
    @JsonField("hosl_name")
    private String hoslName;
    @JsonField("hosl_addr")
    private String hoslAddr;
    @JsonField("check_first_diagnosis")
    private String checkFirstDiagnosis;
    @JsonField("check_doc_name")
    private String checkDocName;
    @JsonField("check_doc_remark")
    private String checkDocRemark;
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

    public String getPatientSex() {
        return patientSex;
    }

    public String getPatientBirthday() {
        return patientBirthday;
    }

    public String getmPatientAge() {
        return mPatientAge;
    }

    public String getHoslName() {
        return hoslName;
    }

    public String getHoslAddr() {
        return hoslAddr;
    }

    public String getCheckFirstDiagnosis() {
        return checkFirstDiagnosis;
    }

    public String getCheckDocName() {
        return checkDocName;
    }

    public String getCheckDocRemark() {
        return checkDocRemark;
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
