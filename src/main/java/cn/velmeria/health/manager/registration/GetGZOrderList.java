/*
 * Fetches a page of registration orders and also returns a provincial-platform address.
 * onGetJsonObject sends insert_dt and page_size, and onDumpData builds a ListData from total and
 * the mapped list, with province_url attached as the string extra provinceUrl.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.entity.registration.GZOrderList;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约挂号订单列表：从 insertDt（上一页最后一条的下单时间，0 为第一页）往后取 pageSize 条。
 * 结果另带省平台预约记录地址（provinceUrl，可为空）。
 */
public class GetGZOrderList extends BaseHwpRequester<ListData<GZOrderList>> {
    private final long insertDt;
    private final int pageSize;

    public GetGZOrderList(OnResultListener<ListData<GZOrderList>> listener, long insertDt, int pageSize) {
        super(listener);
        this.insertDt = insertDt;
        this.pageSize = pageSize;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/gz/order/list";
    }

    @Override
    public ListData<GZOrderList> onDumpData(JSONObject json) throws JSONException {
        // total is read with getInt, so, unlike optInt, a missing or non-numeric total throws
        // JSONException and fails the whole parse. list is required in the same way.
        ListData<GZOrderList> data = new ListData<>(json.getInt("total"),
                JsonHelper.toList(json.getJSONArray("list"), GZOrderList.class));
        // optString gives an empty string when province_url is absent, so callers should test
        // provinceUrl for emptiness rather than for null.
        data.putStringExtra("provinceUrl", json.optString("province_url"));
        return data;
    }

    @Override
    public int getOptType() {
        return 0;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        // insertDt is sent as a number. 0 asks for the first page.
        jsonObject.put("insert_dt", insertDt);
        jsonObject.put("page_size", pageSize);
        return jsonObject;
    }
}
