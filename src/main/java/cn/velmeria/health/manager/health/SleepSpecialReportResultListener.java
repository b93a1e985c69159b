package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.report.SleepSpecialReport;

/**
 * A sleep report result as (state, source, report): state 0 when there is a report, source
 * FROM_DB (0) or FROM_NET (1).
 */
public abstract class SleepSpecialReportResultListener implements SpecialReportManger.OnGetSleepSpecialReportCallback {
	public abstract void onLoadFromDb(int result, int subResult, SleepSpecialReport dataInfo);

	@Override
	public void onGetSleepSpecialReprotStateChanged(int type, int state, SleepSpecialReport sleepSpecialReport) {
		onLoadFromDb(state, type, sleepSpecialReport);
	}
}
