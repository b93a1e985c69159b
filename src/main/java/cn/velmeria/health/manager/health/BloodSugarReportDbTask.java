package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.entity.report.BGSpecialReport;
import cn.velmeria.health.entity.report.ReportsCache;
import cn.velmeria.health.manager.account.PesLoginManager;

import org.json.JSONObject;

/**
 * Reads the signed-in user's cached blood-glucose report (report type 5) and hands it to the
 * callback on the UI thread as FROM_DB: state 0 with the report, or -1 with null when none is kept.
 */
class BloodSugarReportDbTask extends AsyncTask<Void, Void, BGSpecialReport> {
	private final SpecialReportManger manager;
	private final SpecialReportManger.OnGetBGSpecialReportCallback callback;

	BloodSugarReportDbTask(SpecialReportManger manager, SpecialReportManger.OnGetBGSpecialReportCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected BGSpecialReport doInBackground(Void... params) {
		ReportsCache cache = manager.healthDbHelper.getDbReportsCache()
				.getLastReportsCache(PesLoginManager.getInstance().getUid(), 5);
		if (cache == null) {
			return null;
		}
		try {
			return manager.parseBloodSugarReport(new JSONObject(cache.getJson()));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(BGSpecialReport report) {
		if (callback != null) {
			callback.onGetBGSpecialReprotStateChanged(SpecialReportManger.FROM_DB, report != null ? 0 : -1, report);
		}
	}
}
