package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.AvatarDialog;
import cn.velmeria.health.util.AlbumUtils;

/**
 * Avatar dialog "camera": takes a photo (result 1, then cropped).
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
