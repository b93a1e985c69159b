package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.account.UserPropertyManger;

/**
 * The password change's result: success closes the screen with a toast; a wrong kept password or
 * another failure shows its tip under the inputs.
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
		} else if (state == -2) {
			ui.errorTipView.setText(R.string.modifypwd_errortip_oldpwderror);
		} else {
			ui.errorTipView.setText(R.string.modifypwd_errortip_modifyerror);
		}
	}
}
