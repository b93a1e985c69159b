package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.HealthOnePickerDialog;

/**
 * The age picker's save button: the age shown while picking stays.
 */
class AgeSaveListener implements HealthOnePickerDialog.OnePickerSaveBtnClickListener {
	private final AskDoctorUI ui;

	AgeSaveListener(AskDoctorUI ui) {
		this.ui = ui;
	}

	@Override
	public void saveButtonClicked() {
	}
}
