package cn.velmeria.health.manager;

import cn.velmeria.hwp.util.HWPCallbackEx;

import org.json.JSONObject;

/**
 * The reply of HWPDeviceManager.getBindedGsmDevices as its result code, data and the reply itself;
 * a failed request gives -1 and null.
 */
public interface IOnGetBindedGsmDevicesCallback extends HWPCallbackEx {
    void onGetBindedGsmDevicesFinish(int returnCode, JSONObject data, JSONObject response);

    @Override
    default void onHWPCallback(String key, JSONObject json) {
        onGetBindedGsmDevicesFinish(json == null ? -1 : json.optInt("code", -1), json, json);
    }
}
