package cn.velmeria.health.manager.mine.market.model;

import cn.velmeria.health.util.json.JsonField;

import java.util.List;

/**
 * One page of a goods category: the category, its total number of goods and the goods of the
 * page.
 */
public class HealthMarketGoodsListInfo {
    @JsonField("type_id")
    private int typeId;
    @JsonField("type_name")
    private String typeName;
    @JsonField("total")
    private int total;
    @JsonField("list")
    private List<SimpleGoodsInfo> simpleGoodsInfoList;

    public int getTypeId() {
        return typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public int getTotal() {
        return total;
    }

    public List<SimpleGoodsInfo> getSimpleGoodsInfoList() {
        return simpleGoodsInfoList;
    }
}
