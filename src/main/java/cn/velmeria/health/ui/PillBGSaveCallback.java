package cn.velmeria.health.ui;

import cn.velmeria.health.entity.BGMeasureResult;
import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.util.handler.MessageSender;

/**
 * A blood sugar row taken up again with the pill button is kept locally: message 6 tells the screens that show readings to refresh, and then it is uploaded.
 */
class PillBGSaveCallback implements MesureDataSaveManager.IOnSaveMeasureResultCallback {
	private final NewDataUI ui;
	private final BGMeasureResult result;

	PillBGSaveCallback(NewDataUI ui, BGMeasureResult result) {
		this.ui = ui;
		this.result = result;
	}

	@Override
	public void onSaveMeasureResultStateChanged() {
		MessageSender.sendEmptyMessage(6);
		ui.uploadMeasureResult(result);
	}
}
