package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.entity.report.HeightSpecialReport;
import cn.velmeria.health.entity.report.ReportsCache;
import cn.velmeria.health.manager.account.PesLoginManager;

import org.json.JSONObject;

/**
 * Reads the signed-in user's cached height report (report type 2) and hands it to the
 * callback on the UI thread as FROM_DB: state 0 with the report, or -1 with null when none is kept.
 */
class HeightReportDbTask extends AsyncTask<Void, Void, HeightSpecialReport> {
	private final SpecialReportManger manager;
	private final SpecialReportManger.OnGetHeightSpecialReportCallback callback;

	HeightReportDbTask(SpecialReportManger manager, SpecialReportManger.OnGetHeightSpecialReportCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected HeightSpecialReport doInBackground(Void... params) {
		ReportsCache cache = manager.healthDbHelper.getDbReportsCache()
				.getLastReportsCache(PesLoginManager.getInstance().getUid(), 2);
		if (cache == null) {
			return null;
		}
		try {
			return manager.parseHeightReport(new JSONObject(cache.getJson()));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(HeightSpecialReport report) {
		if (callback != null) {
			callback.onGetHeightSpecialReprotStateChanged(SpecialReportManger.FROM_DB, report != null ? 0 : -1, report);
		}
	}
}
