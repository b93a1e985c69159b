package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.report.ProteinSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;

/** Hands the local copy of the protein report to the fragment as (state, source, report). */
class ProteinDbCallback implements SpecialReportManger.OnGetProteinSpecialReportCallback {
	private final ProteinFragment fragment;

	ProteinDbCallback(ProteinFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetProteinSpecialReportStateChanged(int type, int state, ProteinSpecialReport report) {
		fragment.onReportLoaded(state, type, report);
	}
}
