/*
 * Builds the refund request for one registration order: the order id goes into the request JSON,
 * and a code-0 reply's "message" string is handed to the listener.
 */
package cn.velmeria.health.manager.registration;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.BaseHwpRequester;
import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class DoRegistrationRefund extends BaseHwpRequester<String> {

    private String orderId;

    public DoRegistrationRefund(OnResultListener<String> listener, String orderId) {
        super(listener);
        this.orderId = orderId;
    }

    @Override
    public String onDumpData(JSONObject jsonObject) throws JSONException {
        // A reply without "message" makes getString throw, which the base class reports to the
        // listener as result -1 with null data.
        return jsonObject.getString("message");
    }

    @NonNull
    @Override
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("orderId", orderId);

        return json;
    }

    @Override
    public int getOptType() {
        return 3032;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/v2/order/refund";
    }
}
