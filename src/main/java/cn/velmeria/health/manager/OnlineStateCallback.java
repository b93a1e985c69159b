package cn.velmeria.health.manager;

import cn.velmeria.hwp.util.HWPCallback;

import org.json.JSONObject;

/** Passes the result code of the answer to asking whether a video doctor is online (op 2006) to the listener; -1 when the request failed. */
class OnlineStateCallback implements HWPCallback {
    private final VideoDoctorManager manager;
    private final VideoDoctorManager.OnResultListener listener;

    OnlineStateCallback(VideoDoctorManager manager, VideoDoctorManager.OnResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        listener.onResult(data == null ? -1 : data.optInt("code", -1));
    }
}
