package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.HealthTimePickerDialog;

/**
 * Saving the sleep start picker keeps what the picker's change listener has already written into the
 * field; nothing more is to be done.
 */
class SleepStartSaveListener implements HealthTimePickerDialog.DatePickerSaveBtnClickListener {
	private final HandInputMeasureUI ui;

	SleepStartSaveListener(HandInputMeasureUI ui) {
		this.ui = ui;
	}

	@Override
	public void saveButtonClicked() {
	}
}
