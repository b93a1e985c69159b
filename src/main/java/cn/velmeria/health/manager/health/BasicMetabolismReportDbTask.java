package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.entity.report.BMSpecialReport;
import cn.velmeria.health.entity.report.ReportsCache;
import cn.velmeria.health.manager.account.PesLoginManager;

import org.json.JSONObject;

/**
 * Reads the signed-in user's cached basal-metabolism report (report type 7) and hands it to the
 * callback on the UI thread as FROM_DB: state 0 with the report, or -1 with null when none is kept.
 */
class BasicMetabolismReportDbTask extends AsyncTask<Void, Void, BMSpecialReport> {
	private final SpecialReportManger manager;
	private final SpecialReportManger.OnGetBMSpecialReportCallback callback;

	BasicMetabolismReportDbTask(SpecialReportManger manager, SpecialReportManger.OnGetBMSpecialReportCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected BMSpecialReport doInBackground(Void... params) {
		ReportsCache cache = manager.healthDbHelper.getDbReportsCache()
				.getLastReportsCache(PesLoginManager.getInstance().getUid(), 7);
		if (cache == null) {
			return null;
		}
		try {
			return manager.parseBasicMetabolismReport(new JSONObject(cache.getJson()));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(BMSpecialReport report) {
		if (callback != null) {
			callback.onGetBMSpecialReprotStateChanged(SpecialReportManger.FROM_DB, report != null ? 0 : -1, report);
		}
	}
}
