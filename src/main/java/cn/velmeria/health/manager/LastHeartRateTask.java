package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.entity.HeartRateInfo;

/**
 * Reads the user's latest stored heart rate reading and hands it to the callback on the UI thread:
 * state 0 with the reading, or -1 with null when there is none.
 */
class LastHeartRateTask extends AsyncTask<Void, Void, HeartRateInfo> {
	private final GetOneMesureRecord record;
	private final GetOneMesureRecord.OnGetOneHeartRateInfoCallback callback;

	LastHeartRateTask(GetOneMesureRecord record, GetOneMesureRecord.OnGetOneHeartRateInfoCallback callback) {
		this.record = record;
		this.callback = callback;
	}

	@Override
	protected HeartRateInfo doInBackground(Void... params) {
		return record.dbHelper.getDbHeartRate().getLatestHeartRateInfo(GetOneMesureRecord.uid);
	}

	@Override
	protected void onPostExecute(HeartRateInfo result) {
		if (callback != null) {
			callback.onGetOneHeartRateInfoSateChange(result != null ? 0 : -1, result);
		}
	}
}
