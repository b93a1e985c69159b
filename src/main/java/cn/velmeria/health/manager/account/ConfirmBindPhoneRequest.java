package cn.velmeria.health.manager.account;

import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.common.MD5Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Binds a phone number to the signed-in account with the SMS code; the bind token is the password
 * the user set for the number. On success the number is kept in the account.
 */
class ConfirmBindPhoneRequest extends PesRequest {
    private final String phoneNum;
    private final String bindToken;
    private final OnResultListener<Void> callback;
    private final String verifyCode;

    ConfirmBindPhoneRequest(PesLoginManager manager, String requestName, String replyName, String phoneNum,
                            String bindToken, OnResultListener<Void> callback, String verifyCode) {
        super(manager, requestName, replyName);
        this.phoneNum = phoneNum;
        this.bindToken = bindToken;
        this.callback = callback;
        this.verifyCode = verifyCode;
    }

    @Override
    void putParams(JSONObject json) throws JSONException {
        json.put("phone", phoneNum);
        json.put("verify_code", verifyCode);
        json.put("pwd", MD5Utils.MD5(bindToken));
    }

    @Override
    void onReply(int result, JSONObject reply) {
        if (result == 0) {
            PesUserInfo info = manager.getPesUserInfo();
            info.setPhoneNum(phoneNum);
            info.setPwd(bindToken);
            manager.saveNewUserInfo(info);
        }
        callback.onResult(result, null);
    }
}
