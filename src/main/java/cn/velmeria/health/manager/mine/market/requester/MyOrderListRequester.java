/*
 * Requests a page of orders by sending currentPage and pageSize. No user or order id is added
 * here. The whole response is mapped to UserOrderListInfo rather than a nested "info" object.
 */
package cn.velmeria.health.manager.mine.market.requester;

import android.support.annotation.NonNull;

import cn.velmeria.health.manager.mine.market.model.UserOrderListInfo;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单列表
 */

public class MyOrderListRequester extends BaseHwpRequester<UserOrderListInfo> {
    private int currentPage;
    private int pageSize;

    /**
     * Page number and size are stored as given and sent unchanged, with no range check, so the
     * caller decides the numbering base.
     */
    public MyOrderListRequester(int currentPage, int pageSize, OnResultListener<UserOrderListInfo> listener) {
        super(listener);
        this.currentPage = currentPage;
        this.pageSize = pageSize;
    }

    @Override
    public UserOrderListInfo onDumpData(JSONObject response) throws JSONException {
        return JsonHelper.toObject(response, UserOrderListInfo.class);
    }

    @Override
    public int getOptType() {
        return 8008;
    }

    @Override
    public String getUrlSuffix() {
        return "mall/user/order_list";
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("currentPage", currentPage);
        json.put("pageSize", pageSize);
        return json;
    }
}
