package cn.velmeria.health.manager;

import cn.velmeria.health.manager.account.PesLoginManager;

/**
 * The server did not answer the VIP query in time: the waiting callbacks get the state kept
 * locally (null when there is none).
 */
class VipTimeoutRunnable implements Runnable {
	private final UserVIPManager manager;

	VipTimeoutRunnable(UserVIPManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		int uid = PesLoginManager.getInstance().getUid();
		VipStateChangeTask.notifyCallbacks(manager,
				DBManager.getInstance().getHealthDBHelper().getDbUserVIPInfo().loadUserVIPInfo(uid));
	}
}
