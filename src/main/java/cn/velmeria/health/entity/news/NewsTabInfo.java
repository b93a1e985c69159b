package cn.velmeria.health.entity.news;

import cn.velmeria.health.util.json.JsonField;

import java.io.Serializable;

/**
 * One news tab (column) from the information server: its column id, name, type (1 articles, any
 * other value videos) and whether it is marked hot (1).
 */
public class NewsTabInfo implements Serializable {
    @JsonField("column_id")
    private int columnId;

    @JsonField("column_name")
    private String columnName;

    @JsonField("type")
    private int type;

    @JsonField("hot")
    private int hot;

    public int getColumnId() {
        return columnId;
    }

    public String getColumnName() {
        return columnName;
    }

    public int getType() {
        return type;
    }

    public int getHot() {
        return hot;
    }
}
