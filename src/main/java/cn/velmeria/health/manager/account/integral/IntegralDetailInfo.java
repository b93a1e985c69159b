/*
 * Holds one entry of the points history: whether points were added or removed, a reason code, a
 * time value, the point amount and a text description. IntegralOperator fills these from the
 * detail reply but does not set the type, so the entries it builds keep the default TYPE_ADD;
 * toString leaves out the description.
 */
package cn.velmeria.health.manager.account.integral;

import android.support.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class IntegralDetailInfo {
    public static final int TYPE_ADD = 0;  // 增加
    public static final int TYPE_REMOVE = 1;

    /**
     * TypeMode is checked only by lint at compile time, and setType takes a plain int, so values
     * outside the two constants are accepted at runtime.
     */
    @TypeMode
    private int type = TYPE_ADD;
    private int reason;      // 原因
    private long dt;        // 获得时间
    private int integral; // 积分
    private String describe;  // 积分变动原因描述

    @Override
    public String toString() {
        return "IntegralDetailInfo{" +
                "type=" + type +
                ", reason=" + reason +
                ", dt=" + dt +
                ", integral=" + integral +
                '}';
    }

    @TypeMode
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReason() {
        return reason;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }


    public long getDt() {
        return dt;
    }

    public void setDt(long dt) {
        this.dt = dt;
    }

    public int getIntegral() {
        return integral;
    }

    public void setIntegral(int integral) {
        this.integral = integral;
    }

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    /**
     * Source-retention marker that limits annotated ints to TYPE_ADD or TYPE_REMOVE for lint; it
     * has no runtime effect.
     */
    @IntDef(value = {TYPE_ADD, TYPE_REMOVE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface TypeMode {}
}
