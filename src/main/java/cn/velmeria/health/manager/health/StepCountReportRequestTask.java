package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.report.SCSpecialReport;

import org.json.JSONObject;

/**
 * The server's step-count report (report type 11) for the request key: a report (code 0) is
 * cached for the user (replacing the older one) and handed as FROM_NET state 0 to the waiting
 * callback; a failure hands state -1 and no report.
 */
class StepCountReportRequestTask implements SpecialReportManger.OnGetSpecialReportCallback {
	private final SpecialReportManger manager;

	StepCountReportRequestTask(SpecialReportManger manager) {
		this.manager = manager;
	}

	@Override
	public void onGetSpecialReportStateChanged(int state, String userId, JSONObject json) {
		SpecialReportManger.OnGetSCSpecialReportCallback callback = manager.stepCountCallbacks.remove(userId);
		SCSpecialReport report = null;
		if (state == 0 && json != null) {
			report = manager.parseStepCountReport(json);
			SpecialReportCache.save(manager, 11, json);
		}
		if (callback != null) {
			callback.onGetSCSpecialReprotStateChanged(SpecialReportManger.FROM_NET, report != null ? 0 : -1, report);
		}
	}
}
