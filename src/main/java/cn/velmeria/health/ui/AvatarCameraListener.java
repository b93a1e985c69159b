package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.AvatarDialog;
import cn.velmeria.health.util.AlbumUtils;

/**
 * The avatar dialog's camera row: the camera opens (request 1).
 */
class AvatarCameraListener implements AvatarDialog.OnAvatarDialogCameraItemClickListener {
	private final SettingPersonalInfoUI ui;

	AvatarCameraListener(SettingPersonalInfoUI ui) {
		this.ui = ui;
	}

	@Override
	public void onAvatarDialogCameraItemClicked() {
		AlbumUtils.openCamera(ui, 1);
	}
}
