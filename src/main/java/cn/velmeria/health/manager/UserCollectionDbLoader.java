package cn.velmeria.health.manager;

import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.health39.task.HAsyncTask;
import cn.velmeria.health.manager.health39.task.HAsyncTaskExecuteResult;

import java.util.ArrayList;

/**
 * Reads the signed-in user's collections of one type from the local table and hands them to the
 * callback on the UI thread (state 0, the type, source 0 for the local table).
 */
class UserCollectionDbLoader extends HAsyncTask<ArrayList<UserCollectionInfo>> {
	private final UserCollectionManager manager;
	private final int collectType;
	private final UserCollectionManager.GetUserCollectionCallback callback;

	UserCollectionDbLoader(UserCollectionManager manager, int collectType, UserCollectionManager.GetUserCollectionCallback callback) {
		this.manager = manager;
		this.collectType = collectType;
		this.callback = callback;
	}

	@Override
	public HAsyncTaskExecuteResult<ArrayList<UserCollectionInfo>> runOnBackground(HAsyncTaskExecuteResult<ArrayList<UserCollectionInfo>> taskResult) {
		int uid = PesLoginManager.getInstance().getUid();
		taskResult.setData(DBManager.getInstance().getHealthDBHelper().getDbUserCollection().getAllUserCollections(uid, collectType));
		return taskResult;
	}

	@Override
	public void runOnUIThread(HAsyncTaskExecuteResult<ArrayList<UserCollectionInfo>> taskExecuteResult) {
		if (callback != null) {
			callback.onGetUserCollectionStateChnaged(0, collectType, 0, taskExecuteResult.getData());
		}
	}
}
