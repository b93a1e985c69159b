package cn.velmeria.health.ui;

import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.util.handler.MessageSender;

/**
 * A blood sugar row taken up again with the pill button is kept locally: message 6 tells the screens that show readings to refresh.
 */
class PillBGSaveCallback implements MesureDataSaveManager.IOnSaveMeasureResultCallback {
	private final NewDataUI ui;

	PillBGSaveCallback(NewDataUI ui) {
		this.ui = ui;
	}

	@Override
	public void onSaveMeasureResultStateChanged() {
		MessageSender.sendEmptyMessage(6);
	}
}
