package cn.velmeria.health.ui;

import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.entity.NewDataInfo;
import cn.velmeria.health.manager.NewDataManager;

import java.util.ArrayList;

/**
 * The new data noted locally: with none, the busy sign goes; otherwise the readings are fetched
 * and come back in NewDataUI.onGetNewDatasFromNetStateChanged.
 */
class NewDataFromDbCallback implements NewDataManager.IOnGetNewDatasCallback {
	private final NewDataUI ui;

	NewDataFromDbCallback(NewDataUI ui) {
		this.ui = ui;
	}

	@Override
	public void onGetNewDatasStateChanged(ArrayList<NewDataInfo> datas) {
		if (datas == null || datas.size() == 0) {
			ui.actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
			return;
		}
		NewDataManager.getInstance().getNewDataFromNet(datas, ui);
	}
}
