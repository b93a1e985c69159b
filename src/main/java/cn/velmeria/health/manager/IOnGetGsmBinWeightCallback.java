package cn.velmeria.health.manager;

import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.hwp.util.HWPCallbackEx;

import org.json.JSONObject;

/**
 * The reply of HWPDeviceManager.getGsmDeviceBinderBySn as its result code, data and the reply
 * itself, on the main thread; a failed request gives -1 and null.
 */
public interface IOnGetGsmBinWeightCallback extends HWPCallbackEx {
    void onGetGsmBinderWeightFinish(int returnCode, JSONObject data, JSONObject csAddonInfo);

    @Override
    default void onHWPCallback(String key, JSONObject json) {
        HHandlerProxy.runOnUIThread(() -> onGetGsmBinderWeightFinish(json == null ? -1 : json.optInt("code", -1), json, json));
    }
}
