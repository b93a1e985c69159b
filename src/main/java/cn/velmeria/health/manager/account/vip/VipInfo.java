package cn.velmeria.health.manager.account.vip;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's VIP membership: its name, when it ends (seconds since 1970) and the privileges
 * (items) it carries, each with its own allowance. A user whose membership has ended, or who
 * never had one, is no VIP.
 */
public class VipInfo implements Serializable {
    private String vipName = "";
    private long endTime;
    private List<VipItemInfo> items = new ArrayList<>();

    /** True while the membership has not ended. */
    public boolean isVip() {
        return endTime * 1000L > System.currentTimeMillis();
    }

    public String getVipName() {
        return vipName;
    }

    public void setVipName(String vipName) {
        this.vipName = vipName;
    }

    /** The end of the membership in seconds. */
    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    /** The privilege with the given item id (for example 111 video inquiry, 301 image inquiry), or null. */
    public VipItemInfo getItemInfo(int itemId) {
        for (VipItemInfo item : items) {
            if (item.getItemId() == itemId) {
                return item;
            }
        }
        return null;
    }

    public void setItems(List<VipItemInfo> items) {
        this.items = items;
    }
}
