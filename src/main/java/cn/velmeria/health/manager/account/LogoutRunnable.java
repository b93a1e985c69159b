package cn.velmeria.health.manager.account;

import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.handler.MessageSender;

import java.util.ArrayList;

/**
 * The local part of signing out: the saved account becomes the guest, the state goes offline, the
 * login-state listeners hear of it, the health panel reloads (message 2, as on sign-in), then the
 * caller.
 */
class LogoutRunnable implements Runnable {
    private final PesLoginManager manager;
    private final OnResultListener<Void> callback;

    LogoutRunnable(PesLoginManager manager, OnResultListener<Void> callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void run() {
        PesUserInfo guest = new PesUserInfo();
        guest.setToGuest();
        manager.saveNewUserInfo(guest);
        manager.setOnlineState(OnlineState.OFFLINE);
        manager.updateErrorReportData();
        for (OnUserLoginStateListener listener : new ArrayList<>(manager.onUserLoginStateListeners)) {
            listener.onUserLogout();
        }
        MessageSender.sendEmptyMessage(2);
        if (callback != null) {
            callback.onResult(0, null);
        }
    }
}
