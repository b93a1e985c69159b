/*
 * Builds a create-order request from an OrderInfo plus a carte-vital state and an extend message,
 * and turns the server's answer into a three-value callback. The constructor wraps the caller's
 * OnResultCallback in an OnResultListener, so whatever code and JSON the base requester reports
 * become a code, a message and an order id. The success and error dumps both pass the JSON through
 * unchanged, so that one adapter can read msg and order_id in either case.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.registration.OrderInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 现场号源下单（旧接口）：班表、就诊人、就诊卡，成功返回挂号订单号。
 */
public class DoOrder extends BaseHwpRequester<JSONObject> {

    public interface OnResultCallback {
        /** result 0 成功（regOrderId 为订单号），否则 errorMsg 为服务器提示 */
        void onCallBack(int result, String errorMsg, String regOrderId);
    }

    private final OrderInfo orderInfo;
    private final int carteVitalState;
    private final String extendMsg;

    /**
     * callback is called with no null check and must not be null. The adapter reads both keys with
     * optString, so a missing key gives an empty string, and a null json gives two empty strings.
     * For example, a failure body holding only msg reaches the callback as (code, msg, "").
     */
    public DoOrder(OrderInfo orderInfo, int carteVitalState, String extendMsg, final OnResultCallback callback) {
        super(new OnResultListener<JSONObject>() {
            @Override
            public void onResult(int code, JSONObject json) {
                String msg = json == null ? "" : json.optString("msg");
                String orderId = json == null ? "" : json.optString("order_id");
                callback.onCallBack(code, msg, orderId);
            }
        });
        this.orderInfo = orderInfo;
        this.carteVitalState = carteVitalState;
        this.extendMsg = extendMsg;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/order/create";
    }

    @Override
    public JSONObject onDumpData(JSONObject json) throws JSONException {
        return json;
    }

    @Override
    public JSONObject onDumpErrorData(JSONObject json) throws JSONException {
        return json;
    }

    @Override
    public int getOptType() {
        return 0;
    }

    /**
     * orderInfo is read here, not in the constructor, so the body carries its fields as they are
     * when this method runs, and orderInfo must not be null by then. A null value (say, a null
     * extendMsg) leaves its key out of the body, because org.json's put with a null value removes
     * the key.
     */
    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        jsonObject.put("scid", orderInfo.scid);
        jsonObject.put("patient_name", orderInfo.patientName);
        jsonObject.put("certificate_type", orderInfo.certificateType);
        jsonObject.put("certificate_no", orderInfo.certificateNo);
        jsonObject.put("phone", orderInfo.phone);
        jsonObject.put("sex", orderInfo.sex);
        jsonObject.put("birthday", orderInfo.birthday);
        jsonObject.put("widget_id", orderInfo.widgetId);
        jsonObject.put("widget_value", orderInfo.widgetValue);
        jsonObject.put("patient_id", orderInfo.patientId);
        jsonObject.put("carte_vital_state", carteVitalState);
        jsonObject.put("extend_msg", extendMsg);
        return jsonObject;
    }
}
