/*
 * A serializable bean for one start-up advert. Setters fill it and getters feed the display. Only
 * isAvailable reads the validity window, whose start and end have setters but no getters.
 */
package cn.velmeria.health.manager.advertisement;

import java.io.Serializable;

/**
 * The start-up advertisement: what the advert list of the information server gives
 * (HWPAdvertManager), with the display details from the advert's param JSON, and whether its
 * image is already on the device.
 */
public class AdvertisementInfo implements Serializable {
    /**
     * A fixed serialVersionUID lets stored instances deserialize after the class changes, as long
     * as the field types stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private int id;
    /** 广告描述，用作浏览页标题 */
    private String description;
    /** 跳转类型 */
    private int jumpType;
    /** 跳转内容（网址或内容id） */
    private String jumpContent;
    /** 跳转的应用栏目 */
    private String appColumn;
    /** 广告图片地址 */
    private String adImgUrl;
    /** 停留显示时间（秒） */
    private int displayTime;
    /** 1：可跳过 */
    private int canSkip;
    /** 有效期开始、结束（毫秒） */
    private long startTime;
    /**
     * Both bounds start at 0, so an advert whose times are never set has a window ending at 0 and
     * is never available.
     */
    private long endTime;
    /** 0：所有客户端 */
    private int clientMode;
    /** 图片是否已下载到本地 */
    private boolean downloaded;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getJumpType() {
        return jumpType;
    }

    public void setJumpType(int jumpType) {
        this.jumpType = jumpType;
    }

    public String getJumpContent() {
        return jumpContent;
    }

    public void setJumpContent(String jumpContent) {
        this.jumpContent = jumpContent;
    }

    public String getAppColumn() {
        return appColumn;
    }

    public void setAppColumn(String appColumn) {
        this.appColumn = appColumn;
    }

    public String getAdImgUrl() {
        return adImgUrl;
    }

    public void setAdImgUrl(String adImgUrl) {
        this.adImgUrl = adImgUrl;
    }

    public int getDisplayTime() {
        return displayTime;
    }

    public void setDisplayTime(int displayTime) {
        this.displayTime = displayTime;
    }

    public int getCanSkip() {
        return canSkip;
    }

    public void setCanSkip(int canSkip) {
        this.canSkip = canSkip;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getClientMode() {
        return clientMode;
    }

    public void setClientMode(int clientMode) {
        this.clientMode = clientMode;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    /**
     * Only a flag: setting it does not check that the image file exists.
     */
    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * 是否在有效期内
     */
    public boolean isAvailable() {
        // Both ends are inclusive and compared with wall-clock milliseconds, so changing the
        // device clock changes the answer.
        long now = System.currentTimeMillis();
        return now >= startTime && now <= endTime;
    }
}
