package cn.velmeria.health.manager.doctor;

import cn.velmeria.hwp.util.HWPCallback;

import org.json.JSONObject;

/**
 * The answer to a reward: nothing waits for it, so it is only logged.
 */
class RewardBannerCallbackAdapter implements HWPCallback {
    private final DoctorManager manager;

    RewardBannerCallbackAdapter(DoctorManager manager) {
        this.manager = manager;
    }

    @Override
    public void onHWPCallback(JSONObject data) {
        android.util.Log.d("DoctorManager", "rewardBanner: " + (data == null ? "failed" : data.optInt("code", -1)));
    }
}
