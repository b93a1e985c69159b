package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.report.BPSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;

/** Hands the server copy of the blood-pressure report to the fragment as (state, source, report). */
class BloodPressureServerCallback implements SpecialReportManger.OnGetBPSpecialReportCallback {
	private final BloodPressureFragment fragment;

	BloodPressureServerCallback(BloodPressureFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetBPSpecialReprotStateChanged(int type, int state, BPSpecialReport report) {
		fragment.onReportLoaded(state, type, report);
	}
}
