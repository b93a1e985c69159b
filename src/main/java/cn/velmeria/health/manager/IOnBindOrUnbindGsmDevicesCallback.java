package cn.velmeria.health.manager;

import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.util.HWPCallbackEx;

import org.json.JSONObject;

/**
 * The reply of HWPDeviceManager.bindOrUnbindGsmDevice as its result code, data and the reply
 * itself, on the main thread; a failed request gives -1 and null.
 */
public interface IOnBindOrUnbindGsmDevicesCallback extends HWPCallbackEx {
    void onBindOrUndindGsmDeviceFinish(int returnCode, JSONObject data, JSONObject csAddonInfo);

    @Override
    default void onHWPCallback(String key, JSONObject json) {
        HHandlerProxy.runOnUIThread(() -> onBindOrUndindGsmDeviceFinish(json == null ? -1 : json.optInt("code", -1), json, json));
    }
}
