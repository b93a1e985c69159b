package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.entity.SleepInfo;

/**
 * Reads the user's latest stored sleep reading and hands it to the callback on the UI thread:
 * state 0 with the reading, or -1 with null when there is none.
 */
class LastSleepTask extends AsyncTask<Void, Void, SleepInfo> {
	private final GetOneMesureRecord record;
	private final GetOneMesureRecord.OnGetOneSleepInfoCallback callback;

	LastSleepTask(GetOneMesureRecord record, GetOneMesureRecord.OnGetOneSleepInfoCallback callback) {
		this.record = record;
		this.callback = callback;
	}

	@Override
	protected SleepInfo doInBackground(Void... params) {
		return record.dbHelper.getDbSleep().getLastSleepInfo(GetOneMesureRecord.uid);
	}

	@Override
	protected void onPostExecute(SleepInfo result) {
		if (callback != null) {
			callback.onGetOneSleepInfoStateChange(result != null ? 0 : -1, result);
		}
	}
}
