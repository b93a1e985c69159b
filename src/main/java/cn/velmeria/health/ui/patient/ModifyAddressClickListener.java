/*
 * Handles taps on the address field: the soft keyboard is hidden first, then the activity's
 * address picker is shown.
 */
package cn.velmeria.health.ui.patient;

import android.view.View;

/** The address field opens the province/city/area picker. */
class ModifyAddressClickListener implements View.OnClickListener {
	private final ModifyVisitingPerson activity;

	ModifyAddressClickListener(ModifyVisitingPerson activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.hideInputMethodManager();
		activity.showAddressPicker();
	}
}
