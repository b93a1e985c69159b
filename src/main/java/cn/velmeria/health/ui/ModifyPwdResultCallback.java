package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.account.UserPropertyManger;

/**
 * Result of the password change: success closes the screen, a failure shows the error tip.
 */
class ModifyPwdResultCallback implements UserPropertyManger.OnModifyPwdCallback {
	private final ModifyPwdUI ui;

	ModifyPwdResultCallback(ModifyPwdUI ui) {
		this.ui = ui;
	}

	@Override
	public void onModifyPwdStateChanged(int state) {
		ui.dismissUploadingDialog();
		if (state == 0) {
			ui.showToast(R.string.modifyped_pwd_success);
			ui.finish();
		} else {
			ui.errorTipView.setText(R.string.modifypwd_errortip_modifyerror);
		}
	}
}
