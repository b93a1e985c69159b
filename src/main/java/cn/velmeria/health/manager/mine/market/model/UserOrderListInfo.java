package cn.velmeria.health.manager.mine.market.model;

import cn.velmeria.health.util.json.JsonField;

import java.util.List;

/**
 * One page of the user's orders, newest first.
 */
public class UserOrderListInfo {
    @JsonField("list")
    private List<UserOrderInfo> userOrderInfoList;

    public List<UserOrderInfo> getUserOrderInfoList() {
        return userOrderInfoList;
    }
}
