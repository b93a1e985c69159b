package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.entity.report.WaterSpecialReport;
import cn.velmeria.health.entity.report.ReportsCache;
import cn.velmeria.health.manager.account.PesLoginManager;

import org.json.JSONObject;

/**
 * Reads the signed-in user's cached body-water report (report type 8) and hands it to the
 * callback on the UI thread as FROM_DB: state 0 with the report, or -1 with null when none is kept.
 */
class WaterReportDbTask extends AsyncTask<Void, Void, WaterSpecialReport> {
	private final SpecialReportManger manager;
	private final SpecialReportManger.OnGetWaterSpecialReportCallback callback;

	WaterReportDbTask(SpecialReportManger manager, SpecialReportManger.OnGetWaterSpecialReportCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected WaterSpecialReport doInBackground(Void... params) {
		ReportsCache cache = manager.healthDbHelper.getDbReportsCache()
				.getLastReportsCache(PesLoginManager.getInstance().getUid(), 8);
		if (cache == null) {
			return null;
		}
		try {
			return manager.parseWaterReport(new JSONObject(cache.getJson()));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(WaterSpecialReport report) {
		if (callback != null) {
			callback.onGetWaterSpecialReprotStateChanged(SpecialReportManger.FROM_DB, report != null ? 0 : -1, report);
		}
	}
}
