package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.SleepInfo;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.DateUtils;

/**
 * Finds the logged-in user's sleep record measured on the previous day and hands it to the
 * callback on the UI thread: state 0 with the record, or state -1 with null when there is none.
 */
class FetchYesterdaySleepTask extends AsyncTask<Void, Void, BaseMeasureResult> {
	private final MeasureRecordManager manager;
	private final MeasureRecordManager.IOnGetLastRecordFromDbCallback callback;

	FetchYesterdaySleepTask(MeasureRecordManager manager, MeasureRecordManager.IOnGetLastRecordFromDbCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected BaseMeasureResult doInBackground(Void... params) {
		long yesterday = DateUtils.getYesterdayTimesmorning();
		for (SleepInfo info : manager.healthDbHelper.getDbSleep().getAllRecords(PesLoginManager.getInstance().getUid())) {
			if (DateUtils.isSameDay(info.getInsertDt(), yesterday)) {
				return info;
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(BaseMeasureResult result) {
		if (callback != null) {
			callback.onGetLastRecordFromDbStateChanged(result != null ? 0 : -1, result);
		}
	}
}
