package cn.velmeria.health.manager.account;

import cn.velmeria.health.old.task.OnResultListener;

import org.json.JSONException;

/**
 * Result of a first login (a new account from the login or register screen): the login answer is
 * read into the account, the account becomes the saved user, and the logged-in work runs before
 * the caller hears the result.
 */
class PlayCompleteListener implements PesLoginManager.OnCommonPesRequestCallback {
    private final PesLoginManager manager;
    private final PesUserInfo userInfo;
    private final OnResultListener<PesUserInfo> callback;

    PlayCompleteListener(PesLoginManager manager, PesUserInfo userInfo, OnResultListener<PesUserInfo> callback) {
        this.manager = manager;
        this.userInfo = userInfo;
        this.callback = callback;
    }

    @Override
    public void onPesRequestResponse(String data) throws JSONException {
        manager.parseLoginResponse(data, userInfo);
        manager.saveNewUserInfo(userInfo);
        manager.updateErrorReportData();
        manager.onUserLoggedIn();
        if (callback != null) {
            callback.onResult(0, manager.getPesUserInfo());
        }
    }

    @Override
    public void onPesRequestFailed(int resultCode) {
        if (callback != null) {
            callback.onResult(resultCode, null);
        }
    }
}
