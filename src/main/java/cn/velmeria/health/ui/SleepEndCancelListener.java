package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.HealthTimePickerDialog;

/**
 * Cancelling the sleep end picker puts back the text the field had when the picker opened.
 */
class SleepEndCancelListener implements HealthTimePickerDialog.DatePickerCancleBtnClickListener {
	private final HandInputMeasureUI ui;

	SleepEndCancelListener(HandInputMeasureUI ui) {
		this.ui = ui;
	}

	@Override
	public void cancleButtonClicked(String pickerValue) {
		ui.sleepEndText.setText(pickerValue);
	}
}
