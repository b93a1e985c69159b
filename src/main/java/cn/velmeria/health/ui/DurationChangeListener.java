/*
 * Keeps the ask screen's duration text in step with the picker wheel, writing the option at each
 * new index as the wheel turns.
 */
package cn.velmeria.health.ui;

import cn.velmeria.health.customView.picker.OnStringPickerItemChangeListener;
import cn.velmeria.health.customView.picker.StringPicker;
import cn.velmeria.health.customView.picker.StringPickerAdapter;
import cn.velmeria.health.dialog.HealthOnePickerDialog;

/**
 * The duration picker's wheel: the duration text follows the picked option while the picker is
 * open.
 */
class DurationChangeListener implements OnStringPickerItemChangeListener {
	private final AskDoctorUI ui;
	private final HealthOnePickerDialog dialog;
	/**
	 * These are the options in wheel order. The wheel index is used directly as an array index, so
	 * both must have the same length and order.
	 */
	private final String[] options;

	DurationChangeListener(AskDoctorUI ui, HealthOnePickerDialog dialog, String[] options) {
		this.ui = ui;
		this.dialog = dialog;
		this.options = options;
	}

	@Override
	public void onItemChange(StringPicker parent, int newIndex, StringPickerAdapter adapter) {
		ui.unseenDurationTv.setText(options[newIndex]);
	}
}
