package cn.velmeria.health.manager.inquiryref.model;

import cn.velmeria.health.util.json.JsonField;

import java.util.List;

/**
 * The choices of the hot departments page: the departments a user may pick and the ways the
 * doctor list may be sorted, each an id with its name.
 */
public class HotDepartmentRuleInfo implements java.io.Serializable {

    @JsonField("dept_list")
    private List<ItemInfo> deptInfos;
    @JsonField("sort_list")
    private List<ItemInfo> sortRules;

    public List<ItemInfo> getDeptInfos() {
        return deptInfos;
    }

    public void setDeptInfos(List<ItemInfo> deptInfos) {
        this.deptInfos = deptInfos;
    }

    public List<ItemInfo> getSortRules() {
        return sortRules;
    }

    /** One choice: a department or a sort rule. */
    public static class ItemInfo implements java.io.Serializable {
        @JsonField("id")
        private int id;
        @JsonField("name")
        private String name;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
