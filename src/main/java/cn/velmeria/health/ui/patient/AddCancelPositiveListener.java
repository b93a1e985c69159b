package cn.velmeria.health.ui.patient;

import android.app.Dialog;
import android.view.View;

/** "Leave" in the leave dialog: drops the typed person and closes the form. */
class AddCancelPositiveListener implements View.OnClickListener {
	private final AddVisitingPerson activity;
	private final Dialog dialog;

	AddCancelPositiveListener(AddVisitingPerson activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.finish();
	}
}
