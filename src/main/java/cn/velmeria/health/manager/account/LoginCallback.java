package cn.velmeria.health.manager.account;

import org.json.JSONException;

/**
 * Result of signing the saved user in again (app start, network back): the login answer is read
 * into the saved account, and the caller's callback, if any, is told.
 */
class LoginCallback implements PesLoginManager.OnCommonPesRequestCallback {
    private final PesLoginManager manager;
    private final PesLoginManager.OnCommonPesRequestCallback callback;

    LoginCallback(PesLoginManager manager, PesLoginManager.OnCommonPesRequestCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void onPesRequestResponse(String data) throws JSONException {
        PesUserInfo info = manager.getPesUserInfo();
        manager.parseLoginResponse(data, info);
        manager.saveNewUserInfo(info);
        if (callback != null) {
            callback.onPesRequestResponse(data);
        }
    }

    @Override
    public void onPesRequestFailed(int resultCode) {
        if (callback != null) {
            callback.onPesRequestFailed(resultCode);
        }
    }
}
