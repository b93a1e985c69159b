package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.AvatarDialog;
import cn.velmeria.health.util.AlbumUtils;

/**
 * Avatar dialog "album": picks a picture from the album (result 2, then cropped).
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
