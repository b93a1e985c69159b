/*
 * The database query runs on the shared thread-pool executor rather than the serial default, so it
 * may run alongside other tasks, and the list is handed to the callback on the UI thread.
 */
package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.entity.NewDataInfo;
import cn.velmeria.health.manager.account.PesLoginManager;

import java.util.ArrayList;

/** The user's new data reminders whose readings are not fetched yet (isPull 0). */
class NewDatasFromDbTask extends AsyncTask<Void, Void, ArrayList<NewDataInfo>> {

	private final NewDataManager manager;
	private final NewDataManager.IOnGetNewDatasCallback callback;

	NewDatasFromDbTask(NewDataManager manager, NewDataManager.IOnGetNewDatasCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	public void execute() {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected ArrayList<NewDataInfo> doInBackground(Void... params) {
		// The user id is read on the background thread when the task runs, not when the task is
		// built.
		return manager.healthDbHelper.getDbNewData().getNewDataInfos(PesLoginManager.getInstance().getUid(), 0);
	}

	@Override
	protected void onPostExecute(ArrayList<NewDataInfo> datas) {
		if (callback != null) {
			callback.onGetNewDatasStateChanged(datas);
		}
	}
}
