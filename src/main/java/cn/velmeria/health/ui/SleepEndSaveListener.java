package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.HealthTimePickerDialog;

/**
 * Saving the sleep end picker keeps what the picker's change listener has already written into the
 * field; nothing more is to be done.
 */
class SleepEndSaveListener implements HealthTimePickerDialog.DatePickerSaveBtnClickListener {
	private final HandInputMeasureUI ui;

	SleepEndSaveListener(HandInputMeasureUI ui) {
		this.ui = ui;
	}

	@Override
	public void saveButtonClicked() {
	}
}
