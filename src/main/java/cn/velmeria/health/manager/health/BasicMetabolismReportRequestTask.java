package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.report.BMSpecialReport;

import org.json.JSONObject;

/**
 * The server's basal-metabolism report (report type 7) for the request key: a report (code 0) is
 * cached for the user (replacing the older one) and handed as FROM_NET state 0 to the waiting
 * callback; a failure hands state -1 and no report.
 */
class BasicMetabolismReportRequestTask implements SpecialReportManger.OnGetSpecialReportCallback {
	private final SpecialReportManger manager;

	BasicMetabolismReportRequestTask(SpecialReportManger manager) {
		this.manager = manager;
	}

	@Override
	public void onGetSpecialReportStateChanged(int state, String userId, JSONObject json) {
		SpecialReportManger.OnGetBMSpecialReportCallback callback = manager.basicMetabolismCallbacks.remove(userId);
		BMSpecialReport report = null;
		if (state == 0 && json != null) {
			report = manager.parseBasicMetabolismReport(json);
			SpecialReportCache.save(manager, 7, json);
		}
		if (callback != null) {
			callback.onGetBMSpecialReprotStateChanged(SpecialReportManger.FROM_NET, report != null ? 0 : -1, report);
		}
	}
}
