package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.HealthDatePickerDialog;

/**
 * The birthday picker's save: the changes are saved.
 */
class BirthdaySaveListener implements HealthDatePickerDialog.DatePickerSaveBtnClickListener {
	private final SettingPersonalInfoUI ui;

	BirthdaySaveListener(SettingPersonalInfoUI ui) {
		this.ui = ui;
	}

	@Override
	public void saveButtonClicked() {
		ui.saveChanges();
	}
}
