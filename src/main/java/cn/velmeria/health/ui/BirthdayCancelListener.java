package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.HealthDatePickerDialog;
import cn.velmeria.health.util.DateUtils;

/**
 * Cancelling the birthday dialog restores the saved birthday and the label it had when opened.
 */
class BirthdayCancelListener implements HealthDatePickerDialog.DatePickerCancleBtnClickListener {
	private final SettingPersonalInfoUI ui;

	BirthdayCancelListener(SettingPersonalInfoUI ui) {
		this.ui = ui;
	}

	@Override
	public void cancleButtonClicked(String tag) {
		ui.birthday = ui.originalBirthday;
		ui.birthdayTextView.setText(tag);
		if (ui.birthday != 0) {
			ui.ageTextView.setText(DateUtils.getAgeFromBirthday(ui, DateUtils.dateFormatWithSlash(ui.birthday + "")));
		} else {
			ui.ageTextView.setText("");
		}
	}
}
