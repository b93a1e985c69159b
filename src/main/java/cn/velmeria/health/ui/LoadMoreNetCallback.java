package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.manager.health.MeasureRecordManager;

import java.util.ArrayList;

/**
 * A server page of the statistic screen's list tab: the first page (cursor "0") replaces the
 * local rows, later pages are appended, the cursor moves on; a failure shows the no-network tip.
 */
class LoadMoreNetCallback implements MeasureRecordManager.IOnGetRecordFromNetCallback {
	private final HistoryRecordsStatisticChartsUI ui;

	LoadMoreNetCallback(HistoryRecordsStatisticChartsUI ui) {
		this.ui = ui;
	}

	@Override
	public void onGetRecordFromNetStateChanged(int state, int recordType, boolean isEnd, String token,
			ArrayList<BaseMeasureResult> resultLst) {
		if (state == 0) {
			if (resultLst.size() > 0) {
				ui.adapter.addData(resultLst, "0".equals(ui.pageCursor));
			}
			if ("0".equals(ui.pageCursor)) {
				ui.listView.setReadyToLoadMore(true);
			}
			ui.pageCursor = token;
			ui.listView.setNoMoreData(isEnd);
		}
		ui.listView.onLoadMoreComplete();
		if (state == -1) {
			ui.showToast(R.string.net_nonet_tip);
		}
	}
}
