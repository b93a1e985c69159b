/*
 * Handles the "later" choice of the update dialog: it clears the shared showing flag, closes the
 * dialog, and then calls the optional cancel listener.
 */
package cn.velmeria.health.manager;

import android.content.DialogInterface;

/**
 * “以后再说”：关闭提示
 */
class UpdateLaterClickListener implements DialogInterface.OnClickListener {
	private final VersionManager.IonCancleClick ioncancleclick;

	UpdateLaterClickListener(VersionManager.IonCancleClick ioncancleclick) {
		this.ioncancleclick = ioncancleclick;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The flag is cleared first, so it already reads false when the listener runs.
		MemoryDataManager.setShowingUpdateDialog(false);
		dialog.dismiss();
		if (ioncancleclick != null) {
			ioncancleclick.onCancleClick();
		}
	}
}
