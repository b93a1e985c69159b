/*
 * After the local records are read, any found are added to the adapter; then the next server page
 * is requested, or a no-network toast is shown.
 */
package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.health.MeasureRecordManager;

import java.util.ArrayList;

/** The statistic screen's list tab: local records first, then the server page when online. */
class DbRecordCallback implements MeasureRecordManager.IOnGetRecordFromDbCallback {
	private final HistoryRecordsStatisticChartsUI ui;

	DbRecordCallback(HistoryRecordsStatisticChartsUI ui) {
		this.ui = ui;
	}

	@Override
	public void onGetRecordFromDbStateChanged(int state, ArrayList<BaseMeasureResult> list) {
		// An empty list adds nothing but still goes on to the network step.
		if (list.size() > 0) {
			ui.adapter.addData(list, true);
		}
		if (NetworkManager.hasNet()) {
			ui.loadMoreRecordsFromNet();
		} else {
			ui.showToast(R.string.net_nonet_tip);
		}
	}
}
