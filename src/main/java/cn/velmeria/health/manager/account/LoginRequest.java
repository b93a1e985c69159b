/*
 * Builds the PES login request from a user id and login auth key, and passes the reply to the
 * login callback through the superclass's deliver.
 */
package cn.velmeria.health.manager.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in to the PES server with the uid and login auth key.
 */
class LoginRequest extends PesRequest {
    private final PesLoginManager.OnCommonPesRequestCallback callback;
    private final int uid;
    private final String authKey;

    LoginRequest(PesLoginManager manager, String requestName, String replyName,
                 PesLoginManager.OnCommonPesRequestCallback callback, int uid, String authKey) {
        super(manager, requestName, replyName);
        this.callback = callback;
        this.uid = uid;
        this.authKey = authKey;
    }

    @Override
    void putParams(JSONObject json) throws JSONException {
        json.put("user_id", uid);
        json.put("login_auth_key", authKey);
    }

    @Override
    void onReply(int result, JSONObject reply) {
        // Every result, zero or not, goes to deliver together with the reply; this class does no
        // checking of its own.
        deliver(callback, result, reply);
    }
}
