package cn.velmeria.health.entity;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;

/**
 * One check (examination item) of a check record: what is checked, where, why and when.
 * The check date is "yyyy-MM-dd" followed by the half day, e.g. "2026-12-20上午".
 */
public class CheckProject implements Serializable {
    @JsonField("check_name")
    private String checkName;
    @JsonField("check_position")
    private String checkPosition;
    @JsonField("check_purpose")
    private String checkPurpose;
    @JsonField("check_dt")
    private String checkDt;

    public String getCheckName() {
        return checkName;
    }

    public String getCheckPosition() {
        return checkPosition;
    }

    public String getCheckPurpose() {
        return checkPurpose;
    }

    public String getCheckDt() {
        return checkDt;
    }

}
