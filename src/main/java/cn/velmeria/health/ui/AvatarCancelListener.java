package cn.velmeria.health.ui;

import android.app.Activity;

import cn.velmeria.health.dialog.AvatarDialog;

/**
 * The picture dialog's cancel row: nothing is picked; the dialog dismisses itself.
 */
class AvatarCancelListener implements AvatarDialog.OnAvatarDialogCancleListener {
	private final Activity activity;

	AvatarCancelListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onAvatarDialogCancle() {
	}
}
