/*
 * Builds the request that cancels one order by its id, sending the id with an empty reason. A
 * successful reply is turned into its message text.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.hwp.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelOrder extends BaseHwpRequester<String> {
    private String orderId;
    public CancelOrder( OnResultListener<String> listener, String orderId) {
        super(listener);
        this.orderId = orderId;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/order/cancel";
    }

    @Override
    public String onDumpData(JSONObject jsonObject) throws JSONException {
        JSONObject info = jsonObject.getJSONObject("info");
        int responseCode = info.getInt("responseCode");
        if (responseCode != 0) {
            throw new JSONException("取消订单，responseCode != 0");
        }
        return info.getString("message");
    }

    @Override
    public int getOptType() {
        return 3008;
    }

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("orderId", orderId);
        // The reason is always sent as an empty string.
        jsonObject.put("reason", "");
        return jsonObject;
    }
}
