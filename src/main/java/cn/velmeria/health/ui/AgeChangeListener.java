package cn.velmeria.health.ui;

import cn.velmeria.health.customView.picker.OnStringPickerItemChangeListener;
import cn.velmeria.health.customView.picker.StringPicker;
import cn.velmeria.health.customView.picker.StringPickerAdapter;
import cn.velmeria.health.dialog.HealthOnePickerDialog;

/**
 * The age picker's wheel: the age text follows the picked option while the picker is open.
 */
class AgeChangeListener implements OnStringPickerItemChangeListener {
	private final AskDoctorUI ui;
	private final HealthOnePickerDialog dialog;

	AgeChangeListener(AskDoctorUI ui, HealthOnePickerDialog dialog) {
		this.ui = ui;
		this.dialog = dialog;
	}

	@Override
	public void onItemChange(StringPicker parent, int newIndex, StringPickerAdapter adapter) {
		ui.ageTv.setText(ui.ageOptions[newIndex]);
	}
}
