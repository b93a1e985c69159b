package cn.velmeria.health.ui;

import android.content.DialogInterface;

import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.old.task.OnResultListener;

/**
 * Signs the user out; the screen closes once the sign-out is done.
 */
class LogoutConfirmListener implements DialogInterface.OnClickListener {
	private final SettingPersonalInfoUI ui;

	LogoutConfirmListener(SettingPersonalInfoUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		ui.showLogoutDialog();
		PesLoginManager.getInstance().logout(new OnResultListener<Void>() {
			@Override
			public void onResult(int result, Void data) {
				ui.dismissLogoutDialog();
				ui.finish();
			}
		});
	}
}
