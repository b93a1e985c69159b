package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.entity.report.FMRSpecialReport;
import cn.velmeria.health.entity.report.ReportsCache;
import cn.velmeria.health.manager.account.PesLoginManager;

import org.json.JSONObject;

/**
 * Reads the signed-in user's cached fat and muscle rate report (report type 6) and hands it to the
 * callback on the UI thread as FROM_DB: state 0 with the report, or -1 with null when none is kept.
 */
class FatRateReportDbTask extends AsyncTask<Void, Void, FMRSpecialReport> {
	private final SpecialReportManger manager;
	private final SpecialReportManger.OnGetFMRSpecialReportCallback callback;

	FatRateReportDbTask(SpecialReportManger manager, SpecialReportManger.OnGetFMRSpecialReportCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected FMRSpecialReport doInBackground(Void... params) {
		ReportsCache cache = manager.healthDbHelper.getDbReportsCache()
				.getLastReportsCache(PesLoginManager.getInstance().getUid(), 6);
		if (cache == null) {
			return null;
		}
		try {
			return manager.parseFatRateReport(new JSONObject(cache.getJson()));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(FMRSpecialReport report) {
		if (callback != null) {
			callback.onGetFMRSpecialReprotStateChanged(SpecialReportManger.FROM_DB, report != null ? 0 : -1, report);
		}
	}
}
