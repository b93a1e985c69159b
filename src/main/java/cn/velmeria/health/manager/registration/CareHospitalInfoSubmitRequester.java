/*
 * Sends a child's order as one request. The order's fields, the card state and the extra message
 * go into the body. The server's root object reaches the wrapping listener, which reads "msg" and,
 * on code 0, parses "info" into a GZOrderDetail before calling the caller's callback.
 */
package cn.velmeria.health.manager.registration;

import cn.velmeria.health.entity.registration.CareHospitalOrderInfo;
import cn.velmeria.health.entity.registration.GZOrderDetail;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;
import cn.velmeria.hwp.task.BaseHwpRequester;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

/**
 * 儿童预约下单（就诊人无身份证，以监护人为代理人）：成功返回新订单详情（info），失败带服务器提示（msg）。
 */
public class CareHospitalInfoSubmitRequester extends BaseHwpRequester<JSONObject> {

    public interface OnResultCallback {
        /** result 0 成功（gzOrderDetail 为新订单），否则 errorMsg 为服务器提示 */
        void onCallBack(int result, String errorMsg, GZOrderDetail gzOrderDetail);
    }

    private final CareHospitalOrderInfo orderInfo;
    private final int carteVitalState;
    private final String extendMsg;

    /**
     * The callback is used in every result, so it must not be null.
     */
    public CareHospitalInfoSubmitRequester(CareHospitalOrderInfo orderInfo, int carteVitalState, String extendMsg, final OnResultCallback callback) {
        super(new OnResultListener<JSONObject>() {
            @Override
            public void onResult(int code, JSONObject json) {
                // The message is read even on success, and it is "" when no answer object came.
                String msg = json == null ? "" : json.optString("msg");
                GZOrderDetail detail = null;
                if (code == 0) {
                    // The detail is parsed only on code 0; on any other code the callback gets
                    // null.
                    detail = JsonHelper.toObject(json.optJSONObject("info"), GZOrderDetail.class);
                }
                callback.onCallBack(code, msg, detail);
            }
        });
        this.orderInfo = orderInfo;
        this.carteVitalState = carteVitalState;
        this.extendMsg = extendMsg;
    }

    @Override
    public String getUrlSuffix() {
        return "registration/gz/order/create_child";
    }

    @Override
    public JSONObject onDumpData(JSONObject json) throws JSONException {
        // This only checks that "info" is present and is an object, since getJSONObject throws
        // JSONException otherwise. The root is still returned whole for the listener to parse.
        json.getJSONObject("info");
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

    @Override
    public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
        JSONObject info = JsonHelper.toJSONObject(orderInfo);
        for (Iterator<String> keys = info.keys(); keys.hasNext(); ) {
            String key = keys.next();
            // The order's fields go in first, so the two keys put below replace any field of the
            // same name.
            jsonObject.put(key, info.get(key));
        }
        jsonObject.put("carte_vital_state", carteVitalState);
        // A null extendMsg leaves "extend_msg" out of the body, since JSONObject.put with a null
        // value removes the name.
        jsonObject.put("extend_msg", extendMsg);
        return jsonObject;
    }
}
