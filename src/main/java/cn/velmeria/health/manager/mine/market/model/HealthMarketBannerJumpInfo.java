package cn.velmeria.health.manager.mine.market.model;

import cn.velmeria.health.util.json.JsonField;

/**
 * Where a market banner leads, parsed from the banner's extend info: type 1 a web page (value is
 * the address), 2 a goods category (value is the type id), 3 a goods detail (value is the goods
 * id).
 */
public class HealthMarketBannerJumpInfo {
    @JsonField("type")
    private int type;
    @JsonField("value")
    private String value;

    public int getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
