/*
 * Only dismisses the dialog; the recent-account list and the login fields stay as they were.
 */
package cn.velmeria.health.ui;

import android.content.DialogInterface;

/**
 * Cancels deleting a recent account.
 */
class DeleteCancelListener implements DialogInterface.OnClickListener {
	private final AccountLoginUI ui;

	DeleteCancelListener(AccountLoginUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
