/*
 * Turns the server's reply to an add-collection request into a local record and a result code. A
 * non-zero code is passed on at once; code 0 starts an HAsyncTask that rewrites the local row in
 * the background and then reports 0 from its UI-thread step, so the caller hears of success only
 * after the row has been written.
 */
package cn.velmeria.health.manager;

import cn.velmeria.health.entity.UserCollectionInfo;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.health39.task.HAsyncTask;
import cn.velmeria.health.manager.health39.task.HAsyncTaskExecuteResult;
import cn.velmeria.hwp.util.HWPCallback;

import org.json.JSONObject;

/**
 * The server's answer to collecting an item (op 1018, add): on code 0 the item is kept in the local
 * table, then the callback gets 0; otherwise it gets the server's code, or -1 when the server could
 * not be reached.
 */
class AddCollectCallback implements HWPCallback {
	private final UserCollectionManager manager;
	private final int collectId;
	private final int collectType;
	private final UserCollectionManager.OnCollectCallback callback;

	AddCollectCallback(UserCollectionManager manager, int collectId, int collectType, UserCollectionManager.OnCollectCallback callback) {
		this.manager = manager;
		this.collectId = collectId;
		this.collectType = collectType;
		this.callback = callback;
	}

	@Override
	public void onHWPCallback(JSONObject data) {
		// A null reply and a reply with no "code" both become -1, so the callback cannot tell an
		// unreachable server from a malformed answer.
		final int code = data == null ? -1 : data.optInt("code", -1);
		if (code != 0) {
			if (callback != null) {
				callback.onCollectStateChanged(code);
			}
			return;
		}
		new HAsyncTask<Void>() {
			@Override
			public HAsyncTaskExecuteResult<Void> runOnBackground(HAsyncTaskExecuteResult<Void> taskResult) {
				int uid = PesLoginManager.getInstance().getUid();
				UserCollectionInfo info = new UserCollectionInfo();
				info.setUserId(uid);
				info.setCollectId(collectId);
				info.setCollectType(collectType);
				info.setInsertDt(System.currentTimeMillis());
				info.setIsDelete(0);
				// The old row for the same user, item and type is deleted first, so collecting an
				// item twice leaves one row, carrying the new insert time and isDelete 0.
				DBManager.getInstance().getHealthDBHelper().getDbUserCollection().deleteUserCollectOne(uid, collectId, collectType);
				DBManager.getInstance().getHealthDBHelper().getDbUserCollection().addUserCollectionToDB(info);
				return taskResult;
			}

			@Override
			public void runOnUIThread(HAsyncTaskExecuteResult<Void> taskExecuteResult) {
				// Success is reported here on the UI thread rather than in onHWPCallback, after
				// both table writes.
				if (callback != null) {
					callback.onCollectStateChanged(0);
				}
			}
		}.execute();
	}
}
