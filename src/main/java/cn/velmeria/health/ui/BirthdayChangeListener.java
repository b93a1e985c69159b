/*
 * Keeps SettingPersonalInfoUI's birth fields in step with the picker: each change writes year,
 * month and day into the screen, and both the label and the integer birthday are then derived from
 * those three fields.
 */
package cn.velmeria.health.ui;

import java.util.Locale;

import cn.velmeria.health.customView.picker.DatePicker;
import cn.velmeria.health.customView.picker.DatePickerDate;
import cn.velmeria.health.dialog.HealthDatePickerDialog;
import cn.velmeria.health.util.DateUtils;

/**
 * The wheels of the birthday picker moved while it shows: the birthday (yyyymmdd), its label
 * (yyyy/MM/dd) and the age follow them.
 */
class BirthdayChangeListener implements DatePicker.OnDatePickerChangeListener {
	private final SettingPersonalInfoUI ui;
	private final HealthDatePickerDialog dialog;

	BirthdayChangeListener(SettingPersonalInfoUI ui, HealthDatePickerDialog dialog) {
		this.ui = ui;
		this.dialog = dialog;
	}

	@Override
	public void onDatePickerChange(DatePickerDate date) {
		if (!dialog.isShowing()) {
			return;
		}
		ui.birthYear = date.getYear();
		ui.birthMonth = date.getMonth();
		ui.birthDay = date.getDay();
		ui.birthdayTextView.setText(String.format(Locale.getDefault(), "%04d/%02d/%02d", ui.birthYear, ui.birthMonth, ui.birthDay));
		// Packs the date into one number, so 2 March 1990 gives the string and int 19900302; the
		// age line below reads that number, so it has to be set first.
		ui.birthday = Integer.parseInt(String.format(Locale.getDefault(), "%04d%02d%02d", ui.birthYear, ui.birthMonth, ui.birthDay));
		ui.ageTextView.setText(DateUtils.getAgeFromBirthday(ui, DateUtils.dateFormatWithSlash(ui.birthday + "")));
	}
}
