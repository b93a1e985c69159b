package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.manager.MesureDataSaveManager;

/**
 * The wizard's height was saved: the weight goes up next. A failure ends the upload so that the
 * last step can be tried again.
 */
class HeightUploadCallback implements MesureDataSaveManager.IOnSaveHeightMesureResultCallback {
	private final AccountInputInfoUI ui;

	HeightUploadCallback(AccountInputInfoUI ui) {
		this.ui = ui;
	}

	@Override
	public void onSaveHeightMesureResultStateChanged(int state, HeightInfo heightInfo) {
		if (state == 0) {
			ui.uploadWeightResult();
		} else {
			ui.uploadStarted = false;
			ui.dismissUploadingDialog();
			ui.showToast(R.string.input_info_userpropertiessave_faile_tip);
		}
	}
}
