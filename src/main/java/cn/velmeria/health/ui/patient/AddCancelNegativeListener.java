package cn.velmeria.health.ui.patient;

import android.app.Dialog;
import android.view.View;

/** "Keep editing" in the leave dialog: closes the dialog only. */
class AddCancelNegativeListener implements View.OnClickListener {
	private final AddVisitingPerson activity;
	private final Dialog dialog;

	AddCancelNegativeListener(AddVisitingPerson activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
