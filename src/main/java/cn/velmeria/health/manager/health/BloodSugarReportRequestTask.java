package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.report.BGSpecialReport;

import org.json.JSONObject;

/**
 * The server's blood-glucose report (report type 5) for the request key: a report (code 0) is
 * cached for the user (replacing the older one) and handed as FROM_NET state 0 to the waiting
 * callback; a failure hands state -1 and no report.
 */
class BloodSugarReportRequestTask implements SpecialReportManger.OnGetSpecialReportCallback {
	private final SpecialReportManger manager;

	BloodSugarReportRequestTask(SpecialReportManger manager) {
		this.manager = manager;
	}

	@Override
	public void onGetSpecialReportStateChanged(int state, String userId, JSONObject json) {
		SpecialReportManger.OnGetBGSpecialReportCallback callback = manager.bloodSugarCallbacks.remove(userId);
		BGSpecialReport report = null;
		if (state == 0 && json != null) {
			report = manager.parseBloodSugarReport(json);
			SpecialReportCache.save(manager, 5, json);
		}
		if (callback != null) {
			callback.onGetBGSpecialReprotStateChanged(SpecialReportManger.FROM_NET, report != null ? 0 : -1, report);
		}
	}
}
