/*
 * Holds a hospital a doctor works in, with that doctor's departments there, filled from JSON by
 * JsonHelper through the JsonField keys. Its accessors are read-only, so the data comes only from
 * the server.
 */
package cn.velmeria.health.entity.doctor;

import cn.velmeria.health.util.json.JsonField;
import java.io.Serializable;
import java.util.List;

/**
 * The hospital a doctor works in, with the doctor's departments there; filled by JsonHelper.
 */
public class DoctorHospitalInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonField("hospital_id")
    private String hospitalId = "";
    @JsonField("hospital_name")
    private String hospitalName = "";
    /**
     * The department list has no default, unlike the string fields, so it is null unless
     * JsonHelper fills it. Callers should check for null before iterating.
     */
    @JsonField("department_infos")
    private List<DoctorDepartmentInfo> departmentInfos;

    public String getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public List<DoctorDepartmentInfo> getDepartmentInfos() {
        return departmentInfos;
    }
}
