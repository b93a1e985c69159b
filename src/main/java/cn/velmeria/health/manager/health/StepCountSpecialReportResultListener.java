package cn.velmeria.health.manager.health;

import cn.velmeria.health.entity.report.SCSpecialReport;

/**
 * A step-count report result as (state, source, report): state 0 when there is a report, source
 * FROM_DB (0) or FROM_NET (1).
 */
public abstract class StepCountSpecialReportResultListener implements SpecialReportManger.OnGetSCSpecialReportCallback {
	public abstract void onLoadFromDb(int result, int subResult, SCSpecialReport dataInfo);

	@Override
	public void onGetSCSpecialReprotStateChanged(int type, int state, SCSpecialReport scSpecialReport) {
		onLoadFromDb(state, type, scSpecialReport);
	}
}
