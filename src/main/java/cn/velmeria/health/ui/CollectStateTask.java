package cn.velmeria.health.ui;

import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.health39.task.HAsyncTask;
import cn.velmeria.health.manager.health39.task.HAsyncTaskExecuteResult;

/**
 * Looks ShareBrowserUI's article up among the user's collected knowledge items (type 4) in the local
 * table and shows the collect button selected when it is there.
 */
class CollectStateTask extends HAsyncTask<UserCollectionInfo> {

	private final ShareBrowserUI ui;

	CollectStateTask(ShareBrowserUI ui) {
		this.ui = ui;
	}

	@Override
	public HAsyncTaskExecuteResult<UserCollectionInfo> runOnBackground(HAsyncTaskExecuteResult<UserCollectionInfo> taskResult) {
		int uid = PesLoginManager.getInstance().getUid();
		taskResult.setData(DBManager.getInstance().getHealthDBHelper().getDbUserCollection()
				.getOneUserCollectionInfo(uid, ui.info.getId(), 4));
		return taskResult;
	}

	@Override
	public void runOnUIThread(HAsyncTaskExecuteResult<UserCollectionInfo> taskExecuteResult) {
		ui.collected = taskExecuteResult.getData() != null;
		ui.collectButton.setSelected(ui.collected);
	}
}
