package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.entity.report.BPSpecialReport;
import cn.velmeria.health.entity.report.ReportsCache;
import cn.velmeria.health.manager.account.PesLoginManager;

import org.json.JSONObject;

/**
 * Reads the signed-in user's cached blood-pressure report (report type 1) and hands it to the
 * callback on the UI thread as FROM_DB: state 0 with the report, or -1 with null when none is kept.
 */
class BloodPressureReportDbTask extends AsyncTask<Void, Void, BPSpecialReport> {
	private final SpecialReportManger manager;
	private final SpecialReportManger.OnGetBPSpecialReportCallback callback;

	BloodPressureReportDbTask(SpecialReportManger manager, SpecialReportManger.OnGetBPSpecialReportCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected BPSpecialReport doInBackground(Void... params) {
		ReportsCache cache = manager.healthDbHelper.getDbReportsCache()
				.getLastReportsCache(PesLoginManager.getInstance().getUid(), 1);
		if (cache == null) {
			return null;
		}
		try {
			return manager.parseBloodPressureReport(new JSONObject(cache.getJson()));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(BPSpecialReport report) {
		if (callback != null) {
			callback.onGetBPSpecialReprotStateChanged(SpecialReportManger.FROM_DB, report != null ? 0 : -1, report);
		}
	}
}
