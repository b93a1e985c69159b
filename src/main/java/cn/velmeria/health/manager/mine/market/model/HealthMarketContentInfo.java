package cn.velmeria.health.manager.mine.market.model;

import cn.velmeria.health.util.json.JsonField;

import java.util.List;

/**
 * One goods category of the market home: its type, name, how many goods it holds in all, and the
 * goods shown. The market screen also uses it for one row of at most two of those goods.
 */
public class HealthMarketContentInfo {
    @JsonField("type_id")
    private int typeId;
    @JsonField("type_name")
    private String typeName;
    @JsonField("total")
    private int total;
    @JsonField("goods_list")
    private List<SimpleGoodsInfo> simpleGoodsInfoList;

    public HealthMarketContentInfo() {
    }

    public int getTypeId() {
        return typeId;
    }

    public void setTypeId(int typeId) {
        this.typeId = typeId;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public List<SimpleGoodsInfo> getSimpleGoodsInfoList() {
        return simpleGoodsInfoList;
    }

    public void setSimpleGoodsInfoList(List<SimpleGoodsInfo> simpleGoodsInfoList) {
        this.simpleGoodsInfoList = simpleGoodsInfoList;
    }
}
