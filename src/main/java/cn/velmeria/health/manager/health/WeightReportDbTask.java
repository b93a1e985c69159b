package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.entity.report.WeightSpecialReport;
import cn.velmeria.health.entity.report.ReportsCache;
import cn.velmeria.health.manager.account.PesLoginManager;

import org.json.JSONObject;

/**
 * Reads the signed-in user's cached weight report (report type 3) and hands it to the
 * callback on the UI thread as FROM_DB: state 0 with the report, or -1 with null when none is kept.
 */
class WeightReportDbTask extends AsyncTask<Void, Void, WeightSpecialReport> {
	private final SpecialReportManger manager;
	private final SpecialReportManger.OnGetWeightSpecialReportCallback callback;

	WeightReportDbTask(SpecialReportManger manager, SpecialReportManger.OnGetWeightSpecialReportCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected WeightSpecialReport doInBackground(Void... params) {
		ReportsCache cache = manager.healthDbHelper.getDbReportsCache()
				.getLastReportsCache(PesLoginManager.getInstance().getUid(), 3);
		if (cache == null) {
			return null;
		}
		try {
			return manager.parseWeightReport(new JSONObject(cache.getJson()));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(WeightSpecialReport report) {
		if (callback != null) {
			callback.onGetWeightSpecialReprotStateChanged(SpecialReportManger.FROM_DB, report != null ? 0 : -1, report);
		}
	}
}
