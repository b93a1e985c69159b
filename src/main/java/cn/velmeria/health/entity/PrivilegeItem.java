/*
 * Holds one membership privilege entry: its type, name, description text and remaining time text.
 */
package cn.velmeria.health.entity;

/**
 * 会员特权条目：类型、名称、说明与剩余时间文字
 */
public class PrivilegeItem {
    private int type;
    /**
     * This class has no setter for the name or for the privilege text, and both start as null.
     */
    private String name;
    private String privilegeText;
    private String time;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public String getPrivilegeText() {
        return privilegeText;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
