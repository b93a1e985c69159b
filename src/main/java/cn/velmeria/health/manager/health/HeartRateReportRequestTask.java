package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.report.HRSpecialReport;

import org.json.JSONObject;

/**
 * The server's heart-rate report (report type 4) for the request key: a report (code 0) is
 * cached for the user (replacing the older one) and handed as FROM_NET state 0 to the waiting
 * callback; a failure hands state -1 and no report.
 */
class HeartRateReportRequestTask implements SpecialReportManger.OnGetSpecialReportCallback {
	private final SpecialReportManger manager;

	HeartRateReportRequestTask(SpecialReportManger manager) {
		this.manager = manager;
	}

	@Override
	public void onGetSpecialReportStateChanged(int state, String userId, JSONObject json) {
		SpecialReportManger.OnGetHRSpecialReportCallback callback = manager.heartRateCallbacks.remove(userId);
		HRSpecialReport report = null;
		if (state == 0 && json != null) {
			report = manager.parseHeartRateReport(json);
			SpecialReportCache.save(manager, 4, json);
		}
		if (callback != null) {
			callback.onGetHRSpecialReprotStateChanged(SpecialReportManger.FROM_NET, report != null ? 0 : -1, report);
		}
	}
}
