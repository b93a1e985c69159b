/*
 * Builds a request that gives a doctor a reward of some amount and energy type, and relays the
 * reply. Values are fixed at construction. The body carries the doctor id as a string and the two
 * amounts as ints, and the reply reaches the callback unchecked.
 */
package cn.velmeria.hwp.manager;

import android.support.annotation.NonNull;

import cn.velmeria.health.old.task.HWPRequestTask;
import cn.velmeria.hwp.config.HWPConstants;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a reward to a doctor (op 5009); the answer goes to the callback, null on failure.
 */
class RewardBannerTask extends HWPRequestTask {
    private final String token;
    private final String doctorId;
    private final int rewardAmount;
    private final int energyType;
    /**
     * Called without a null check from both onFinish and onError.
     */
    private final HWPCallback callback;

    RewardBannerTask(String token, String doctorId, int rewardAmount, int energyType, HWPCallback callback) {
        this.token = token;
        this.doctorId = doctorId;
        this.rewardAmount = rewardAmount;
        this.energyType = energyType;
        this.callback = callback;
    }

    @Override
    public int getOptType() {
        return 5009;
    }

    @Override
    public String getTaskId() {
        return token;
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
    public JSONObject onGetJsonObject(JSONObject json) throws JSONException {
        json.put("doctor_id", doctorId);
        // Amount and type are sent as given, and nothing here checks that the amount is positive.
        // A 0 or negative value therefore reaches the server, and the outcome rests on its reply.
        json.put("reward_amount", rewardAmount);
        json.put("energy_type", energyType);
        return json;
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
        callback.onHWPCallback(null);
    }
}
