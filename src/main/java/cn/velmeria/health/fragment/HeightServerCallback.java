package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.report.HeightSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;

/** Hands the server copy of the height report to the fragment as (state, source, report). */
class HeightServerCallback implements SpecialReportManger.OnGetHeightSpecialReportCallback {
	private final HeightFragment fragment;

	HeightServerCallback(HeightFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetHeightSpecialReprotStateChanged(int type, int state, HeightSpecialReport report) {
		fragment.onReportLoaded(state, type, report);
	}
}
