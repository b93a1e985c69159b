package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.report.BGSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;

/** Hands the server copy of the blood-glucose report to the fragment as (state, source, report). */
class BloodGlucoseServerCallback implements SpecialReportManger.OnGetBGSpecialReportCallback {
	private final BloodGlucoseFragment fragment;

	BloodGlucoseServerCallback(BloodGlucoseFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetBGSpecialReprotStateChanged(int type, int state, BGSpecialReport report) {
		fragment.onReportLoaded(state, type, report);
	}
}
