package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.entity.StepCountInfo;

/**
 * Reads the user's latest stored step count reading and hands it to the callback on the UI thread:
 * state 0 with the reading, or -1 with null when there is none.
 */
class LastStepCountTask extends AsyncTask<Void, Void, StepCountInfo> {
	private final GetOneMesureRecord record;
	private final GetOneMesureRecord.OnGetOneStepCountInfoCallback callback;

	LastStepCountTask(GetOneMesureRecord record, GetOneMesureRecord.OnGetOneStepCountInfoCallback callback) {
		this.record = record;
		this.callback = callback;
	}

	@Override
	protected StepCountInfo doInBackground(Void... params) {
		return record.dbHelper.getDbStepCount().getLatestStepCountInfo(GetOneMesureRecord.uid);
	}

	@Override
	protected void onPostExecute(StepCountInfo result) {
		if (callback != null) {
			callback.onGetOneStepCountInfoStateChange(result != null ? 0 : -1, result);
		}
	}
}
