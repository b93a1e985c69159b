package cn.velmeria.health.manager;

import cn.velmeria.health.app.HManager;
import cn.velmeria.health.manager.account.PesLoginManager;

/**
 * Asks the session server for the signed-in user's VIP state (telling the session channel which
 * account is signed in first); the callback joins the ones waiting for the answer (or for the
 * timeout, after which they get the state kept locally).
 */
class VipInfoQueryTask {
	/** How long the callbacks wait for the server's answer. */
	private static final long TIMEOUT_MILLIS = 15000;

	private final UserVIPManager manager;
	private final UserVIPManager.OnQueryVIPInfoCallback callback;

	VipInfoQueryTask(UserVIPManager manager, UserVIPManager.OnQueryVIPInfoCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	void execute() {
		VipHcpListener.ensureRegistered();
		synchronized (manager.callbacks) {
			if (callback != null && !manager.callbacks.contains(callback)) {
				manager.callbacks.add(callback);
			}
		}
		int uid = PesLoginManager.getInstance().getUid();
		manager.timeoutHelper.request(uid, TIMEOUT_MILLIS);
		// the session channel asks for the signed-in account's membership
		HManager.onAccountChanged(uid);
		HManager.queryVIPInfo();
	}
}
