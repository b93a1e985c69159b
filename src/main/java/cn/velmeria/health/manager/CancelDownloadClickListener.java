/*
 * A dialog button that stops the version download, closes the dialog, and then tells the optional
 * cancel listener; with a null listener the last step is skipped.
 */
package cn.velmeria.health.manager;

import android.content.DialogInterface;

/**
 * “取消下载”：停止下载
 */
class CancelDownloadClickListener implements DialogInterface.OnClickListener {
	private final VersionManager.IonCancleClick ioncancleclick;

	CancelDownloadClickListener(VersionManager.IonCancleClick ioncancleclick) {
		this.ioncancleclick = ioncancleclick;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		VersionManager.stopUpdate();
		dialog.dismiss();
		if (ioncancleclick != null) {
			ioncancleclick.onCancleClick();
		}
	}
}
