package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.entity.report.BMISpecialReport;
import cn.velmeria.health.entity.report.ReportsCache;
import cn.velmeria.health.manager.account.PesLoginManager;

import org.json.JSONObject;

/**
 * Reads the signed-in user's cached BMI report (report type 10) and hands it to the
 * callback on the UI thread as FROM_DB: state 0 with the report, or -1 with null when none is kept.
 */
class BmiReportDbTask extends AsyncTask<Void, Void, BMISpecialReport> {
	private final SpecialReportManger manager;
	private final SpecialReportManger.OnGetBMISpecialReportCallback callback;

	BmiReportDbTask(SpecialReportManger manager, SpecialReportManger.OnGetBMISpecialReportCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected BMISpecialReport doInBackground(Void... params) {
		ReportsCache cache = manager.healthDbHelper.getDbReportsCache()
				.getLastReportsCache(PesLoginManager.getInstance().getUid(), 10);
		if (cache == null) {
			return null;
		}
		try {
			return manager.parseBmiReport(new JSONObject(cache.getJson()));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(BMISpecialReport report) {
		if (callback != null) {
			callback.onGetBMISpecialReprotStateChanged(SpecialReportManger.FROM_DB, report != null ? 0 : -1, report);
		}
	}
}
