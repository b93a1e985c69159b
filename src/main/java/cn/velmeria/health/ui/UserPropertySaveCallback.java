package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.account.UserPropertyManger;

/**
 * The wizard's name, birthday and gender were saved: the height goes up next. A failure ends the
 * upload so that the last step can be tried again.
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
			ui.showToast(R.string.input_info_userpropertiessave_faile_tip);
		}
	}
}
