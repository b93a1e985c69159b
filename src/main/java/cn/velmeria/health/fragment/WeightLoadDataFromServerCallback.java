package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.report.WeightSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;

/** Hands the server copy of the weight report to the fragment as (state, source, report). */
class WeightLoadDataFromServerCallback implements SpecialReportManger.OnGetWeightSpecialReportCallback {
	private final WeightFragment fragment;

	WeightLoadDataFromServerCallback(WeightFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetWeightSpecialReprotStateChanged(int type, int state, WeightSpecialReport report) {
		fragment.onReportLoaded(state, type, report);
	}
}
