package cn.velmeria.health.manager.account;

/**
 * First step of a PES login: once the PES server is set, the login is sent with the uid and auth
 * key. If setting the server fails, the login ends with that result.
 */
class SetPesInfoCallback implements PesLoginManager.OnCommonPesRequestCallback {
    private final PesLoginManager manager;
    private final int uid;
    private final String authKey;
    private final PesLoginManager.OnCommonPesRequestCallback loginResultCallback;
    private final PesLoginManager.OnCommonPesRequestCallback callback;

    SetPesInfoCallback(PesLoginManager manager, int uid, String authKey,
                                PesLoginManager.OnCommonPesRequestCallback loginResultCallback,
                                PesLoginManager.OnCommonPesRequestCallback callback) {
        this.manager = manager;
        this.uid = uid;
        this.authKey = authKey;
        this.loginResultCallback = loginResultCallback;
        this.callback = callback;
    }

    @Override
    public void onPesRequestResponse(String data) {
        manager.requestLogin(uid, authKey, loginResultCallback);
    }

    @Override
    public void onPesRequestFailed(int resultCode) {
        loginResultCallback.onPesRequestFailed(resultCode);
    }
}
