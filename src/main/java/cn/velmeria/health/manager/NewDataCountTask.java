package cn.velmeria.health.manager;

import android.os.AsyncTask;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/** Counts the user's new data not yet fetched and tells the callback on the UI thread. */
class NewDataCountTask extends AsyncTask<Void, Void, Integer> {

	/**
	 * Runs the count and NewDataNotificationTask in turn, so that a count read after new data
	 * were kept is not raised by them again.
	 */
	static final Executor IN_TURN = Executors.newSingleThreadExecutor();

	private final NewDataManager manager;
	private final int uid;
	private final NewDataManager.IOnGetNewDataCountCallback callback;

	NewDataCountTask(NewDataManager manager, int uid, NewDataManager.IOnGetNewDataCountCallback callback) {
		this.manager = manager;
		this.uid = uid;
		this.callback = callback;
	}

	public void execute() {
		executeOnExecutor(IN_TURN);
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
