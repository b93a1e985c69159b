package cn.velmeria.health.manager.mine.market.model;

import cn.velmeria.health.util.json.JsonField;

/**
 * One banner of the health market. extendInfo holds JSON text naming where a tap leads (see
 * HealthMarketBannerJumpInfo); it may be empty, and then the banner does nothing.
 */
public class HealthMarketBannerInfo {
    @JsonField("adv_id")
    private int advId;
    @JsonField("link_addr")
    private String linkAddr;
    @JsonField("extend_info")
    private String extendInfo;

    public int getAdvId() {
        return advId;
    }

    /**
     * The banner picture's address.
     */
    public String getLinkAddr() {
        return linkAddr;
    }

    public String getExtendInfo() {
        return extendInfo;
    }
}
