package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.report.WeightSpecialReport;

import org.json.JSONObject;

/**
 * The server's weight report (report type 3) for the request key: a report (code 0) is
 * cached for the user (replacing the older one) and handed as FROM_NET state 0 to the waiting
 * callback; a failure hands state -1 and no report.
 */
class WeightReportRequestTask implements SpecialReportManger.OnGetSpecialReportCallback {
	private final SpecialReportManger manager;

	WeightReportRequestTask(SpecialReportManger manager) {
		this.manager = manager;
	}

	@Override
	public void onGetSpecialReportStateChanged(int state, String userId, JSONObject json) {
		SpecialReportManger.OnGetWeightSpecialReportCallback callback = manager.weightCallbacks.remove(userId);
		WeightSpecialReport report = null;
		if (state == 0 && json != null) {
			report = manager.parseWeightReport(json);
			SpecialReportCache.save(manager, 3, json);
		}
		if (callback != null) {
			callback.onGetWeightSpecialReprotStateChanged(SpecialReportManger.FROM_NET, report != null ? 0 : -1, report);
		}
	}
}
