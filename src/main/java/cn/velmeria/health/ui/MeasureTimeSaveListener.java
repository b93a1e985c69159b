package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.HealthTimePickerDialog;

/**
 * Saving the measure time picker keeps what the picker's change listener has already written into the
 * field; nothing more is to be done.
 */
class MeasureTimeSaveListener implements HealthTimePickerDialog.DatePickerSaveBtnClickListener {
	private final HandInputMeasureUI ui;

	MeasureTimeSaveListener(HandInputMeasureUI ui) {
		this.ui = ui;
	}

	@Override
	public void saveButtonClicked() {
	}
}
