/*
 * Each picker change rewrites the start field and recomputes sleepHours on HandInputMeasureUI,
 * reading the end field as it stands.
 */
package cn.velmeria.health.ui;

import cn.velmeria.health.customView.picker.DatePickerTime;
import cn.velmeria.health.customView.picker.DateTimePicker;
import cn.velmeria.health.util.DateUtils;

/**
 * The picked sleep start time, written as "yyyy-MM-dd HH:mm:00"; the hours slept are worked out
 * again from both fields.
 */
class SleepStartChangeListener implements DateTimePicker.OnDatePickerChangeListener {
	private final HandInputMeasureUI ui;

	SleepStartChangeListener(HandInputMeasureUI ui) {
		this.ui = ui;
	}

	@Override
	public void onDatePickerChange(DatePickerTime date) {
		// Each part is zero-padded, so month 3 becomes "03" and minute 9 becomes "09".
		String time = String.format("%04d", date.getYear()) + "-"
				+ String.format("%02d", date.getMonth()) + "-"
				+ String.format("%02d", date.getDay()) + " "
				+ String.format("%02d", date.getHour()) + ":"
				+ String.format("%02d", date.getMin()) + ":00";
		// The text must be set first, because the hours below are read back from this field.
		ui.sleepStartText.setText(time);
		// The millisecond difference is divided by 3,600,000, so 90 minutes apart gives 1.5, and a
		// start after the end gives a negative value.
		ui.sleepHours = (float) ((DateUtils.formatedateToLong(ui.sleepEndText.getText().toString())
				- DateUtils.formatedateToLong(ui.sleepStartText.getText().toString())) / 60.0 / 60.0 / 1000.0);
	}
}
