package cn.velmeria.health.manager.health;

import android.os.AsyncTask;

import cn.velmeria.health.entity.report.BoneSpecialReport;
import cn.velmeria.health.entity.report.ReportsCache;
import cn.velmeria.health.manager.account.PesLoginManager;

import org.json.JSONObject;

/**
 * Reads the signed-in user's cached bone-mass report (report type 16) and hands it to the
 * callback on the UI thread as FROM_DB: state 0 with the report, or -1 with null when none is kept.
 */
class BoneReportDbTask extends AsyncTask<Void, Void, BoneSpecialReport> {
	private final SpecialReportManger manager;
	private final SpecialReportManger.OnGetBoneSpecialReportCallback callback;

	BoneReportDbTask(SpecialReportManger manager, SpecialReportManger.OnGetBoneSpecialReportCallback callback) {
		this.manager = manager;
		this.callback = callback;
	}

	@Override
	protected BoneSpecialReport doInBackground(Void... params) {
		ReportsCache cache = manager.healthDbHelper.getDbReportsCache()
				.getLastReportsCache(PesLoginManager.getInstance().getUid(), 16);
		if (cache == null) {
			return null;
		}
		try {
			return manager.parseBoneReport(new JSONObject(cache.getJson()));
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(BoneSpecialReport report) {
		if (callback != null) {
			callback.onGetBoneSpecialReprotStateChanged(SpecialReportManger.FROM_DB, report != null ? 0 : -1, report);
		}
	}
}
