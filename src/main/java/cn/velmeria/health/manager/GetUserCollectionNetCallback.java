package cn.velmeria.health.manager;

import cn.velmeria.health.db.DBUserCollection;
import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.health39.task.HAsyncTask;
import cn.velmeria.health.manager.health39.task.HAsyncTaskExecuteResult;
import cn.velmeria.hwp.util.HWPCallback;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The server's list of the user's collections of one type (op 1018, get): on code 0 it replaces the
 * user's rows of that type in the local table and goes to the callback (source 1, the server); on
 * failure the callback gets the code and null. The callback may be null (a refresh after sign-in).
 */
class GetUserCollectionNetCallback implements HWPCallback {
	private final UserCollectionManager manager;
	private final UserCollectionManager.GetUserCollectionCallback callback;
	private final int collectType;

	GetUserCollectionNetCallback(UserCollectionManager manager, UserCollectionManager.GetUserCollectionCallback callback, int collectType) {
		this.manager = manager;
		this.callback = callback;
		this.collectType = collectType;
	}

	@Override
	public void onHWPCallback(JSONObject data) {
		final int code = data == null ? -1 : data.optInt("code", -1);
		if (code != 0) {
			if (callback != null) {
				callback.onGetUserCollectionStateChnaged(code, collectType, 1, null);
			}
			return;
		}
		final ArrayList<UserCollectionInfo> list = manager.parseUserCollections(data);
		new HAsyncTask<ArrayList<UserCollectionInfo>>() {
			@Override
			public HAsyncTaskExecuteResult<ArrayList<UserCollectionInfo>> runOnBackground(HAsyncTaskExecuteResult<ArrayList<UserCollectionInfo>> taskResult) {
				int uid = PesLoginManager.getInstance().getUid();
				DBUserCollection table = DBManager.getInstance().getHealthDBHelper().getDbUserCollection();
				for (UserCollectionInfo old : table.getAllUserCollections(uid, collectType)) {
					table.deleteUserCollectOne(uid, old.getCollectId(), collectType);
				}
				ArrayList<UserCollectionInfo> kept = new ArrayList<UserCollectionInfo>();
				for (UserCollectionInfo info : list) {
					if (info.getIsDelete() == 0) {
						kept.add(info);
					}
				}
				table.addUserCollectionsToDB(kept);
				taskResult.setData(kept);
				return taskResult;
			}

			@Override
			public void runOnUIThread(HAsyncTaskExecuteResult<ArrayList<UserCollectionInfo>> taskExecuteResult) {
				if (callback != null) {
					callback.onGetUserCollectionStateChnaged(0, collectType, 1, taskExecuteResult.getData());
				}
			}
		}.execute();
	}
}
