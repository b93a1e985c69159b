package cn.velmeria.health.manager.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user out of the PES server; whatever the answer, the local sign-out runs after it.
 */
class LogoutRequest extends PesRequest {
    private final Runnable onLogoutDone;

    LogoutRequest(PesLoginManager manager, String requestName, String replyName, Runnable onLogoutDone) {
        super(manager, requestName, replyName);
        this.onLogoutDone = onLogoutDone;
    }

    @Override
    void putParams(JSONObject json) throws JSONException {
    }

    @Override
    void onReply(int result, JSONObject reply) {
        onLogoutDone.run();
    }
}
