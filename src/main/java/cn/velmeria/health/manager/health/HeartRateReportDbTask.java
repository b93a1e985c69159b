package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.entity.report.HRSpecialReport;
import cn.velmeria.health.entity.report.ReportsCache;
import cn.velmeria.health.manager.account.PesLoginManager;

import org.json.JSONObject;

/**
 * Reads the signed-in user's cached heart-rate report (report type 4) and hands it to the
 * callback on the UI thread as FROM_DB: state 0 with the report, or -1 with null when none is kept.
 */
class HeartRateReportDbTask extends AsyncTask<Void, Void, HRSpecialReport> {
	private final SpecialReportManger manager;
	private final SpecialReportManger.OnGetHRSpecialReportCallback callback;

	HeartRateReportDbTask(SpecialReportManger manager, SpecialReportManger.OnGetHRSpecialReportCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected HRSpecialReport doInBackground(Void... params) {
		ReportsCache cache = manager.healthDbHelper.getDbReportsCache()
				.getLastReportsCache(PesLoginManager.getInstance().getUid(), 4);
		if (cache == null) {
			return null;
		}
		try {
			return manager.parseHeartRateReport(new JSONObject(cache.getJson()));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(HRSpecialReport report) {
		if (callback != null) {
			callback.onGetHRSpecialReprotStateChanged(SpecialReportManger.FROM_DB, report != null ? 0 : -1, report);
		}
	}
}
