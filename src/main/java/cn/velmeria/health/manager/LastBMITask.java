package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.entity.BMIInfo;

/**
 * Reads the user's latest stored BMI reading and hands it to the callback on the UI thread:
 * state 0 with the reading, or -1 with null when there is none.
 */
class LastBMITask extends AsyncTask<Void, Void, BMIInfo> {
	private final GetOneMesureRecord record;
	private final GetOneMesureRecord.OnGetOneBMIInfoCallback callback;

	LastBMITask(GetOneMesureRecord record, GetOneMesureRecord.OnGetOneBMIInfoCallback callback) {
		this.record = record;
		this.callback = callback;
	}

	@Override
	protected BMIInfo doInBackground(Void... params) {
		return record.dbHelper.getDbBMI().getLastBMIInfo(GetOneMesureRecord.uid);
	}

	@Override
	protected void onPostExecute(BMIInfo result) {
		if (callback != null) {
			callback.onGetOneBMIInfoStateChange(result != null ? 0 : -1, result);
		}
	}
}
