package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.entity.WeightInfo;

/**
 * Reads the user's latest stored weight reading and hands it to the callback on the UI thread:
 * state 0 with the reading, or -1 with null when there is none.
 */
class LastWeightTask extends AsyncTask<Void, Void, WeightInfo> {
	private final GetOneMesureRecord record;
	private final GetOneMesureRecord.OnGetOneWeightInfoCallback callback;

	LastWeightTask(GetOneMesureRecord record, GetOneMesureRecord.OnGetOneWeightInfoCallback callback) {
		this.record = record;
		this.callback = callback;
	}

	@Override
	protected WeightInfo doInBackground(Void... params) {
		return record.dbHelper.getDbWeight().getLastWeightInfo(GetOneMesureRecord.uid);
	}

	@Override
	protected void onPostExecute(WeightInfo result) {
		if (callback != null) {
			callback.onGetOneWeightInfoStateChaged(result != null ? 0 : -1, result);
		}
	}
}
