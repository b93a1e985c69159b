package cn.velmeria.health.manager.account;

import cn.velmeria.health.app.BaseManager;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.RealNameForBankInfo;
import cn.velmeria.health.manager.account.integral.IntegralOperator;
import cn.velmeria.health.manager.account.vip.VipInfo;
import cn.velmeria.health.manager.account.vip.VipItemInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.json.JsonHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user as the screens see it. The account itself (kept in preferences, signed in to
 * the PES server, its online state) is held by PesLoginManager; this manager answers from it and
 * passes sign-in, sign-out and listener calls on to it.
 */
public class PesUserManager extends BaseManager {

    private final List<OnUserInfoChangeListener> userInfoChangeListeners = new ArrayList<>();
    private IntegralOperator integralOperator;

    public PesUserManager() {
        // the integral and VIP info of a user who has just signed in are fetched at once
        addOnUserLoginStateListener(new OnUserLoginStateListener() {
            @Override
            public void onUserLogin() {
                refreshUserIntegral();
            }

            @Override
            public void onUserLogout() {
            }
        });
    }

    @Override
    public void onManagerCreate(HApplication application) {
    }

    private PesLoginManager loginManager() {
        return PesLoginManager.getInstance();
    }

    /** True while nobody is signed in (the guest account). */
    public boolean isNeedLogin() {
        return loginManager().isGuest();
    }

    public int getUid() {
        return loginManager().getUid();
    }

    /** A copy of the signed-in account. */
    public PesUserInfo getPesUserInfo() {
        return loginManager().getPesUserInfo();
    }

    public OnlineState getOnlineState() {
        return loginManager().getOnlineState();
    }

    /** True when a user is signed in but not (yet) online with the PES server. */
    public boolean isUnLoginPes() {
        return !isNeedLogin() && getOnlineState() != OnlineState.ONLINE;
    }

    public void loginFirst(PesUserInfo userInfo, OnResultListener<PesUserInfo> callback) {
        loginManager().loginFirst(userInfo, callback);
    }

    public void logout(OnResultListener<Void> callback) {
        loginManager().logout(callback);
    }

    public void confirmBindPhone(String phoneNum, String verifyCode, String bindToken, OnResultListener<Void> callback) {
        loginManager().confirmBindPhone(phoneNum, verifyCode, bindToken, callback);
    }

    public void addOnUserLoginStateListener(OnUserLoginStateListener listener) {
        loginManager().addOnUserLoginStateListener(listener);
    }

    public void removeOnUserLoginStateListener(OnUserLoginStateListener listener) {
        loginManager().removeOnUserLoginStateListener(listener);
    }

    public void addOnLineStateChangeListener(OnLineStateChangeListener listener) {
        loginManager().addOnLineStateChangeListener(listener);
    }

    public void removeOnLineStateChangeListener(OnLineStateChangeListener listener) {
        loginManager().removeOnLineStateChangeListener(listener);
    }

    /** Marks that the user still has to fill in the profile (after a third-party sign-in), or not. */
    public void setNeedPerfectInformation(boolean needPerfectInformation) {
        PesUserInfo info = loginManager().userInfo;
        info.setNeedPerfectInformation(needPerfectInformation);
        loginManager().saveNewUserInfo(info);
    }

    /** Keeps the new integral balance and tells the listeners; an unchanged balance tells nobody. */
    public void setUserIntegral(int integral) {
        PesUserInfo info = loginManager().userInfo;
        if (info.getIntegral() == integral) {
            return;
        }
        info.setIntegral(integral);
        loginManager().saveNewUserInfo(info);
        for (OnUserInfoChangeListener listener : new ArrayList<>(userInfoChangeListeners)) {
            listener.onUserIntegralChange(integral);
        }
    }

    /** The integral tasks of the signed-in user; made on first use. */
    public IntegralOperator getIntegralOperator() {
        if (integralOperator == null) {
            integralOperator = new IntegralOperator(this);
        }
        return integralOperator;
    }

    /**
     * Asks the server for the user's info again and takes over its integral balance and VIP
     * membership; the listeners hear of a changed balance or membership.
     */
    public void refreshUserIntegral() {
        if (isNeedLogin()) {
            return;
        }
        new PesRequest(loginManager(), "getUserInfo", "onGetUserInfo") {
            @Override
            void putParams(JSONObject json) {
            }

            @Override
            void onReply(int result, JSONObject reply) {
                if (result != 0 || isNeedLogin()) {
                    return;
                }
                try {
                    VipInfo vipInfo = parseVipInfo(reply.optJSONObject("vip"));
                    loginManager().userInfo.setVipInfo(vipInfo);
                    for (OnUserInfoChangeListener listener : new ArrayList<>(userInfoChangeListeners)) {
                        listener.onUserVipInfoChange();
                    }
                    setUserIntegral(reply.getInt("_integral"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }.doRequest();
    }

    private static VipInfo parseVipInfo(JSONObject json) throws JSONException {
        VipInfo vipInfo = new VipInfo();
        if (json == null) {
            return vipInfo;
        }
        vipInfo.setVipName(json.optString("vip_name"));
        vipInfo.setEndTime(json.optLong("end_time"));
        List<VipItemInfo> items = new ArrayList<>();
        JSONArray array = json.optJSONArray("items");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject o = array.getJSONObject(i);
            VipItemInfo item = new VipItemInfo();
            item.setItemId(o.getInt("item_id"));
            item.setAvailability(o.optString("availability"));
            item.setUsed(o.optInt("used"));
            item.setDocStarLimit(o.optInt("doc_star_limit"));
            items.add(item);
        }
        vipInfo.setItems(items);
        return vipInfo;
    }

    /**
     * The user's real-name (bank card) verification. The listener gets the info with code 0, or
     * the error code with an empty (not verified) info.
     */
    public void getRealNameAuthForBank(final OnResultListener<RealNameForBankInfo> listener) {
        new PesRequest(loginManager(), "getRealNameAuthForBank", "onGetRealNameAuthForBank") {
            @Override
            void putParams(JSONObject json) {
            }

            @Override
            void onReply(int result, JSONObject reply) {
                RealNameForBankInfo info = null;
                if (result == 0) {
                    info = JsonHelper.toObject(reply, RealNameForBankInfo.class);
                }
                if (info == null) {
                    info = new RealNameForBankInfo();
                }
                listener.onResult(result, info);
            }
        }.doRequest();
    }

    public void addOnUserInfoChangeListener(OnUserInfoChangeListener listener) {
        userInfoChangeListeners.add(listener);
    }

    public void removeOnUserInfoChangeListener(OnUserInfoChangeListener listener) {
        userInfoChangeListeners.remove(listener);
    }

    /** Told when the user's online state with the PES server changes. */
    public interface OnLineStateChangeListener extends PesLoginManager.OnLineStateChangeListener {
    }
}
