package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.HealthOnePickerDialog;

/**
 * The duration picker's cancel button: the duration text goes back to what it was when the picker
 * opened.
 */
class DurationCancelListener implements HealthOnePickerDialog.OnePickerCancleBtnClickListener {
	private final AskDoctorUI ui;

	DurationCancelListener(AskDoctorUI ui) {
		this.ui = ui;
	}

	@Override
	public void cancleButtonClicked(String tag) {
		ui.unseenDurationTv.setText(tag);
	}
}
