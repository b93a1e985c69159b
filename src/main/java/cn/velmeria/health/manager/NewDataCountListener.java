package cn.velmeria.health.manager;

/**
 * Takes the number of unread new data that NewDataManager counted as the reminder count and tells
 * every listener of NewDataRemindManager.
 */
class NewDataCountListener implements NewDataManager.IOnGetNewDataCountCallback {

	private final NewDataRemindManager remindManager;

	NewDataCountListener(NewDataRemindManager remindManager) {
		this.remindManager = remindManager;
	}

	@Override
	public void onGetNewDataCountStateChanged(int count) {
		remindManager.unreadCount = count < 0 ? 0 : count;
		for (NewDataRemindManager.IOnNewDataNumChangeListener listener : remindManager.listeners) {
			listener.onNewDataNumChanged(remindManager.unreadCount);
		}
	}
}
