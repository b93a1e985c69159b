package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.HealthTimePickerDialog;

/**
 * Cancelling the sleep start picker puts back the text the field had when the picker opened.
 */
class SleepStartCancelListener implements HealthTimePickerDialog.DatePickerCancleBtnClickListener {
	private final HandInputMeasureUI ui;

	SleepStartCancelListener(HandInputMeasureUI ui) {
		this.ui = ui;
	}

	@Override
	public void cancleButtonClicked(String pickerValue) {
		ui.sleepStartText.setText(pickerValue);
	}
}
