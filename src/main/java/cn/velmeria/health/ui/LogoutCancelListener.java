package cn.velmeria.health.ui;

import android.content.DialogInterface;

/**
 * The sign-out question's cancel: the question closes and the user stays signed in.
 */
class LogoutCancelListener implements DialogInterface.OnClickListener {
	private final SettingPersonalInfoUI ui;

	LogoutCancelListener(SettingPersonalInfoUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
