/*
 * Sends an action on one order to mall/order/opera. The order id and the action type string go
 * into the request JSON. The order returned under "info" is parsed into a UserOrderInfo, the same
 * model MyOrderDetailRequester yields.
 */
package cn.velmeria.health.manager.mine.market.requester;

import android.support.annotation.NonNull;

import cn.velmeria.health.manager.mine.market.model.UserOrderInfo;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单操作
 */

public class OrderOperateRequester extends BaseHwpRequester<UserOrderInfo> {
    private String orderId;
    private String actionType;

    /**
     * actionType is a free-form string passed through unchecked; this class defines no set of
     * allowed values for it.
     */
    public OrderOperateRequester(String orderId, String actionType, OnResultListener<UserOrderInfo> listener) {
        super(listener);
        this.orderId = orderId;
        this.actionType = actionType;
    }

    @Override
    public UserOrderInfo onDumpData(JSONObject response) throws JSONException {
        return JsonHelper.toObject(response.getJSONObject("info"), UserOrderInfo.class);
    }

    @Override
    public int getOptType() {
        return 8011;
    }

    @Override
    public String getUrlSuffix() {
        return "mall/order/opera";
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("order_id", orderId);
        json.put("action_type", actionType);
        return json;
    }
}
