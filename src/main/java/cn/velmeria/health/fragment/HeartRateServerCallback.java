package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.report.HRSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;

/** Hands the server copy of the heart-rate report to the fragment as (state, source, report). */
class HeartRateServerCallback implements SpecialReportManger.OnGetHRSpecialReportCallback {
	private final HeartRateFragment fragment;

	HeartRateServerCallback(HeartRateFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetHRSpecialReprotStateChanged(int type, int state, HRSpecialReport report) {
		fragment.onReportLoaded(state, type, report);
	}
}
