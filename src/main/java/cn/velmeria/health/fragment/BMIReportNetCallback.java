package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.report.BMISpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;

/** Hands the server copy of the BMI report to the fragment as (state, source, report). */
class BMIReportNetCallback implements SpecialReportManger.OnGetBMISpecialReportCallback {
	private final BMIFragment fragment;

	BMIReportNetCallback(BMIFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetBMISpecialReprotStateChanged(int type, int state, BMISpecialReport report) {
		fragment.onReportLoaded(state, type, report);
	}
}
