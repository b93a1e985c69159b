package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.report.VisceralFatSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;

/** Hands the server copy of the visceral-fat report to the fragment as (state, source, report). */
class LoadDataFromServerCallback implements SpecialReportManger.OnGetVFSpecialReportCallback {
	private final VisceralFatFragment fragment;

	LoadDataFromServerCallback(VisceralFatFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetVFSpecialReprotStateChanged(int type, int state, VisceralFatSpecialReport report) {
		fragment.onReportLoaded(state, type, report);
	}
}
