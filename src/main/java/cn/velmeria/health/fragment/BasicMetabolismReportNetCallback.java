package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.report.BMSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;

/** Hands the server copy of the basal-metabolism report to the fragment as (state, source, report). */
class BasicMetabolismReportNetCallback implements SpecialReportManger.OnGetBMSpecialReportCallback {
	private final BasicMetabolismFragment fragment;

	BasicMetabolismReportNetCallback(BasicMetabolismFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetBMSpecialReprotStateChanged(int type, int state, BMSpecialReport report) {
		fragment.onReportLoaded(state, type, report);
	}
}
