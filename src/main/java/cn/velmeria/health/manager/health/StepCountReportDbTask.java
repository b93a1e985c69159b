package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.entity.report.SCSpecialReport;
import cn.velmeria.health.entity.report.ReportsCache;
import cn.velmeria.health.manager.account.PesLoginManager;

import org.json.JSONObject;

/**
 * Reads the signed-in user's cached step-count report (report type 11) and hands it to the
 * callback on the UI thread as FROM_DB: state 0 with the report, or -1 with null when none is kept.
 */
class StepCountReportDbTask extends AsyncTask<Void, Void, SCSpecialReport> {
	private final SpecialReportManger manager;
	private final SpecialReportManger.OnGetSCSpecialReportCallback callback;

	StepCountReportDbTask(SpecialReportManger manager, SpecialReportManger.OnGetSCSpecialReportCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected SCSpecialReport doInBackground(Void... params) {
		ReportsCache cache = manager.healthDbHelper.getDbReportsCache()
				.getLastReportsCache(PesLoginManager.getInstance().getUid(), 11);
		if (cache == null) {
			return null;
		}
		try {
			return manager.parseStepCountReport(new JSONObject(cache.getJson()));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(SCSpecialReport report) {
		if (callback != null) {
			callback.onGetSCSpecialReprotStateChanged(SpecialReportManger.FROM_DB, report != null ? 0 : -1, report);
		}
	}
}
