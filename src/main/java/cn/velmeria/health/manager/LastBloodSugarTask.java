package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.entity.BloodSugarInfo;

/**
 * Reads the user's latest stored blood sugar reading and hands it to the callback on the UI thread:
 * state 0 with the reading, or -1 with null when there is none.
 */
class LastBloodSugarTask extends AsyncTask<Void, Void, BloodSugarInfo> {
	private final GetOneMesureRecord record;
	private final GetOneMesureRecord.OnGetOneBloodSugarInfoCallback callback;

	LastBloodSugarTask(GetOneMesureRecord record, GetOneMesureRecord.OnGetOneBloodSugarInfoCallback callback) {
		this.record = record;
		this.callback = callback;
	}

	@Override
	protected BloodSugarInfo doInBackground(Void... params) {
		return record.dbHelper.getDbBloodSugar().getLatestBloodSugarInfo(GetOneMesureRecord.uid);
	}

	@Override
	protected void onPostExecute(BloodSugarInfo result) {
		if (callback != null) {
			callback.onGetOneBloodSugarInfoStateChaged(result != null ? 0 : -1, result);
		}
	}
}
