package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.report.SleepSpecialReport;

import org.json.JSONObject;

/**
 * The server's sleep report (report type 12) for the request key: a report (code 0) is
 * cached for the user (replacing the older one) and handed as FROM_NET state 0 to the waiting
 * callback; a failure hands state -1 and no report.
 */
class SleepReportRequestTask implements SpecialReportManger.OnGetSpecialReportCallback {
	private final SpecialReportManger manager;

	SleepReportRequestTask(SpecialReportManger manager) {
		this.manager = manager;
	}

	@Override
	public void onGetSpecialReportStateChanged(int state, String userId, JSONObject json) {
		SpecialReportManger.OnGetSleepSpecialReportCallback callback = manager.sleepCallbacks.remove(userId);
		SleepSpecialReport report = null;
		if (state == 0 && json != null) {
			report = manager.parseSleepReport(json);
			SpecialReportCache.save(manager, 12, json);
		}
		if (callback != null) {
			callback.onGetSleepSpecialReprotStateChanged(SpecialReportManger.FROM_NET, report != null ? 0 : -1, report);
		}
	}
}
