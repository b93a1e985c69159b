package cn.velmeria.health.manager.health;

import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.NewDataManager;
import cn.velmeria.health.manager.NewDataRemindManager;

/**
 * Runs on the UI thread after a deleted blood-sugar record changed the new-data count: counts the
 * new data again and hands the count to the new-data reminder.
 */
class RefreshAfterDeleteTask implements Runnable, NewDataManager.IOnGetNewDataCountCallback {
	private final MeasureRecordManager manager;

	RefreshAfterDeleteTask(MeasureRecordManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		NewDataManager.getInstance().getNewDataCount(this);
	}

	@Override
	public void onGetNewDataCountStateChanged(int count) {
		Object service = HApplication.getInstance().getSystemService("health_service_new_data_service");
		if (service instanceof NewDataRemindManager) {
			NewDataRemindManager remind = (NewDataRemindManager) service;
			remind.clearNewDataNum();
			remind.onReceiverNewData(count);
		}
	}
}
