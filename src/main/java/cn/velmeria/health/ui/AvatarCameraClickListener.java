package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.AvatarDialog;
import cn.velmeria.health.util.AlbumUtils;

/**
 * The picture dialog's camera row: the camera opens (request 1).
 */
class AvatarCameraClickListener implements AvatarDialog.OnAvatarDialogCameraItemClickListener {
	private final AskDoctorUI ui;

	AvatarCameraClickListener(AskDoctorUI ui) {
		this.ui = ui;
	}

	@Override
	public void onAvatarDialogCameraItemClicked() {
		AlbumUtils.openCamera(ui, 1);
	}
}
