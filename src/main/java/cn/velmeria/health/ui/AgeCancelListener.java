package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.HealthOnePickerDialog;

/**
 * The age picker's cancel button: the age text goes back to what it was when the picker opened.
 */
class AgeCancelListener implements HealthOnePickerDialog.OnePickerCancleBtnClickListener {
	private final AskDoctorUI ui;

	AgeCancelListener(AskDoctorUI ui) {
		this.ui = ui;
	}

	@Override
	public void cancleButtonClicked(String tag) {
		ui.ageTv.setText(tag);
	}
}
