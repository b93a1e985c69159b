/*
 * Loads one order's detail by its id, sending orderId and reading the order object nested inside
 * info in the reply.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.registration.OrderDetail;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GetOrderDetail extends BaseHwpRequester<OrderDetail> {
    private String orderId;

    public GetOrderDetail(String orderId,OnResultListener<OrderDetail> listener) {
        super(listener);
        this.orderId=orderId;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/order/detail";
    }

    @Override
    public OrderDetail onDumpData(JSONObject jsonObject) throws JSONException {
        // Reassigns the parameter to the info object, so the next line reads info.order. A missing
        // object at either level throws a JSONException.
        jsonObject=jsonObject.getJSONObject("info");
        return JsonHelper.toObject(jsonObject.getJSONObject("order"),OrderDetail.class);
    }

    @Override
    public int getOptType() {
        return 3010;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("orderId",orderId);
        return jsonObject;
    }
}
