package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.AvatarDialog;
import cn.velmeria.health.util.AlbumUtils;

/**
 * The picture dialog's album row: the album opens (request 2).
 */
class AvatarPhonePhotoClickListener implements AvatarDialog.OnPhonePhotoDialogClickListener {
	private final AskDoctorUI ui;

	AvatarPhonePhotoClickListener(AskDoctorUI ui) {
		this.ui = ui;
	}

	@Override
	public void OnPhonePhotoDialogClickListener() {
		AlbumUtils.openAlbum(ui, 2);
	}
}
