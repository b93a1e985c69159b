/*
 * Holds an advertisement's jump target as two ints: appType, read from "app_type", and content,
 * read from "content". appType should be one of the TYPE_JUMP_* codes, and the caller reads
 * content according to that type.
 */
package cn.velmeria.health.manager.advertisement;

import android.support.annotation.IntDef;

import cn.velmeria.health.util.json.JsonField;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class AdvertisementJumpInfo {

    public static final int TYPE_JUMP_EMPTY = 0;
    public static final int TYPE_JUMP_VIDEO = 101;
    public static final int TYPE_JUMP_INFORMATION = 201;
    public static final int TYPE_JUMP_INQUIRY = 301;
    public static final int TYPE_JUMP_MARKET_HOME = 801;
    public static final int TYPE_JUMP_MARKET_GOODS_LIST = 802;
    public static final int TYPE_JUMP_MARKET_GOODS_DETAIL = 803;
    /**
     * SOURCE retention keeps JumpType out of the compiled class. It only lets lint flag unlisted
     * values, so any int still passes through setAppType and getAppType unchanged at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_JUMP_EMPTY, TYPE_JUMP_VIDEO, TYPE_JUMP_INFORMATION, TYPE_JUMP_INQUIRY, TYPE_JUMP_MARKET_HOME, TYPE_JUMP_MARKET_GOODS_LIST, TYPE_JUMP_MARKET_GOODS_DETAIL})
    public @interface JumpType {}

    /**
     * 目标页面类型
     */
    @JumpType
    @JsonField("app_type")
    private int appType = TYPE_JUMP_EMPTY;
    /**
     * 页面跳转内容
     */
    @JsonField("content")
    private int content;

    /**
     * appType starts at TYPE_JUMP_EMPTY, so an instance that has not been assigned a type reports
     * 0.
     */
    @JumpType
    public int getAppType() {
        return appType;
    }

    public void setAppType(@JumpType int appType) {
        this.appType = appType;
    }

    public int getContent() {
        return content;
    }

    public void setContent(int content) {
        this.content = content;
    }

    @Override
    public String toString() {
        return "AdvertisementJumpInfo{" +
                "appType=" + appType +
                ", content=" + content +
                '}';
    }
}
