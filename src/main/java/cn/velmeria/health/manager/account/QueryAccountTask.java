package cn.velmeria.health.manager.account;

import java.util.HashMap;
import java.util.Map;

/**
 * Queries the account by its name and auth type (a third-party id is made an account on first
 * use); the server answers with the account.
 */
class QueryAccountTask implements Runnable {
    private final PgksInterface pgks;
    private final PgksInterface.OnReceiveAccountListener listener;
    private final String account;
    private final int authType;

    QueryAccountTask(PgksInterface pgks, PgksInterface.OnReceiveAccountListener listener, String account,
                             int authType) {
        this.pgks = pgks;
        this.listener = listener;
        this.account = account;
        this.authType = authType;
    }

    @Override
    public void run() {
        Map<String, Object> params = new HashMap<>();
        params.put("account", account);
        params.put("acc_type", authType);
        new PgksAccountReply("pgks/query_account", params, listener).execute();
    }
}
