/*
 * Holds one optional check offered during booking, read-only after parsing: its id, name, ordering
 * and executing departments, and its cost.
 */
package cn.velmeria.health.entity.registration;

import cn.velmeria.health.util.json.JsonField;

/**
 * 挂号时可加选的检查项目（增值服务）。
 */
public class CheckItemInfo {
    @JsonField("check_id")
    private String checkId = "";
    @JsonField("check_name")
    private String checkName = "";
    @JsonField("dept_id")
    private String deptId = "";
    /** 执行科室 */
    @JsonField("impl_dept_id")
    private String implDeptId = "";
    /**
     * A float here, while the order requests carry fees as text, so a caller converts between the
     * two.
     */
    @JsonField("cost")
    private float cost;

    public String getCheckId() {
        return checkId;
    }

    public String getCheckName() {
        return checkName;
    }

    public String getDeptId() {
        return deptId;
    }

    public String getImplDeptId() {
        return implDeptId;
    }

    public float getCost() {
        return cost;
    }
}
