package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.report.ProteinSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;

/** Hands the local copy of the protein report to the fragment as (state, source, report). */
class VisceralFatReportRequestTask implements SpecialReportManger.OnGetProteinSpecialReportCallback {
	private final ProteinFragment fragment;

	VisceralFatReportRequestTask(ProteinFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetProteinSpecialReportStateChanged(int type, int state, ProteinSpecialReport report) {
		fragment.onReportLoaded(state, type, report);
	}
}
