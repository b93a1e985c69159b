package cn.velmeria.health.manager;

import java.util.ArrayList;

/** The new data request got no answer in time: every waiting caller hears -1. */
class TimeoutUiRunnable implements Runnable {

	private final NewDataManager manager;

	TimeoutUiRunnable(NewDataManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		for (NewDataManager.IOnGetMeasureNotificationCallback callback : new ArrayList<>(manager.notificationCallbacks)) {
			callback.onGetMeasureNotificationStateChanged(-1);
		}
		manager.notificationCallbacks.clear();
	}
}
