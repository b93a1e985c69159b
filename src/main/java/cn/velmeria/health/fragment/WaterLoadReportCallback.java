package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.report.WaterSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;

/** Hands the local copy of the body-water report to the fragment as (state, source, report). */
class WaterLoadReportCallback implements SpecialReportManger.OnGetWaterSpecialReportCallback {
	private final WaterFragment fragment;

	WaterLoadReportCallback(WaterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetWaterSpecialReprotStateChanged(int type, int state, WaterSpecialReport report) {
		fragment.onReportLoaded(state, type, report);
	}
}
