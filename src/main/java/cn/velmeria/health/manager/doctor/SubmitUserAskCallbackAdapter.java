package cn.velmeria.health.manager.doctor;

import cn.velmeria.hwp.util.HWPCallback;

import org.json.JSONObject;

/**
 * The answer to the ask report: nothing waits for it, so it is only logged.
 */
class SubmitUserAskCallbackAdapter implements HWPCallback {
    private final DoctorManager manager;

    SubmitUserAskCallbackAdapter(DoctorManager manager) {
        this.manager = manager;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        android.util.Log.d("DoctorManager", "submitUserAskData: " + (data == null ? "failed" : data.optInt("code", -1)));
    }
}
