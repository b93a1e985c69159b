package cn.velmeria.health.ui;

import android.content.DialogInterface;

/**
 * Keeps the user signed in.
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
