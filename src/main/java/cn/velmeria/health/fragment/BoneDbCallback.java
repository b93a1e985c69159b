package cn.velmeria.health.fragment;

import cn.velmeria.health.entity.report.BoneSpecialReport;
import cn.velmeria.health.manager.health.SpecialReportManger;

/** Hands the local copy of the bone-mass report to the fragment as (state, source, report). */
class BoneDbCallback implements SpecialReportManger.OnGetBoneSpecialReportCallback {
	private final BoneFragment fragment;

	BoneDbCallback(BoneFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onGetBoneSpecialReprotStateChanged(int type, int state, BoneSpecialReport report) {
		fragment.onReportLoaded(state, type, report);
	}
}
