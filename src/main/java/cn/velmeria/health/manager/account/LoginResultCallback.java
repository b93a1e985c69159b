package cn.velmeria.health.manager.account;

import org.json.JSONException;

/**
 * The end of a PES login (first login or re-login): the login flag is cleared, the caller's
 * callback runs, and the online state follows the result. A rejected auth key means the account
 * signed in elsewhere (KICKOFF); a sealed account is FORBIDDEN.
 */
class LoginResultCallback implements PesLoginManager.OnCommonPesRequestCallback {
    static final int RESULT_KICKED = 1030004;
    static final int RESULT_FORBIDDEN = 1030027;

    private final PesLoginManager manager;
    private final PesLoginManager.OnCommonPesRequestCallback callback;

    LoginResultCallback(PesLoginManager manager, PesLoginManager.OnCommonPesRequestCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onPesRequestResponse(String data) throws JSONException {
        manager.onLogin = false;
        if (callback != null) {
            callback.onPesRequestResponse(data);
        }
        manager.onPesOnline();
    }

    @Override
    public void onPesRequestFailed(int resultCode) {
        manager.onLogin = false;
        if (resultCode == RESULT_KICKED) {
            manager.setOnlineState(OnlineState.KICKOFF);
        } else if (resultCode == RESULT_FORBIDDEN) {
            manager.setOnlineState(OnlineState.FORBIDDEN);
        } else {
            manager.setOnlineState(OnlineState.OFFLINE);
        }
        if (callback != null) {
            callback.onPesRequestFailed(resultCode);
        }
    }
}
