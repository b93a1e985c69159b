package cn.velmeria.health.ui;

import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.manager.MesureDataSaveManager;

/**
 * Second step of saving the entered information: the weight is uploaded after the height,
 * whatever the height's result (a failed measurement upload is retried later by the manager).
 */
class HeightUploadCallback implements MesureDataSaveManager.IOnSaveHeightMesureResultCallback {
	private final AccountInputInfoUI ui;

	HeightUploadCallback(AccountInputInfoUI ui) {
		this.ui = ui;
	}

	@Override
	public void onSaveHeightMesureResultStateChanged(int state, HeightInfo heightInfo) {
		ui.uploadWeightResult();
	}
}
