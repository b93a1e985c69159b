package cn.velmeria.health.ui;

import cn.velmeria.health.manager.MesureDataSaveManager;

/**
 * The result is kept locally (as a not yet uploaded reading); then it is uploaded.
 */
class SaveResultListener implements MesureDataSaveManager.IOnSaveMeasureResultCallback {
	private final MeasureResultUI ui;

	SaveResultListener(MeasureResultUI ui) {
		this.ui = ui;
	}

	@Override
	public void onSaveMeasureResultStateChanged() {
		ui.uploadOrSaveResult();
	}
}
