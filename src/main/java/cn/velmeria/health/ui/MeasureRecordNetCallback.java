package cn.velmeria.health.ui;

import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.manager.health.MeasureRecordManager;

import java.util.ArrayList;

/**
 * The single report's first server page: the manager keeps it in the local table for the next
 * visit; the screen shows nothing from here.
 */
class MeasureRecordNetCallback implements MeasureRecordManager.IOnGetRecordFromNetCallback {
	private final SingleReportUI ui;

	MeasureRecordNetCallback(SingleReportUI ui) {
		this.ui = ui;
	}

	@Override
	public void onGetRecordFromNetStateChanged(int state, int records, boolean isSuccess, String errorCode,
			ArrayList<BaseMeasureResult> resultLst) {
	}
}
