package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.dialog.UserStateDialog;
import cn.velmeria.health.preference.HealthPreferences;

/**
 * The medication choice (option 0 yes, 1 no): shown on the button and, for blood pressure and blood
 * sugar, kept per user as the next entry's default.
 */
class MedicationChoiceListener implements UserStateDialog.IOnDialogItemClickListener {
	private final HandInputMeasureUI ui;

	MedicationChoiceListener(HandInputMeasureUI ui) {
		this.ui = ui;
	}

	@Override
	public void onDialogItemClicked(int position) {
		boolean medication = position == 0;
		ui.medicationButton.setText(ui.getString(medication ? R.string.measure_medication : R.string.measure_unmedication));
		if (ui.measureType == 1) {
			HealthPreferences.setBooleanValue("blood_pressure_is_medication_" + ui.userId, medication);
		} else if (ui.measureType == 5) {
			HealthPreferences.setBooleanValue("blood_glucose_is_medication_" + ui.userId, medication);
		}
		ui.isMedication = medication;
	}
}
