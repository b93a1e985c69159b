package cn.velmeria.health.ui;

import android.content.DialogInterface;

import cn.velmeria.health.manager.camera.CameraManager;

/**
 * "I know" on SweepUI's unreadable-device-code dialog. When binding a GSM device, scanning starts
 * over: the capture handler and camera driver are torn down and initCamera opens them again. In any
 * other mode the scanner closes.
 */
class BindGsmFailedDialogClickListener implements DialogInterface.OnClickListener {

	private final SweepUI ui;

	BindGsmFailedDialogClickListener(SweepUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (ui.codeType == SweepUI.CODE_TYPE_BIND_GSN_DEVICE) {
			if (ui.captureHandler != null) {
				ui.captureHandler.quitSynchronously();
				ui.captureHandler = null;
			}
			CameraManager.get().closeDriver();
			ui.initCamera();
		} else {
			ui.finish();
		}
	}
}
