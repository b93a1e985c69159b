package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.report.ProteinSpecialReport;

import org.json.JSONObject;

/**
 * The server's protein report (report type 17) asked for one user and date: a report (code 0)
 * is cached for the user and handed as FROM_NET state 0 to the callback; a failure hands state -1.
 */
class ProteinReportRequestTask implements SpecialReportManger.OnGetSpecialReportCallback {
	private final SpecialReportManger manager;
	private final String userId;
	private final SpecialReportManger.OnGetProteinSpecialReportCallback callback;
	private final String reportDate;

	ProteinReportRequestTask(SpecialReportManger manager, String userId, SpecialReportManger.OnGetProteinSpecialReportCallback callback,
			String reportDate) {
		this.manager = manager;
		this.userId = userId;
		this.callback = callback;
		this.reportDate = reportDate;
	}

	@Override
	public void onGetSpecialReportStateChanged(int state, String taskId, JSONObject json) {
		ProteinSpecialReport report = null;
		if (state == 0 && json != null) {
			report = manager.parseProteinReport(json);
			SpecialReportCache.save(manager, 17, json);
		}
		if (callback != null) {
			callback.onGetProteinSpecialReportStateChanged(SpecialReportManger.FROM_NET, report != null ? 0 : -1, report);
		}
	}
}
