package cn.velmeria.health.manager.account.vip;

import java.io.Serializable;

/**
 * One privilege of a VIP membership: how often it may be used (availability, a number as text;
 * empty means without limit), how often it has been used, and up to which doctor star level it
 * applies.
 */
public class VipItemInfo implements Serializable {
    private int itemId;
    private String availability = "";
    private int used;
    private int docStarLimit;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getAvailability() {
        return availability;
    }

    public void setAvailability(String availability) {
        this.availability = availability;
    }

    public int getUsed() {
        return used;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public int getDocStarLimit() {
        return docStarLimit;
    }

    public void setDocStarLimit(int docStarLimit) {
        this.docStarLimit = docStarLimit;
    }
}
