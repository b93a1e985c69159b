package cn.velmeria.health.manager.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks an SMS code with the account server; on success the account's id and auth key come
 * back.
 */
class BasicMetabolismReportRequestTask extends PesRequest {
    private final PgksInterface.OnReceiveAccountListener listener;
    private final int type;
    private final String phone;
    private final String newAccount;
    private final int accType;
    private final String verifyCode;

    BasicMetabolismReportRequestTask(PgksInterface pgks, String requestName, String replyName,
                                     PgksInterface.OnReceiveAccountListener listener, int type, String phone,
                                     String newAccount, int accType, String verifyCode) {
        super(null, requestName, replyName);
        this.listener = listener;
        this.type = type;
        this.phone = phone;
        this.newAccount = newAccount;
        this.accType = accType;
        this.verifyCode = verifyCode;
    }

    @Override
    void putParams(JSONObject json) throws JSONException {
        json.put("type", type);
        json.put("phone", phone);
        json.put("new_account", newAccount);
        json.put("acc_type", accType);
        json.put("verify_code", verifyCode);
    }

    @Override
    void onReply(int result, JSONObject reply) {
        if (result == 0) {
            listener.onReceiveAccountSuccess(reply.optInt("uid"), reply.optString("login_auth_key"), "", 0, (short) 0);
        } else {
            listener.onReceiveAccountFailed(result);
        }
    }
}
