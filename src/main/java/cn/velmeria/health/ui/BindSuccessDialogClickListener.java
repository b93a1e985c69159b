package cn.velmeria.health.ui;

import android.content.DialogInterface;

/**
 * "I know" on SweepUI's the device-bound dialog: closes the scanner.
 */
class BindSuccessDialogClickListener implements DialogInterface.OnClickListener {

	private final SweepUI ui;

	BindSuccessDialogClickListener(SweepUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ui.finish();
	}
}
