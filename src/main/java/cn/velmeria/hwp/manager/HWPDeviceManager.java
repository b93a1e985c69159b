/*
 * Wraps four device requests as anonymous HWPRequestTask subclasses sent to the main server URL:
 * listing supported devices, binding or unbinding a GSM device, finding who is bound to a serial
 * number, and listing a user's bound devices. Each task hands back the raw response JSON, or null
 * on failure, without checking codes. Only the supported-devices call uses HWPCallback. The other
 * three use HWPCallbackEx and also pass back the task id, so a single callback can tell several
 * device requests apart.
 */
package cn.velmeria.hwp.manager;

import android.support.annotation.NonNull;

import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.hwp.util.HWPCallback;
import cn.velmeria.hwp.util.HWPCallbackEx;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备管理
 */
public class HWPDeviceManager {

    /**
     * 获取支持的设备
     *
     * @param callback          回调
     */
    public static void getSupportDevices(final String tId, final String symbol, final String token, final HWPCallback callback) {
        new HWPRequestTask() {

            @Override
            public int getOptType() {
                return 1012;
            }

            @Override
            public String getTaskId() {
                return tId;
            }

            @Override
            public String getServerUrl() {
                return HttpUrlConfig.getServerUrl();
            }

            @Override
            public int getServerType() {
                return HWPConstants.SERVER_TYPE_HEALTH;
            }

            @NonNull
            @Override
            public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
                // gender and phone_os are fixed at 0 and 1 here; only symbol and token vary from
                // call to call.
                jsonObject.put("symbol",symbol);
                jsonObject.put("gender",0);
                jsonObject.put("token", token);
                jsonObject.put("phone_os",1);
                return jsonObject;
            }

            @Override
            public Map<String, String> onGetParams(Map<String, String> params) {
                return params;
            }

            @Override
            public void onFinish(JSONObject returnJson) throws JSONException {
                callback.onHWPCallback(returnJson);
            }

            @Override
            public void onError() {
                // A failed request reaches the callback as null, so callers must check for it
                // before reading fields.
                callback.onHWPCallback(null);
            }
        }.execute();
    }

    /**
     * 绑定或解绑GSM设备
     *
     * @param tId
     * @param deviceType
     * @param deviceSn
     * @param actionType
     * @param gender
     * @param callback
     */
    public static void bindOrUnbindGsmDevice(final String tId, final int deviceType, final String deviceSn, final int actionType, final int gender, final HWPCallbackEx callback) {
        // A single operation, 1034, covers both directions: actionType in the body selects binding
        // or unbinding, while deviceType and deviceSn identify the device.
        new HWPRequestTask() {
            @Override
            public int getOptType() {
                return 1034;
            }

            @Override
            public String getTaskId() {
                return tId;
            }

            @Override
            public String getServerUrl() {
                return HttpUrlConfig.getServerUrl();
            }

            @Override
            public int getServerType() {
                return HWPConstants.SERVER_TYPE_HEALTH;
            }

            @NonNull
            @Override
            public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
                jsonObject.put("device_type", deviceType);
                jsonObject.put("device_sn", deviceSn);
                jsonObject.put("action_type", actionType);
                jsonObject.put("gender", gender);
                return jsonObject;
            }

            @Override
            public Map<String, String> onGetParams(Map<String, String> params) {
                return params;
            }

            @Override
            public void onFinish(JSONObject returnJson) throws JSONException {
                // getTaskId() returns the tId captured from the call, so the callback gets the
                // caller's own identifier back with the response.
                callback.onHWPCallback(getTaskId(), returnJson);
            }

            @Override
            public void onError() {
                // The same task id is passed on failure, with null JSON, so the caller can still
                // tell which request failed.
                callback.onHWPCallback(getTaskId(), null);
            }
        }.execute();
    }

    /**
     * 根据SN查询绑定人信息
     *
     * @param tId
     * @param gender
     * @param deviceSn
     * @param callback
     */
    public static void getGsmDeviceBinderBySn(final String tId, final int gender, final String deviceSn, final HWPCallbackEx callback) {
        // The lookup sends the caller's gender argument, unlike getSupportDevices, which fixes
        // gender at 0.
        new HWPRequestTask() {

            @Override
            public int getOptType() {
                return 1035;
            }

            @Override
            public String getTaskId() {
                return tId;
            }

            @Override
            public String getServerUrl() {
                return HttpUrlConfig.getServerUrl();
            }

            @Override
            public int getServerType() {
                return HWPConstants.SERVER_TYPE_HEALTH;
            }

            @NonNull
            @Override
            public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
                // deviceSn is sent as passed, with no format checks here.
                jsonObject.put("device_sn", deviceSn);
                jsonObject.put("gender", gender);
                return jsonObject;
            }

            @Override
            public Map<String, String> onGetParams(Map<String, String> params) {
                return params;
            }

            @Override
            public void onFinish(JSONObject returnJson) throws JSONException {
                callback.onHWPCallback(getTaskId(), returnJson);
            }

            @Override
            public void onError() {
                callback.onHWPCallback(getTaskId(), null);
            }
        }.execute();
    }

    /**
     * 查询人员绑定设备
     *
     * @param tId
     * @param uId
     * @param gender
     * @param callback
     */
    public static void getBindedGsmDevices(final String tId, final int uId, final int gender, final HWPCallbackEx callback) {
        // The uId argument, not HWPMaster's logged-in user id, selects whose bound devices are
        // listed.
        new HWPRequestTask() {
            @Override
            public int getOptType() {
                return 1036;
            }

            @Override
            public String getTaskId() {
                return tId;
            }

            @Override
            public String getServerUrl() {
                return HttpUrlConfig.getServerUrl();
            }

            @Override
            public int getServerType() {
                return HWPConstants.SERVER_TYPE_HEALTH;
            }

            @NonNull
            @Override
            public JSONObject onGetJsonObject(JSONObject jsonObject) throws JSONException {
                jsonObject.put("user_id", uId);//被监护人id
                jsonObject.put("gender", gender);
                return jsonObject;
            }

            @Override
            public Map<String, String> onGetParams(Map<String, String> params) {
                return params;
            }

            @Override
            public void onFinish(JSONObject returnJson) throws JSONException {
                callback.onHWPCallback(getTaskId(), returnJson);
            }

            @Override
            public void onError() {
                // Both outcomes use the two-argument HWPCallbackEx form, so handlers tell failure
                // from success by the null JSON, not by the task id.
                callback.onHWPCallback(getTaskId(), null);
            }
        }.execute();
    }
}
