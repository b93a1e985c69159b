package cn.velmeria.health.ui.patient;

import android.app.Dialog;
import android.view.View;

/** "Keep editing" in the leave dialog: closes the dialog only. */
class ModifyCancelNegativeListener implements View.OnClickListener {
	private final ModifyVisitingPerson activity;
	private final Dialog dialog;

	ModifyCancelNegativeListener(ModifyVisitingPerson activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
