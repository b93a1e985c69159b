package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.report.FMRSpecialReport;

/** The locally cached fat-rate report as (state, report): state 0 with a report, else -1 and null. */
public abstract class DBCallback<T> implements SpecialReportManger.OnGetFMRSpecialReportCallback {
	public abstract void onResult(int code, T result);

	@SuppressWarnings("unchecked")
	@Override
	public void onGetFMRSpecialReprotStateChanged(int type, int state, FMRSpecialReport fmrSpecialReport) {
		onResult(state, (T) fmrSpecialReport);
	}
}
