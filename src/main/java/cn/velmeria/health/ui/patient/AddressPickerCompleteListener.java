/*
 * Writes the picker's result into the activity's address field, then closes the picker dialog it
 * was given.
 */
package cn.velmeria.health.ui.patient;

import cn.velmeria.health.dialog.AddressPickerDialog;

/** The picked province, city and area, joined, become the new person's address. */
class AddressPickerCompleteListener implements AddressPickerDialog.OnCompleteBtnClickListerer {
	private final AddVisitingPerson activity;
	private final AddressPickerDialog dialog;

	AddressPickerCompleteListener(AddVisitingPerson activity, AddressPickerDialog dialog) {
		this.activity = activity;
		this.dialog = dialog;
	}

	@Override
	public void onCompleteBtnClick(String province, String city, String area) {
		// The parts are joined with no separator, e.g. "A", "B" and "C" give "ABC".
		activity.addressText.setText(province + city + area);
		dialog.dismiss();
	}
}
