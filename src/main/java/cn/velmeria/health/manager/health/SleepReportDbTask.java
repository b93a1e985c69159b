package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.entity.report.SleepSpecialReport;
import cn.velmeria.health.entity.report.ReportsCache;
import cn.velmeria.health.manager.account.PesLoginManager;

import org.json.JSONObject;

/**
 * Reads the signed-in user's cached sleep report (report type 12) and hands it to the
 * callback on the UI thread as FROM_DB: state 0 with the report, or -1 with null when none is kept.
 */
class SleepReportDbTask extends AsyncTask<Void, Void, SleepSpecialReport> {
	private final SpecialReportManger manager;
	private final SpecialReportManger.OnGetSleepSpecialReportCallback callback;

	SleepReportDbTask(SpecialReportManger manager, SpecialReportManger.OnGetSleepSpecialReportCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected SleepSpecialReport doInBackground(Void... params) {
		ReportsCache cache = manager.healthDbHelper.getDbReportsCache()
				.getLastReportsCache(PesLoginManager.getInstance().getUid(), 12);
		if (cache == null) {
			return null;
		}
		try {
			return manager.parseSleepReport(new JSONObject(cache.getJson()));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(SleepSpecialReport report) {
		if (callback != null) {
			callback.onGetSleepSpecialReprotStateChanged(SpecialReportManger.FROM_DB, report != null ? 0 : -1, report);
		}
	}
}
