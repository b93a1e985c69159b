package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.report.BoneSpecialReport;

import org.json.JSONObject;

/**
 * The server's bone-mass report (report type 16) for the request key: a report (code 0) is
 * cached for the user (replacing the older one) and handed as FROM_NET state 0 to the waiting
 * callback; a failure hands state -1 and no report.
 */
class BoneReportRequestTask implements SpecialReportManger.OnGetSpecialReportCallback {
	private final SpecialReportManger manager;

	BoneReportRequestTask(SpecialReportManger manager) {
		this.manager = manager;
	}

	@Override
	public void onGetSpecialReportStateChanged(int state, String userId, JSONObject json) {
		SpecialReportManger.OnGetBoneSpecialReportCallback callback = manager.boneCallbacks.remove(userId);
		BoneSpecialReport report = null;
		if (state == 0 && json != null) {
			report = manager.parseBoneReport(json);
			SpecialReportCache.save(manager, 16, json);
		}
		if (callback != null) {
			callback.onGetBoneSpecialReprotStateChanged(SpecialReportManger.FROM_NET, report != null ? 0 : -1, report);
		}
	}
}
