package cn.velmeria.health.ui;

import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.manager.health.MeasureRecordManager;

import java.util.ArrayList;

/**
 * The first server page asked when the statistic screen opens: the manager keeps it in the local
 * table, where the list tab reads it; nothing is shown from here.
 */
class NetRecordCallback implements MeasureRecordManager.IOnGetRecordFromNetCallback {
	private final HistoryRecordsStatisticChartsUI ui;

	NetRecordCallback(HistoryRecordsStatisticChartsUI ui) {
		this.ui = ui;
	}

	@Override
	public void onGetRecordFromNetStateChanged(int state, int records, boolean isSuccess, String errorCode,
			ArrayList<BaseMeasureResult> resultLst) {
	}
}
