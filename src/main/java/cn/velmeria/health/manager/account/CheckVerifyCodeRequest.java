/*
 * Sends the verification-code check as a PES request. putParams fills the request fields from the
 * values given to the constructor, and onReply turns the reply into a success or failure call on
 * the account listener.
 */
package cn.velmeria.health.manager.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the SMS code sent to the phone for the action type (PES "checkVerifyCode"), naming the
 * new account and its type; on success the listener gets the account the server answers with.
 */
class CheckVerifyCodeRequest extends PesRequest {
    private final PgksInterface pgks;
    private final PgksInterface.OnReceiveAccountListener listener;
    private final int type;
    private final String phone;
    private final String newAccount;
    private final int accType;
    private final String verifyCode;

    CheckVerifyCodeRequest(PgksInterface pgks, String requestName, String replyName,
                                     PgksInterface.OnReceiveAccountListener listener, int type, String phone,
                                     String newAccount, int accType, String verifyCode) {
        // No manager is given to the superclass here, unlike the requests built with a
        // PesLoginManager.
        super(null, requestName, replyName);
        this.pgks = pgks;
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
        // Without a listener the reply is dropped, whatever its result.
        if (listener == null) {
            return;
        }
        if (result == 0) {
            // Missing fields read as 0 or an empty string through the opt getters; pes_ip is cut
            // to a short, so 40000 would become -25536.
            listener.onReceiveAccountSuccess(reply.optInt("uid"), reply.optString("login_auth_key"),
                    reply.optString("login_pwd"), reply.optInt("auth_token_valid_time"),
                    (short) reply.optInt("pes_ip"));
        } else {
            // Any non-zero result code is passed on as the failure reason.
            listener.onReceiveAccountFailed(result);
        }
    }
}
