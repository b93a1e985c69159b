package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.report.BPSpecialReport;

import org.json.JSONObject;

/**
 * The server's blood-pressure report (report type 1) for the request key: a report (code 0) is
 * cached for the user (replacing the older one) and handed as FROM_NET state 0 to the waiting
 * callback; a failure hands state -1 and no report.
 */
class BloodPressureReportRequestTask implements SpecialReportManger.OnGetSpecialReportCallback {
	private final SpecialReportManger manager;

	BloodPressureReportRequestTask(SpecialReportManger manager) {
		this.manager = manager;
	}

	@Override
	public void onGetSpecialReportStateChanged(int state, String userId, JSONObject json) {
		SpecialReportManger.OnGetBPSpecialReportCallback callback = manager.bpCallbacks.remove(userId);
		BPSpecialReport report = null;
		if (state == 0 && json != null) {
			report = manager.parseBloodPressureReport(json);
			SpecialReportCache.save(manager, 1, json);
		}
		if (callback != null) {
			callback.onGetBPSpecialReprotStateChanged(SpecialReportManger.FROM_NET, report != null ? 0 : -1, report);
		}
	}
}
