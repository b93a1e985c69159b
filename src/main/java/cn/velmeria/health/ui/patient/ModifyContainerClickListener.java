package cn.velmeria.health.ui.patient;

import android.view.View;

/** A tap on the form's background closes the soft keyboard. */
class ModifyContainerClickListener implements View.OnClickListener {
	private final ModifyVisitingPerson activity;

	ModifyContainerClickListener(ModifyVisitingPerson activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideInputMethodManager();
	}
}
