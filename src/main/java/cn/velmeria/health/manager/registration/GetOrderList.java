/*
 * Fetches a page of orders keyed by a timestamp rather than a page number, with the page size
 * fixed at 10. It returns the total count along with the parsed list.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.ListData;
import cn.velmeria.health.entity.registration.OrderList;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderList extends BaseHwpRequester<ListData<OrderList>>{
    private long  timeStamp;
    public GetOrderList(OnResultListener<ListData<OrderList>> listener,long timeStamp) {
        super(listener);
        this.timeStamp =timeStamp;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/order/list";
    }

    @Override
    public ListData<OrderList> onDumpData(JSONObject jsonObject) throws JSONException {
        // Unlike GetInquiryInfoList, total is read with getInt, so a missing or non-numeric total
        // throws a JSONException.
        int total=jsonObject.getInt("total");
        List<OrderList> list=JsonHelper.toList(jsonObject.getJSONArray("list"),OrderList.class);

        return new ListData<>(total,list);
    }

    @Override
    public int getOptType() {
        return 3009;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        // The size is fixed, so reaching further orders depends on the caller passing a different
        // timeStamp.
        jsonObject.put("timeStamp",timeStamp);
        jsonObject.put("pageSize",10);
        return jsonObject;
    }
}
