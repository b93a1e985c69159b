package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.report.HeightSpecialReport;

import org.json.JSONObject;

/**
 * The server's height report (report type 2) for the request key: a report (code 0) is
 * cached for the user (replacing the older one) and handed as FROM_NET state 0 to the waiting
 * callback; a failure hands state -1 and no report.
 */
class HeightReportRequestTask implements SpecialReportManger.OnGetSpecialReportCallback {
	private final SpecialReportManger manager;

	HeightReportRequestTask(SpecialReportManger manager) {
		this.manager = manager;
	}

	@Override
	public void onGetSpecialReportStateChanged(int state, String userId, JSONObject json) {
		SpecialReportManger.OnGetHeightSpecialReportCallback callback = manager.heightCallbacks.remove(userId);
		HeightSpecialReport report = null;
		if (state == 0 && json != null) {
			report = manager.parseHeightReport(json);
			SpecialReportCache.save(manager, 2, json);
		}
		if (callback != null) {
			callback.onGetHeightSpecialReprotStateChanged(SpecialReportManger.FROM_NET, report != null ? 0 : -1, report);
		}
	}
}
