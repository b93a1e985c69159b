package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.manager.health.MeasureRecordManager;

import java.util.ArrayList;

/**
 * The history screen's server page: the first page (cursor "0") replaces the local rows, later
 * pages are appended; the cursor moves on and the list learns whether more pages exist. A failed
 * request (state -1) keeps the cursor and shows the no-network tip.
 */
class HistoryNetCallback implements MeasureRecordManager.IOnGetRecordFromNetCallback {
	private final HistoryRecordsUI ui;

	HistoryNetCallback(HistoryRecordsUI ui) {
		this.ui = ui;
	}

	@Override
	public void onGetRecordFromNetStateChanged(int state, int recordType, boolean isEnd, String token,
			ArrayList<BaseMeasureResult> resultLst) {
		if (state == 0) {
			boolean firstPage = "0".equals(ui.recordCursor);
			if (resultLst.size() > 0) {
				ui.adapter.addData(resultLst, firstPage);
			}
			if (firstPage) {
				ui.listView.setReadyToLoadMore(true);
			}
			ui.recordCursor = token;
			ui.listView.setNoMoreData(isEnd);
		}
		ui.listView.onLoadMoreComplete();
		if (state == -1) {
			ui.showToast(R.string.net_nonet_tip);
		}
	}
}
