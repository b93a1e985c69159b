package cn.velmeria.health.ui;

import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.util.handler.MessageSender;

/**
 * A blood pressure row taken up again with the pill button is kept locally: message 6 tells the screens that show readings to refresh.
 */
class BPSaveCallback implements MesureDataSaveManager.IOnSaveMeasureResultCallback {
	private final NewDataUI ui;

	BPSaveCallback(NewDataUI ui) {
		this.ui = ui;
	}

	@Override
	public void onSaveMeasureResultStateChanged() {
		MessageSender.sendEmptyMessage(6);
	}
}
