package cn.velmeria.health.entity.family;

import cn.velmeria.health.util.json.JsonField;

/**
 * A family relation a member can have to the user (self, father, mother, child...): its id and
 * name as the server lists them.
 */
public class RelationInfo {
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
