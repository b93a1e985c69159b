package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.manager.account.PesLoginManager;

/** All new data were seen: the user's new data reminders are removed. */
class ClearNewDataRemindTask extends AsyncTask<Void, Void, Void> {

	private final NewDataManager manager;

	ClearNewDataRemindTask(NewDataManager manager) {
		this.manager = manager;
	}

	public void execute() {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected Void doInBackground(Void... params) {
		manager.healthDbHelper.getDbNewData().delAllNewDataInfo(PesLoginManager.getInstance().getUid());
		return null;
	}
}
