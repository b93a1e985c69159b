package cn.velmeria.health.ui.patient;

import android.view.View;

/** A tap on the form's background closes the soft keyboard. */
class AddContainerClickListener implements View.OnClickListener {
	private final AddVisitingPerson activity;

	AddContainerClickListener(AddVisitingPerson activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideInputMethodManager();
	}
}
