package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.report.BMISpecialReport;

import org.json.JSONObject;

/**
 * The server's BMI report (report type 10) for the request key: a report (code 0) is
 * cached for the user (replacing the older one) and handed as FROM_NET state 0 to the waiting
 * callback; a failure hands state -1 and no report.
 */
class BmiReportRequestTask implements SpecialReportManger.OnGetSpecialReportCallback {
	private final SpecialReportManger manager;

	BmiReportRequestTask(SpecialReportManger manager) {
		this.manager = manager;
	}

	@Override
	public void onGetSpecialReportStateChanged(int state, String userId, JSONObject json) {
		SpecialReportManger.OnGetBMISpecialReportCallback callback = manager.bmiCallbacks.remove(userId);
		BMISpecialReport report = null;
		if (state == 0 && json != null) {
			report = manager.parseBmiReport(json);
			SpecialReportCache.save(manager, 10, json);
		}
		if (callback != null) {
			callback.onGetBMISpecialReprotStateChanged(SpecialReportManger.FROM_NET, report != null ? 0 : -1, report);
		}
	}
}
