/*
 * Extends the project's HAsyncTask: runOnBackground does the lookup and stores the row in the task
 * result, and runOnUIThread reads it back from that same result object for the callback.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.health39.task.HAsyncTask;
import cn.velmeria.health.manager.health39.task.HAsyncTaskExecuteResult;

/**
 * Looks one collection of the signed-in user up in the local table; the callback gets it, or null
 * when the item is not collected.
 */
class OneUserCollectionDbLoader extends HAsyncTask<UserCollectionInfo> {
	private final UserCollectionManager manager;
	private final int collectType;
	private final int collectId;
	private final UserCollectionManager.OnOneCollectCallback callback;

	OneUserCollectionDbLoader(UserCollectionManager manager, int collectType, int collectId, UserCollectionManager.OnOneCollectCallback callback) {
		this.manager = manager;
		this.collectType = collectType;
		this.collectId = collectId;
		this.callback = callback;
	}

	@Override
	public HAsyncTaskExecuteResult<UserCollectionInfo> runOnBackground(HAsyncTaskExecuteResult<UserCollectionInfo> taskResult) {
		// The signed-in user is read when the task runs, so the lookup uses whoever is signed in
		// at that moment, not at construction.
		int uid = PesLoginManager.getInstance().getUid();
		// Note the argument order here: id first, then type, the reverse of the constructor.
		taskResult.setData(DBManager.getInstance().getHealthDBHelper().getDbUserCollection().getOneUserCollectionInfo(uid, collectId, collectType));
		return taskResult;
	}

	@Override
	public void runOnUIThread(HAsyncTaskExecuteResult<UserCollectionInfo> taskExecuteResult) {
		if (callback != null) {
			callback.onOneCollectStateChanged(taskExecuteResult.getData());
		}
	}
}
