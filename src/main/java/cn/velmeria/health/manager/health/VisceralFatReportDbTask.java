package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.entity.report.VisceralFatSpecialReport;
import cn.velmeria.health.entity.report.ReportsCache;
import cn.velmeria.health.manager.account.PesLoginManager;

import org.json.JSONObject;

/**
 * Reads the signed-in user's cached visceral-fat report (report type 9) and hands it to the
 * callback on the UI thread as FROM_DB: state 0 with the report, or -1 with null when none is kept.
 */
class VisceralFatReportDbTask extends AsyncTask<Void, Void, VisceralFatSpecialReport> {
	private final SpecialReportManger manager;
	private final SpecialReportManger.OnGetVFSpecialReportCallback callback;

	VisceralFatReportDbTask(SpecialReportManger manager, SpecialReportManger.OnGetVFSpecialReportCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected VisceralFatSpecialReport doInBackground(Void... params) {
		ReportsCache cache = manager.healthDbHelper.getDbReportsCache()
				.getLastReportsCache(PesLoginManager.getInstance().getUid(), 9);
		if (cache == null) {
			return null;
		}
		try {
			return manager.parseVisceralFatReport(new JSONObject(cache.getJson()));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(VisceralFatSpecialReport report) {
		if (callback != null) {
			callback.onGetVFSpecialReprotStateChanged(SpecialReportManger.FROM_DB, report != null ? 0 : -1, report);
		}
	}
}
