package cn.velmeria.health.manager.account;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Heartbeat with the PES server while the user is online. A heartbeat the server rejects because
 * the account signed in elsewhere (or was sealed) ends the online state; other failures go
 * offline and sign in again.
 */
class KeepAliveManager {
    private final PesLoginManager manager;

    KeepAliveManager(PesLoginManager manager) {
        this.manager = manager;
    }

    void keepAlive() {
        if (manager.isGuest() || manager.getOnlineState() != OnlineState.ONLINE) {
            return;
        }
        new PesRequest(manager, "keepAlive", "onKeepAlive") {
            @Override
            void putParams(JSONObject json) throws JSONException {
                json.put("session", manager.userInfo.getSid());
            }

            @Override
            void onReply(int result, JSONObject reply) {
                if (result == LoginResultCallback.RESULT_KICKED) {
                    manager.setOnlineState(OnlineState.KICKOFF);
                } else if (result == LoginResultCallback.RESULT_FORBIDDEN) {
                    manager.setOnlineState(OnlineState.FORBIDDEN);
                } else if (result != 0) {
                    manager.setOnlineState(OnlineState.OFFLINE);
                    manager.loginPes(null);
                }
            }
        }.doRequest();
    }
}
