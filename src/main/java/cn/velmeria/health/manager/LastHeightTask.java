package cn.velmeria.health.manager;

import android.os.AsyncTask;

import cn.velmeria.health.entity.HeightInfo;

/**
 * Reads the user's latest stored height reading and hands it to the callback on the UI thread:
 * state 0 with the reading, or -1 with null when there is none.
 */
class LastHeightTask extends AsyncTask<Void, Void, HeightInfo> {
	private final GetOneMesureRecord record;
	private final GetOneMesureRecord.OnGetOneHeightInfoCallback callback;

	LastHeightTask(GetOneMesureRecord record, GetOneMesureRecord.OnGetOneHeightInfoCallback callback) {
		this.record = record;
		this.callback = callback;
	}

	@Override
	protected HeightInfo doInBackground(Void... params) {
		return record.dbHelper.getDbHeight().getLastHeightInfo(GetOneMesureRecord.uid);
	}

	@Override
	protected void onPostExecute(HeightInfo result) {
		if (callback != null) {
			callback.onGetOneHeightInfoStateChnaged(result != null ? 0 : -1, result);
		}
	}
}
