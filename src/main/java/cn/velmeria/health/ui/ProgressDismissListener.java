package cn.velmeria.health.ui;

import android.content.DialogInterface;

/**
 * UmengBaseUI's loading dialog going away (the user cancels it) closes the screen.
 */
class ProgressDismissListener implements DialogInterface.OnDismissListener {

	private final UmengBaseUI ui;

	ProgressDismissListener(UmengBaseUI ui) {
		this.ui = ui;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		if (!ui.isFinishing()) {
			ui.finish();
		}
	}
}
