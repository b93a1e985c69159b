package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.report.VisceralFatSpecialReport;

import org.json.JSONObject;

/**
 * The server's visceral-fat report (report type 9) for the request key: a report (code 0) is
 * cached for the user (replacing the older one) and handed as FROM_NET state 0 to the waiting
 * callback; a failure hands state -1 and no report.
 */
class VisceralFatReportRequestTask implements SpecialReportManger.OnGetSpecialReportCallback {
	private final SpecialReportManger manager;

	VisceralFatReportRequestTask(SpecialReportManger manager) {
		this.manager = manager;
	}

	@Override
	public void onGetSpecialReportStateChanged(int state, String userId, JSONObject json) {
		SpecialReportManger.OnGetVFSpecialReportCallback callback = manager.visceralFatCallbacks.remove(userId);
		VisceralFatSpecialReport report = null;
		if (state == 0 && json != null) {
			report = manager.parseVisceralFatReport(json);
			SpecialReportCache.save(manager, 9, json);
		}
		if (callback != null) {
			callback.onGetVFSpecialReprotStateChanged(SpecialReportManger.FROM_NET, report != null ? 0 : -1, report);
		}
	}
}
