package cn.velmeria.health.ui;

import android.content.DialogInterface;

import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.old.task.OnResultListener;

/**
 * The sign-out question's confirm: the user signs out behind the sign-out progress; when that is
 * done, whatever the result, the screen closes.
 */
class LogoutConfirmListener implements DialogInterface.OnClickListener {
	private final SettingPersonalInfoUI ui;

	LogoutConfirmListener(SettingPersonalInfoUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ui.showLogoutDialog();
		PesLoginManager.getInstance().logout(new OnResultListener<Void>() {
			@Override
			public void onResult(int code, Void data) {
				ui.dismissLogoutDialog();
				ui.finish();
			}
		});
	}
}
