package cn.velmeria.health.ui;

import java.util.Locale;

import cn.velmeria.health.dialog.HealthDatePickerDialog;
import cn.velmeria.health.util.DateUtils;

/**
 * The birthday picker was cancelled: the birthday goes back to the saved one, and the labels to
 * the text they had when the picker opened (yyyy/MM/dd, or empty).
 */
class BirthdayCancelListener implements HealthDatePickerDialog.DatePickerCancleBtnClickListener {
	private final SettingPersonalInfoUI ui;

	BirthdayCancelListener(SettingPersonalInfoUI ui) {
		this.ui = ui;
	}

	@Override
	public void cancleButtonClicked(String text) {
		ui.birthday = ui.originalBirthday;
		if (text == null || "".equals(text)) {
			ui.birthdayTextView.setText("");
			ui.ageTextView.setText("");
		} else {
			String[] parts = text.split("/");
			ui.birthYear = Integer.parseInt(parts[0]);
			ui.birthMonth = Integer.parseInt(parts[1]);
			ui.birthDay = Integer.parseInt(parts[2]);
			ui.birthdayTextView.setText(String.format(Locale.getDefault(), "%04d/%02d/%02d", ui.birthYear, ui.birthMonth, ui.birthDay));
			ui.ageTextView.setText(DateUtils.getAgeFromBirthday(ui, DateUtils.dateFormatWithSlash(ui.birthday + "")));
		}
	}
}
