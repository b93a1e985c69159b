package cn.velmeria.health.ui;

import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.util.handler.MessageSender;

/**
 * The device reading that opened the new-data screen is kept locally: message 6 tells the screens
 * that show readings to refresh.
 */
class InitialSaveCallback implements MesureDataSaveManager.IOnSaveMeasureResultCallback {
	private final NewDataUI ui;

	InitialSaveCallback(NewDataUI ui) {
		this.ui = ui;
	}

	@Override
	public void onSaveMeasureResultStateChanged() {
		MessageSender.sendEmptyMessage(6);
	}
}
