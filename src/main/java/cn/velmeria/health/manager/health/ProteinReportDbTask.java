package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.entity.report.ProteinSpecialReport;
import cn.velmeria.health.entity.report.ReportsCache;
import cn.velmeria.health.manager.account.PesLoginManager;

import org.json.JSONObject;

/**
 * Reads the signed-in user's cached protein report (report type 17) and hands it to the
 * callback on the UI thread as FROM_DB: state 0 with the report, or -1 with null when none is kept.
 */
class ProteinReportDbTask extends AsyncTask<Void, Void, ProteinSpecialReport> {
	private final SpecialReportManger manager;
	private final SpecialReportManger.OnGetProteinSpecialReportCallback callback;

	ProteinReportDbTask(SpecialReportManger manager, SpecialReportManger.OnGetProteinSpecialReportCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected ProteinSpecialReport doInBackground(Void... params) {
		ReportsCache cache = manager.healthDbHelper.getDbReportsCache()
				.getLastReportsCache(PesLoginManager.getInstance().getUid(), 17);
		if (cache == null) {
			return null;
		}
		try {
			return manager.parseProteinReport(new JSONObject(cache.getJson()));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(ProteinSpecialReport report) {
		if (callback != null) {
			callback.onGetProteinSpecialReportStateChanged(SpecialReportManger.FROM_DB, report != null ? 0 : -1, report);
		}
	}
}
