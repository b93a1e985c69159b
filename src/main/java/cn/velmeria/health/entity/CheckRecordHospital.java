package cn.velmeria.health.entity;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;

/**
 * A hospital whose check and test reports can be searched, with the report types it offers
 * as one comma-separated string.
 */
public class CheckRecordHospital implements Serializable {
    @JsonField("id")
    private String id;
    @JsonField("name")
    private String name;
    @JsonField("check_type_string")
    private String checkTypeString;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCheckTypeString() {
        return checkTypeString;
    }

}
