package cn.velmeria.health.manager.account;

import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.hwp.manager.HWPAccountManager;
import cn.velmeria.hwp.util.HWPCallback;

import org.json.JSONObject;

/**
 * The signed-in user's login info on the health server (member id and token, op 1027), kept in
 * the preferences under LOGIN_INFO_MEMBER_ID and LOGIN_INFO_TOKEN_ID after each login.
 */
class LoginInfoManager {
    private static final LoginInfoManager instance = new LoginInfoManager();

    private LoginInfoManager() {
    }

    static LoginInfoManager getInstance() {
        return instance;
    }

    void get39LoginInfo() {
        HWPAccountManager.get39LoginInfo("", new HWPCallback() {
            @Override
            public void onHWPCallback(JSONObject data) {
                // null is a failed request; a reply with a non-zero code is a refusal.
                if (data != null && data.optInt("code", -1) == 0) {
                    HealthPreferences.setStringValue(HealthPreferences.LOGIN_INFO_MEMBER_ID, data.optString("member_id"));
                    HealthPreferences.setStringValue(HealthPreferences.LOGIN_INFO_TOKEN_ID, data.optString("token_id"));
                }
            }
        });
    }
}
