package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.HealthDatePickerDialog;

/**
 * Saving in the birthday dialog saves the changed information.
 */
class BirthdaySaveListener implements HealthDatePickerDialog.DatePickerSaveBtnClickListener {
	private final SettingPersonalInfoUI ui;

	BirthdaySaveListener(SettingPersonalInfoUI ui) {
		this.ui = ui;
	}

	@Override
	public void saveButtonClicked() {
		ui.saveChanges();
		ui.originalBirthday = ui.birthday;
	}
}
