package cn.velmeria.health.manager;

import cn.velmeria.hwp.util.HWPCallback;

import org.json.JSONObject;

/**
 * The reply of HWPDeviceManager.getSupportDevices as its result code and data (the whole reply,
 * holding token and list); a failed request gives -1 and null.
 */
public interface IOnGetSupportDevicesCallback extends HWPCallback {
    void onGetSupportDevicesFinish(int returnCode, JSONObject data);

    @Override
    default void onHWPCallback(JSONObject data) {
        onGetSupportDevicesFinish(data == null ? -1 : data.optInt("code", -1), data);
    }
}
