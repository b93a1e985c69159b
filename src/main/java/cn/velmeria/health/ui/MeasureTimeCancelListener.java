package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.HealthTimePickerDialog;

/**
 * Cancelling the measure time picker puts back the text the field had when the picker opened.
 */
class MeasureTimeCancelListener implements HealthTimePickerDialog.DatePickerCancleBtnClickListener {
	private final HandInputMeasureUI ui;

	MeasureTimeCancelListener(HandInputMeasureUI ui) {
		this.ui = ui;
	}

	@Override
	public void cancleButtonClicked(String pickerValue) {
		ui.measureTimeText.setText(pickerValue);
	}
}
