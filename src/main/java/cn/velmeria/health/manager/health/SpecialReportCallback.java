package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.report.FMRSpecialReport;
import cn.velmeria.health.entity.report.SpecialReportInfo;

/** The server's fat-rate report as (state, report): state 0 with a report, else -1 and null. */
public abstract class SpecialReportCallback implements SpecialReportManger.OnGetFMRSpecialReportCallback {
	public abstract void onResult(int code, SpecialReportInfo info);

	@Override
	public void onGetFMRSpecialReprotStateChanged(int type, int state, FMRSpecialReport fmrSpecialReport) {
		onResult(state, fmrSpecialReport);
	}
}
