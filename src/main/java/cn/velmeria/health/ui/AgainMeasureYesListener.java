package cn.velmeria.health.ui;

import cn.velmeria.health.dialog.AgainMeasureDialog;
import cn.velmeria.health.manager.warn.MeasureWarnManager;
import cn.velmeria.health.preference.HealthPreferences;

/**
 * The "measure again" prompt of the result screen: shown once per kind of reading (the flag is
 * kept in the preferences and set before the dialog shows); yes sets the reminder timer of the
 * result's record and device type.
 */
class AgainMeasureYesListener implements AgainMeasureDialog.OnYesClickListener {
	private final MeasureResultUI ui;

	AgainMeasureYesListener(MeasureResultUI ui) {
		this.ui = ui;
	}

	@Override
	public void onYseClick() {
		new MeasureWarnManager().createTimer(ui.recorderType, ui.deviceType);
		ui.againDialog.dismiss();
	}

	static void prompt(MeasureResultUI ui, String shownKey, int title, int content, int tip) {
		if (HealthPreferences.getBooleanValue(shownKey, false)) {
			return;
		}
		HealthPreferences.setBooleanValue(shownKey, true);
		ui.againDialog.show();
		ui.againDialog.setTitle(ui.getString(title));
		ui.againDialog.setContent(ui.getString(content));
		ui.againDialog.setTip(ui.getString(tip));
		ui.resizeDialog(ui.againDialog);
		ui.againDialog.setOnYesClickListener(new AgainMeasureYesListener(ui));
	}
}
