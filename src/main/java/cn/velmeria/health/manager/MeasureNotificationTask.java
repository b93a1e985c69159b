package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.NewDataInfo;
import cn.velmeria.health.manager.account.PesLoginManager;

/**
 * A device of the user measured (a push): the measurement time is kept as new data to fetch, one
 * more for a time already kept, and the reminder count goes up by one.
 */
class MeasureNotificationTask extends AsyncTask<Void, Void, Void> {

	private final NewDataManager manager;
	private final int measureType;
	private final long time;
	private final int samplingType;

	MeasureNotificationTask(NewDataManager manager, int measureType, long time, int samplingType) {
		this.manager = manager;
		this.measureType = measureType;
		this.time = time;
		this.samplingType = samplingType;
	}

	public void execute() {
		executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	protected Void doInBackground(Void... params) {
		int uid = PesLoginManager.getInstance().getUid();
		if (manager.healthDbHelper.getDbNewData().isNewDataInfoExist(uid, time, time)) {
			manager.healthDbHelper.getDbNewData().updateNewDataCount(uid, time);
		} else {
			NewDataInfo info = new NewDataInfo();
			info.setUserId(uid);
			info.setDeviceId(measureType);
			info.setBeginDt(time);
			info.setEndDt(time);
			info.setDataCount(1);
			info.setIsPull(0);
			manager.healthDbHelper.getDbNewData().addNewDataInfo(info);
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void v) {
		HApplication.getInstance().getManager(NewDataRemindManager.class).onReceiverNewData(1);
	}
}
