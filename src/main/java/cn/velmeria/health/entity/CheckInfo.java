package cn.velmeria.health.entity;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;

/**
 * A check or test report found by its number at a hospital: type 1 a test report (the
 * inspect info), type 2 a check report (the check record info). The hospital and the number are
 * stamped on it by the search screen.
 */
public class CheckInfo implements Serializable {
    @JsonField("type")
    private int type;
    @JsonField("check_no")
    private String checkNo;
    @JsonField("hospital_id")
    private String hospitalId;
    @JsonField("check_record_info")
    private CheckRecordInfoNew checkRecordInfo;
    @JsonField("inspect_info")
    private InspectInfo inspectInfo;

    public int getType() {
        return type;
    }

    public String getCheckNo() {
        return checkNo;
    }

    public void setCheckNo(String checkNo) {
        this.checkNo = checkNo;
    }

    public void setHospitalId(String hospitalId) {
        this.hospitalId = hospitalId;
    }

    public CheckRecordInfoNew getCheckRecordInfo() {
        return checkRecordInfo;
    }

    public InspectInfo getInspectInfo() {
        return inspectInfo;
    }

}
