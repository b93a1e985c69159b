/*
 * Loads one order's details. The order id from the constructor is sent as order_id, and the
 * response's "info" object is mapped to a UserOrderInfo.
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
 * 我的订单详情
 */

public class MyOrderDetailRequester extends BaseHwpRequester<UserOrderInfo> {
    private String orderId;

    public MyOrderDetailRequester(String orderId, OnResultListener<UserOrderInfo> listener) {
        super(listener);
        this.orderId = orderId;
    }

    @Override
    public UserOrderInfo onDumpData(JSONObject response) throws JSONException {
        // This parses the same way OrderOperateRequester does, giving the same model. If "info" is
        // missing, getJSONObject throws JSONException.
        return JsonHelper.toObject(response.getJSONObject("info"), UserOrderInfo.class);
    }

    @Override
    public int getOptType() {
        return 8009;
    }

    @Override
    public String getUrlSuffix() {
        return "mall/user/order_info";
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("order_id", orderId);
        return json;
    }
}
