package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.entity.BloodPressureInfo;

/**
 * Reads the user's latest stored blood pressure reading and hands it to the callback on the UI thread:
 * state 0 with the reading, or -1 with null when there is none.
 */
class LastBloodPressureTask extends AsyncTask<Void, Void, BloodPressureInfo> {
	private final GetOneMesureRecord record;
	private final GetOneMesureRecord.OnGetOneBloodPressureInfoCallback callback;

	LastBloodPressureTask(GetOneMesureRecord record, GetOneMesureRecord.OnGetOneBloodPressureInfoCallback callback) {
		this.record = record;
		this.callback = callback;
	}

	@Override
	protected BloodPressureInfo doInBackground(Void... params) {
		return record.dbHelper.getDbBloodPressure().getLatestBloodPressureInfo(GetOneMesureRecord.uid);
	}

	@Override
	protected void onPostExecute(BloodPressureInfo result) {
		if (callback != null) {
			callback.onGetOneBloodPressureInfoStateChnaged(result != null ? 0 : -1, result);
		}
	}
}
