package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.HealthOnePickerDialog;

/**
 * The age picker's save button: the age shown while picking stays.
 */
class ItemClickListener implements HealthOnePickerDialog.OnePickerSaveBtnClickListener {
	private final AskDoctorUI ui;

	ItemClickListener(AskDoctorUI ui) {
		this.ui = ui;
	}

	@Override
	public void saveButtonClicked() {
	}
}
