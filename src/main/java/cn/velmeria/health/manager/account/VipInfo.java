/*
 * Holds a membership record of a type code and an end value read from the JSON keys "vip_type" and
 * "end_date", with value equality, hashing and copying; setters are package-private, so only code
 * in this package changes a record.
 */
package cn.velmeria.health.manager.account;

import cn.velmeria.health.util.json.JsonField;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * vip信息
 */
public class VipInfo implements Serializable, Cloneable {
    public static final int VIP_TYPE_HEALTH = 0;
    public static final int VIP_TYPE_IVR = 1;
    /**
     * Used as the field default, so a record with no "vip_type" value reads as none.
     */
    public static final int VIP_TYPE_NONE = 2;

    @JsonField("vip_type")
    private int vipType = VIP_TYPE_NONE;

    @JsonField("end_date")
    private long endDate = 0;

    public VipInfo() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Comparing exact classes means a subclass instance never equals a VipInfo.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VipInfo vipInfo = (VipInfo) o;
        if (vipType != vipInfo.vipType) {
            return false;
        }
        return endDate == vipInfo.endDate;
    }

    @Override
    public VipInfo clone() {
        VipInfo clone = null;
        try {
            // Both fields are primitives, so this shallow copy shares no state with the original.
            clone = (VipInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            ThrowableExtension.printStackTrace(e);
            // On failure the result holds the defaults, not the original's values.
            clone = new VipInfo();
        }
        return clone;
    }

    @Override
    public int hashCode() {
        int result = vipType;
        // Folds the 64-bit endDate into an int by XORing its halves, e.g. endDate 2^32+1 gives 1
        // XOR 1 = 0, then 31 * vipType + 0.
        result = 31 * result + (int) (endDate ^ (endDate >>> 32));
        return result;
    }

    @VipTypeMode
    public int getVipType() {
        return vipType;
    }

    void setVipType(@VipTypeMode int vipType) {
        this.vipType = vipType;
    }

    @Override
    public String toString() {
        return "VipInfo{" +
                "vipType=" + vipType +
                ", endDate=" + endDate +
                '}';
    }

    public long getEndDate() {
        return endDate;
    }

    void setEndDate(long endDate) {
        this.endDate = endDate;
    }

    /**
     * CLASS retention keeps this marker in class files but not for reflection at run time.
     */
    @Retention(RetentionPolicy.CLASS)
    public @interface VipTypeMode {

    }
}
