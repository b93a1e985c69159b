package cn.velmeria.health.ui;

import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.manager.health.MeasureRecordManager;

import java.util.ArrayList;

/**
 * The history screen's local records: shown at once (when there are any), then the first page is
 * asked from the server.
 */
class HistoryDbCallback implements MeasureRecordManager.IOnGetRecordFromDbCallback {
	private final HistoryRecordsUI ui;

	HistoryDbCallback(HistoryRecordsUI ui) {
		this.ui = ui;
	}

	@Override
	public void onGetRecordFromDbStateChanged(int state, ArrayList<BaseMeasureResult> list) {
		if (list != null && list.size() > 0) {
			ui.adapter.addData(list, true);
		}
		ui.loadRecordsFromNet();
	}
}
