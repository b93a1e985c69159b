package cn.velmeria.health.manager.account;

import cn.velmeria.health.app.HManager;

import org.json.JSONObject;

/**
 * Session events for the signed-in user: "onKickOff" (signed in elsewhere, or sealed when the
 * event carries that code) ends the online state for good; "onOffline" and "disconnect" go
 * offline, and "onOffline" signs in again.
 */
class HcpDataListener implements HManager.OnReceiveHcpDataListener {
    private final PesLoginManager manager;

    HcpDataListener(PesLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceiveHcpData(String name, JSONObject data) {
        if (manager.isGuest()) {
            return;
        }
        if ("onKickOff".equals(name)) {
            if (data != null && data.optInt("code") == LoginResultCallback.RESULT_FORBIDDEN) {
                manager.setOnlineState(OnlineState.FORBIDDEN);
            } else {
                manager.setOnlineState(OnlineState.KICKOFF);
            }
        } else if ("onOffline".equals(name)) {
            manager.setOnlineState(OnlineState.OFFLINE);
            manager.loginPes(null);
        } else if ("disconnect".equals(name)) {
            manager.setOnlineState(OnlineState.OFFLINE);
        }
    }
}
