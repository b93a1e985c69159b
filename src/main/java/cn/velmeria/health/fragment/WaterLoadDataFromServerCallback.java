package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.report.WaterSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;

/** Hands the server copy of the body-water report to the fragment as (state, source, report). */
class WaterLoadDataFromServerCallback implements SpecialReportManger.OnGetWaterSpecialReportCallback {
	private final WaterFragment fragment;

	WaterLoadDataFromServerCallback(WaterFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetWaterSpecialReprotStateChanged(int type, int state, WaterSpecialReport report) {
		fragment.onReportLoaded(state, type, report);
	}
}
