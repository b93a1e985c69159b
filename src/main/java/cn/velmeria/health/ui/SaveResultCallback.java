package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.account.UserPropertyManger;

/**
 * The personal info save's result, shown as a toast.
 */
class SaveResultCallback implements UserPropertyManger.OnSaveUserPropertiesCallback {
	private final SettingPersonalInfoUI ui;

	SaveResultCallback(SettingPersonalInfoUI ui) {
		this.ui = ui;
	}

	@Override
	public void onSaveUserPropertiesStateChanged(int state) {
		ui.dismissUploadingDialog();
		if (state == 0) {
			ui.showToast(R.string.set_userpropeties_success);
			// The gender and birthday baselines move only once the server has the change.
			ui.originalGender = ui.gender;
			ui.originalBirthday = ui.birthday;
		} else {
			ui.showToast(R.string.set_userpropeties_failed);
		}
	}
}
