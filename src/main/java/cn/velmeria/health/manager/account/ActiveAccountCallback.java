package cn.velmeria.health.manager.account;

import java.util.HashMap;
import java.util.Map;

/**
 * Activates (creates) an account of the given type under the new account name with the nickname;
 * the server answers with the account and the login password it made for it.
 */
class ActiveAccountCallback implements Runnable {
    private final PgksInterface pgks;
    private final PgksInterface.OnReceiveAccountListener listener;
    private final String nickname;
    private final String newAccount;
    private final int accType;

    ActiveAccountCallback(PgksInterface pgks, PgksInterface.OnReceiveAccountListener listener, String nickname,
                          String newAccount, int accType) {
        this.pgks = pgks;
        this.listener = listener;
        this.nickname = nickname;
        this.newAccount = newAccount;
        this.accType = accType;
    }

    @Override
    public void run() {
        Map<String, Object> params = new HashMap<>();
        params.put("account", newAccount);
        params.put("acc_type", accType);
        params.put("nickname", nickname);
        new PgksAccountReply("pgks/activate_account", params, listener).execute();
    }
}
