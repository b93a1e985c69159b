package cn.velmeria.health.manager.mine.market.model;

import cn.velmeria.health.util.json.JsonField;

/**
 * The goods fields a market list shows; the keys are those of GoodsDetail.
 */
public class SimpleGoodsInfo {
    @JsonField("goods_id")
    private int goodsId;
    @JsonField("goods_name")
    private String goodsName;
    @JsonField("goods_pic")
    private String goodsPic;
    @JsonField("buy_type")
    @GoodAnnotation.BuyType
    private int buyType;
    @JsonField("integral")
    private int integral;
    @JsonField("goods_price")
    private double goodsPrice;
    @JsonField("current_price")
    private double currentPrice;

    public int getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsPic() {
        return goodsPic;
    }

    @GoodAnnotation.BuyType
    public int getBuyType() {
        return buyType;
    }

    public int getIntegral() {
        return integral;
    }

    public double getGoodsPrice() {
        return goodsPrice;
    }

    public double getCurrentPrice() {
        return currentPrice;
    }
}
