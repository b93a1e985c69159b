package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.picker.DatePickerTime;
import cn.velmeria.health.customView.picker.DateTimePicker;

/**
 * The picked measure time: kept as "yyyy/MM/dd  HH:mm" (the form of
 * R.string.measure_manualmeasure_time_format that openResultPage parses back) and shown after the
 * label.
 */
class MeasureTimeChangeListener implements DateTimePicker.OnDatePickerChangeListener {
	private final HandInputMeasureUI ui;

	MeasureTimeChangeListener(HandInputMeasureUI ui) {
		this.ui = ui;
	}

	@Override
	public void onDatePickerChange(DatePickerTime date) {
		String time = String.format("%04d", date.getYear()) + "/"
				+ String.format("%02d", date.getMonth()) + "/"
				+ String.format("%02d", date.getDay()) + "  "
				+ String.format("%02d", date.getHour()) + ":"
				+ String.format("%02d", date.getMin());
		ui.measureTimeValue = time;
		ui.measureTimeText.setText(ui.getString(R.string.measure_manualmeasure_time) + time);
	}
}
