package cn.velmeria.health.entity.doctor;

import cn.velmeria.health.util.json.JsonField;
import java.io.Serializable;

/**
 * A department of a hospital that a doctor works in; filled by JsonHelper.
 */
public class DoctorDepartmentInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    @JsonField("department_id")
    private String departmentId = "";
    @JsonField("department_name")
    private String departmentName = "";

    public String getDepartmentId() {
        return departmentId;
    }

    public String getDepartmentName() {
        return departmentName;
    }
}
