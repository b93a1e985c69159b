package cn.velmeria.health.manager.account;

import cn.velmeria.health.manager.NetworkManager;

/**
 * When the network comes back, a signed-in user who is not online (and was not kicked off or
 * sealed) signs in to the PES server again; when it goes, the user is offline.
 */
class NetworkChangeListener implements NetworkManager.OnNetworkChangeListener {
    private final PesLoginManager manager;

    NetworkChangeListener(PesLoginManager manager) {
        this.manager = manager;
    }

    @Override
    public void onNetworkChange(boolean hasNet, int netWorkType) {
        OnlineState state = manager.getOnlineState();
        if (state == OnlineState.KICKOFF || state == OnlineState.FORBIDDEN) {
            return;
        }
        if (!hasNet) {
            manager.setOnlineState(OnlineState.OFFLINE);
        } else if (state != OnlineState.ONLINE) {
            manager.checkLoginPes();
        }
    }
}
