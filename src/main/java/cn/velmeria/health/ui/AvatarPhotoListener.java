package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.AvatarDialog;
import cn.velmeria.health.util.AlbumUtils;

/**
 * The avatar dialog's album row: the album opens (request 2).
 */
class AvatarPhotoListener implements AvatarDialog.OnPhonePhotoDialogClickListener {
	private final SettingPersonalInfoUI ui;

	AvatarPhotoListener(SettingPersonalInfoUI ui) {
		this.ui = ui;
	}

	@Override
	public void OnPhonePhotoDialogClickListener() {
		AlbumUtils.openAlbum(ui, 2);
	}
}
