package cn.velmeria.health.ui.patient;

import android.app.Dialog;
import android.view.View;

/** "Leave" in the leave dialog: drops the changes and closes the form. */
class ModifyCancelPositiveListener implements View.OnClickListener {
	private final ModifyVisitingPerson activity;
	private final Dialog dialog;

	ModifyCancelPositiveListener(ModifyVisitingPerson activity, Dialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
		activity.finish();
	}
}
