package cn.velmeria.health.ui;

import android.content.DialogInterface;

/**
 * "I know" on SweepUI's bind-failed (check the network) dialog: closes the scanner.
 */
class BindFailedDialogClickListener implements DialogInterface.OnClickListener {

	private final SweepUI ui;

	BindFailedDialogClickListener(SweepUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ui.finish();
	}
}
