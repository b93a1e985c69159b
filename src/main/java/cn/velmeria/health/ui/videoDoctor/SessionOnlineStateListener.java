package cn.velmeria.health.ui.videoDoctor;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.account.OnlineState;
import cn.velmeria.health.manager.account.PesLoginManager;

/** The connection is lost during VideoDoctorSessionUI's call: the room is left and the screen closes. */
class SessionOnlineStateListener implements PesLoginManager.OnLineStateChangeListener {
    private final VideoDoctorSessionUI ui;

    SessionOnlineStateListener(VideoDoctorSessionUI ui) {
        this.ui = ui;
    }

    @Override
    public void onLineStateChange(OnlineState onlineState) {
        if (onlineState != OnlineState.ONLINE) {
            ui.showToast(R.string.net_error);
            ui.exitRoom(false);
            ui.finish();
        }
    }
}
