/*
 * Writes the server's VIP answer for the signed-in user on the background thread. On the UI thread
 * it then cancels that user's timeout and drains the waiting callbacks through notifyCallbacks,
 * which VipTimeoutRunnable also uses.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.db.DBUserVIPInfo;
import cn.velmeria.health.entity.UserVIPInfo;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.health39.task.HAsyncTask;
import cn.velmeria.health.manager.health39.task.HAsyncTaskExecuteResult;

import java.util.ArrayList;

/**
 * The session server's answer about the user's VIP state: on state 0 it replaces the user's row in
 * the local table (the advanced questions left are max - current); then every waiting callback gets
 * the state kept locally (null when there is none) and the wait ends.
 */
class VipStateChangeTask extends HAsyncTask<UserVIPInfo> {
	private final UserVIPManager manager;
	private final int state;
	private final int isVip;
	private final int vipLevel;
	private final long vipExpireDay;
	private final int current;
	private final int max;

	VipStateChangeTask(UserVIPManager manager, int state, int isVip, int vipLevel, long vipExpireDay, int current, int max) {
		this.manager = manager;
		this.state = state;
		this.isVip = isVip;
		this.vipLevel = vipLevel;
		this.vipExpireDay = vipExpireDay;
		this.current = current;
		this.max = max;
	}

	@Override
	public HAsyncTaskExecuteResult<UserVIPInfo> runOnBackground(HAsyncTaskExecuteResult<UserVIPInfo> taskResult) {
		int uid = PesLoginManager.getInstance().getUid();
		DBUserVIPInfo table = DBManager.getInstance().getHealthDBHelper().getDbUserVIPInfo();
		if (state == 0) {
			// The old row is read before it is deleted, so the added-question count and the
			// health-care flag survive the replace.
			UserVIPInfo old = table.loadUserVIPInfo(uid);
			UserVIPInfo info = new UserVIPInfo();
			info.setUserId(uid);
			info.setIsVIP(isVip);
			info.setVIPLevel(vipLevel);
			info.setEndDays(vipExpireDay);
			// Clamped at zero: max 10 and current 3 give 7, while max 5 and current 7 give 0.
			info.setAdvQuestionNumber(Math.max(0, max - current));
			if (old != null) {
				info.setQuestionAddNumber(old.getQuestionAddNumber());
				info.setIsSettedHealthCare(old.getIsSettedHealthCare());
			}
			table.deleteUserVIP(uid);
			table.addUserVIPToDB(info);
		}
		// The row is read back from the table in both branches, so a non-zero state delivers the
		// previously stored row unchanged.
		taskResult.setData(table.loadUserVIPInfo(uid));
		return taskResult;
	}

	@Override
	public void runOnUIThread(HAsyncTaskExecuteResult<UserVIPInfo> taskExecuteResult) {
		manager.timeoutHelper.cancel(PesLoginManager.getInstance().getUid());
		notifyCallbacks(manager, taskExecuteResult.getData());
	}

	static void notifyCallbacks(UserVIPManager manager, UserVIPInfo info) {
		ArrayList<UserVIPManager.OnQueryVIPInfoCallback> waiting;
		synchronized (manager.callbacks) {
			// Copying and clearing under the lock means each callback is told once and callbacks
			// added during delivery wait for the next answer. It also means no callback runs while
			// the lock is held.
			waiting = new ArrayList<UserVIPManager.OnQueryVIPInfoCallback>(manager.callbacks);
			manager.callbacks.clear();
		}
		for (UserVIPManager.OnQueryVIPInfoCallback callback : waiting) {
			callback.OnQueryVIPInfoChange(info);
		}
	}
}
