package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.report.ProteinSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;

/** Hands the server copy of the protein report to the fragment as (state, source, report). */
class ProteinServerCallback implements SpecialReportManger.OnGetProteinSpecialReportCallback {
	private final ProteinFragment fragment;

	ProteinServerCallback(ProteinFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetProteinSpecialReportStateChanged(int type, int state, ProteinSpecialReport report) {
		fragment.onReportLoaded(state, type, report);
	}
}
