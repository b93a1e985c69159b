package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.AvatarDialog;

/**
 * Avatar dialog "cancel": nothing changes.
 */
class AvatarCancelListener implements AvatarDialog.OnAvatarDialogCancleListener {
	private final SettingPersonalInfoUI ui;

	AvatarCancelListener(SettingPersonalInfoUI ui) {
		this.ui = ui;
	}

	@Override
	public void onAvatarDialogCancle() {
	}
}
