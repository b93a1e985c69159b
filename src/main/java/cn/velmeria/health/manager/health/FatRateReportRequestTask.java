package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.report.FMRSpecialReport;

import org.json.JSONObject;

/**
 * The server's fat and muscle rate report (report type 6) for the request key: a report (code 0) is
 * cached for the user (replacing the older one) and handed as FROM_NET state 0 to the waiting
 * callback; a failure hands state -1 and no report.
 */
class FatRateReportRequestTask implements SpecialReportManger.OnGetSpecialReportCallback {
	private final SpecialReportManger manager;

	FatRateReportRequestTask(SpecialReportManger manager) {
		this.manager = manager;
	}

	@Override
	public void onGetSpecialReportStateChanged(int state, String userId, JSONObject json) {
		SpecialReportManger.OnGetFMRSpecialReportCallback callback = manager.fatRateCallbacks.remove(userId);
		FMRSpecialReport report = null;
		if (state == 0 && json != null) {
			report = manager.parseFatRateReport(json);
			SpecialReportCache.save(manager, 6, json);
		}
		if (callback != null) {
			callback.onGetFMRSpecialReprotStateChanged(SpecialReportManger.FROM_NET, report != null ? 0 : -1, report);
		}
	}
}
