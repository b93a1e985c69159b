package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.account.UserPropertyManger;

/**
 * First step of saving the entered information: after the name, birthday and gender are saved,
 * the height is uploaded. A failure ends the save and allows another try.
 */
class UserPropertySaveCallback implements UserPropertyManger.OnSaveUserPropertiesCallback {
	private final AccountInputInfoUI ui;

	UserPropertySaveCallback(AccountInputInfoUI ui) {
		this.ui = ui;
	}

	@Override
	public void onSaveUserPropertiesStateChanged(int state) {
		if (state == 0) {
			ui.uploadHeightResult();
		} else {
			ui.uploadStarted = false;
			ui.dismissUploadingDialog();
			ui.showToast(R.string.set_userpropeties_failed);
		}
	}
}
