package cn.velmeria.health.manager;

import android.os.AsyncTask;

/** Counts the user's new data not yet fetched and tells the callback on the UI thread. */
class NewDataCountTask extends AsyncTask<Void, Void, Integer> {

	private final NewDataManager manager;
	private final int uid;
	private final NewDataManager.IOnGetNewDataCountCallback callback;

	NewDataCountTask(NewDataManager manager, int uid, NewDataManager.IOnGetNewDataCountCallback callback) {
		this.manager = manager;
		this.uid = uid;
		this.callback = callback;
	}

	public void execute() {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected Integer doInBackground(Void... params) {
		return manager.healthDbHelper.getDbNewData().getNewDataCount(uid);
	}

	@Override
	protected void onPostExecute(Integer count) {
		if (callback != null) {
			callback.onGetNewDataCountStateChanged(count);
		}
	}
}
