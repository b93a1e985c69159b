package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.report.WaterSpecialReport;

import org.json.JSONObject;

/**
 * The server's body-water report (report type 8) for the request key: a report (code 0) is
 * cached for the user (replacing the older one) and handed as FROM_NET state 0 to the waiting
 * callback; a failure hands state -1 and no report.
 */
class WaterReportRequestTask implements SpecialReportManger.OnGetSpecialReportCallback {
	private final SpecialReportManger manager;

	WaterReportRequestTask(SpecialReportManger manager) {
		this.manager = manager;
	}

	@Override
	public void onGetSpecialReportStateChanged(int state, String userId, JSONObject json) {
		SpecialReportManger.OnGetWaterSpecialReportCallback callback = manager.waterCallbacks.remove(userId);
		WaterSpecialReport report = null;
		if (state == 0 && json != null) {
			report = manager.parseWaterReport(json);
			SpecialReportCache.save(manager, 8, json);
		}
		if (callback != null) {
			callback.onGetWaterSpecialReprotStateChanged(SpecialReportManger.FROM_NET, report != null ? 0 : -1, report);
		}
	}
}
