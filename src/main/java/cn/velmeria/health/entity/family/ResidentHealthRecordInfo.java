package cn.velmeria.health.entity.family;

import cn.velmeria.health.util.json.JsonField;

/**
 * Which sections of a member's resident health archive exist (1 yes, 0 no: basic information,
 * examinations, chronic disease follow-ups), the organisation keeping it, and the member's
 * authorisation state for reading it.
 */
public class ResidentHealthRecordInfo {
    @JsonField("is_archive")
    private int isArchive;
    @JsonField("is_exam")
    private int isExam;
    @JsonField("is_chronic")
    private int isChronic;
    @JsonField("org_name")
    private String orgName;
    @JsonField("is_auth")
    private String isAuth;

    public int getIsArchive() {
        return isArchive;
    }

    public int getIsExam() {
        return isExam;
    }

    public int getIsChronic() {
        return isChronic;
    }

    public String getOrgName() {
        return orgName;
    }

    public String getIsAuth() {
        return isAuth;
    }

    public void setIsAuth(String isAuth) {
        this.isAuth = isAuth;
    }
}
