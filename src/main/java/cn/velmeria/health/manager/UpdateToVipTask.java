package cn.velmeria.health.manager;

import cn.velmeria.health.db.DBUserVIPInfo;
import cn.velmeria.health.entity.UserVIPInfo;
import cn.velmeria.health.manager.health39.task.HAsyncTask;
import cn.velmeria.health.manager.health39.task.HAsyncTaskExecuteResult;

/**
 * The server's answer to an upgrade to VIP: when the upgrade went through (update state 0) the
 * user's VIP row is written again (member, the new type, the end moved on by the added days from
 * now or from the old end if later); the last caller's callback then gets the answer and the state
 * kept locally. A refused upgrade gets no VIP info (the screens count info as success).
 */
class UpdateToVipTask extends HAsyncTask<UserVIPInfo> {
	private static final long SECONDS_PER_DAY = 24 * 60 * 60;

	private final UpdateToVIPManager manager;
	private final UserVIPInfo oldInfo;
	private final int code;
	private final int updateState;
	private final long addUsaDays;
	private final int freeQuestionNumber;
	private final int vipType;
	private final int subScribe;
	private final int uid;

	UpdateToVipTask(UpdateToVIPManager manager, UserVIPInfo oldInfo, int code, int updateState, long addUsaDays,
			int freeQuestionNumber, int vipType, int subScribe, int uid) {
		this.manager = manager;
		this.oldInfo = oldInfo;
		this.code = code;
		this.updateState = updateState;
		this.addUsaDays = addUsaDays;
		this.freeQuestionNumber = freeQuestionNumber;
		this.vipType = vipType;
		this.subScribe = subScribe;
		this.uid = uid;
	}

	@Override
	public HAsyncTaskExecuteResult<UserVIPInfo> runOnBackground(HAsyncTaskExecuteResult<UserVIPInfo> taskResult) {
		DBUserVIPInfo table = DBManager.getInstance().getHealthDBHelper().getDbUserVIPInfo();
		if (updateState == 0) {
			long now = System.currentTimeMillis() / 1000;
			long start = oldInfo != null && oldInfo.getEndDays() > now ? oldInfo.getEndDays() : now;
			UserVIPInfo info = new UserVIPInfo();
			info.setUserId(uid);
			info.setIsVIP(0);
			info.setVIPLevel(vipType);
			info.setEndDays(start + addUsaDays * SECONDS_PER_DAY);
			info.setQuestionAddNumber(freeQuestionNumber);
			if (oldInfo != null) {
				info.setAdvQuestionNumber(oldInfo.getAdvQuestionNumber());
				info.setIsSettedHealthCare(oldInfo.getIsSettedHealthCare());
			}
			table.deleteUserVIP(uid);
			table.addUserVIPToDB(info);
			taskResult.setData(table.loadUserVIPInfo(uid));
		}
		return taskResult;
	}

	@Override
	public void runOnUIThread(HAsyncTaskExecuteResult<UserVIPInfo> taskExecuteResult) {
		if (UpdateToVIPManager.callback != null) {
			UpdateToVIPManager.callback.OnUpdateToVIPChange(code, updateState, vipType, addUsaDays, taskExecuteResult.getData());
		}
	}
}
