/*
 * Holds one inquiry between a user and a doctor. It keeps the doctor's name, department and face
 * picture link, and the patient's name, gender, age, history, disease description and diagnosis.
 * It also keeps a remark, a source, and begin and end times. Each field is tagged with a
 * @JsonField key, and several Java names differ from their key, so code working by key and code
 * calling accessors use different names for the same value.
 */
package cn.velmeria.health.entity;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;

/**
 * Serializable with no declared serialVersionUID, so the JVM derives one from the class shape, and
 * adding or changing fields changes that id.
 */
public class InquiryInfo implements Serializable {
    @JsonField("inquiry_id")
    private String inquiryId;
    @JsonField("doc_id")
    private int docId;
    /**
     * The key doc_department is paired with the field belong, which is read through getBelong.
     */
    @JsonField("doc_department")
    private String belong;
    @JsonField("medical_history")
    private String medicalHistory;
    @JsonField("disease_desc")
    private String diseaseDesc;
    @JsonField("remark")
    private String remark;
    /**
     * begin_dt and end_dt are held as long values; nothing here checks that the end is not before
     * the begin.
     */
    @JsonField("begin_dt")
    private long beginDt;
    @JsonField("end_dt")
    private long endDt;
    /**
     * user_name and user_id are both Strings here, while doc_id above is an int.
     */
    @JsonField("user_name")
    private String userName;
    @JsonField("gender")
    private String gender;
    @JsonField("age")
    private String age;
    @JsonField("source")
    private String source;
    @JsonField("doc_name")
    private String doctorName;
    /**
     * The key diagnosis is paired with firstDiagnosi, and doc_face below is paired with avatarUrl,
     * so a search by key must look up these Java names.
     */
    @JsonField("diagnosis")
    private String firstDiagnosi;
    @JsonField("user_id")
    private String userId;
    @JsonField("doc_face")
    private String avatarUrl;


    public String getInquiryId() {
        return inquiryId;
    }

    public void setInquiryId(String inquiryId) {
        this.inquiryId = inquiryId;
    }

    public int getDocId() {
        return docId;
    }

    public void setDocId(int docId) {
        this.docId = docId;
    }

    public String getBelong() {
        return belong;
    }

    public void setBelong(String belong) {
        this.belong = belong;
    }

    public String getMedicalHistory() {
        return medicalHistory;
    }

    public void setMedicalHistory(String medicalHistory) {
        this.medicalHistory = medicalHistory;
    }

    public String getDiseaseDesc() {
        return diseaseDesc;
    }

    public void setDiseaseDesc(String diseaseDesc) {
        this.diseaseDesc = diseaseDesc;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getFirstDiagnosi() {
        return firstDiagnosi;
    }

    public void setFirstDiagnosi(String firstDiagnosi) {
        this.firstDiagnosi = firstDiagnosi;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public long getBeginDt() {
        return beginDt;
    }

    public void setBeginDt(long beginDt) {
        this.beginDt = beginDt;
    }

    public long getEndDt() {
        return endDt;
    }

    public void setEndDt(long endDt) {
        this.endDt = endDt;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
