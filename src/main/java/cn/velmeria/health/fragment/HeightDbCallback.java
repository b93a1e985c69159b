package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.report.HeightSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;

/** Hands the local copy of the height report to the fragment as (state, source, report). */
class HeightDbCallback implements SpecialReportManger.OnGetHeightSpecialReportCallback {
	private final HeightFragment fragment;

	HeightDbCallback(HeightFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetHeightSpecialReprotStateChanged(int type, int state, HeightSpecialReport report) {
		fragment.onReportLoaded(state, type, report);
	}
}
