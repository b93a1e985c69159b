package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

/** Marks the user's new reading logged at logDt as a failed upload, off the UI thread. */
class MarkRecordFailedTask extends AsyncTask<Void, Void, Void> {
	private final MeasureRecordManager manager;
	private final int uid;
	private final long logDt;

	MarkRecordFailedTask(MeasureRecordManager manager, int uid, long logDt) {
		this.manager = manager;
		this.uid = uid;
		this.logDt = logDt;
	}

	@Override
	protected Void doInBackground(Void... params) {
		manager.healthDbHelper.getDbPostFailedMeasureResult().updateNewMeasureResultToFailed(uid, logDt);
		return null;
	}
}
