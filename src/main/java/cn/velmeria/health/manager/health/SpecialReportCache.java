package cn.velmeria.health.manager.health;

import cn.velmeria.health.manager.account.PesLoginManager;

import org.json.JSONObject;

/** Keeps a special report the server sent as the signed-in user's one cached report of its type. */
final class SpecialReportCache {
	private SpecialReportCache() {
	}

	static void save(SpecialReportManger manager, int reportType, JSONObject json) {
		int uid = PesLoginManager.getInstance().getUid();
		manager.healthDbHelper.getDbReportsCache().delReportsCache(uid, reportType);
		cn.velmeria.health.entity.report.ReportsCache cache = manager.buildReportsCache(reportType, json);
		cache.setUserId(uid);
		manager.healthDbHelper.getDbReportsCache().addReportsCacheToDB(cache);
	}
}
