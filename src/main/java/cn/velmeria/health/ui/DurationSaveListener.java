package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.HealthOnePickerDialog;

/**
 * The duration picker's save button: the duration shown while picking stays.
 */
class DurationSaveListener implements HealthOnePickerDialog.OnePickerSaveBtnClickListener {
	private final AskDoctorUI ui;

	DurationSaveListener(AskDoctorUI ui) {
		this.ui = ui;
	}

	@Override
	public void saveButtonClicked() {
	}
}
