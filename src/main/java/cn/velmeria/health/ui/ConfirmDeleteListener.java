package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.HealthOnePickerDialog;

/**
 * The duration picker's save button: the duration shown while picking stays.
 */
class ConfirmDeleteListener implements HealthOnePickerDialog.OnePickerSaveBtnClickListener {
	private final AskDoctorUI ui;

	ConfirmDeleteListener(AskDoctorUI ui) {
		this.ui = ui;
	}

	@Override
	public void saveButtonClicked() {
	}
}
