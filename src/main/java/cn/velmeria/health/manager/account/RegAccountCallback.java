package cn.velmeria.health.manager.account;

import java.util.HashMap;
import java.util.Map;

/**
 * Registers the new account (a phone number whose SMS code was checked) with the auth info (the
 * password); the server answers with the account.
 */
class RegAccountCallback implements Runnable {
    private final PgksInterface pgks;
    private final PgksInterface.OnReceiveAccountListener listener;
    private final String newAccount;
    private final String authInfo;

    RegAccountCallback(PgksInterface pgks, PgksInterface.OnReceiveAccountListener listener, String newAccount,
                       String authInfo) {
        this.pgks = pgks;
        this.listener = listener;
        this.newAccount = newAccount;
        this.authInfo = authInfo;
    }

    @Override
    public void run() {
        Map<String, Object> params = new HashMap<>();
        params.put("account", newAccount);
        params.put("pwd", authInfo);
        new PgksAccountReply("pgks/reg_account", params, listener).execute();
    }
}
