package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.manager.DeviceManager;

/**
 * The look-up of the bound device of type 7 after a blood sugar reading was uploaded: an unusual
 * reading from that device asks once whether to be reminded to measure again.
 */
class GlucoseBindCallback implements DeviceManager.IOnGetBindDeviceCallback {
	private final MeasureResultUI ui;
	private final BloodSugarInfo bloodSugarInfo;

	GlucoseBindCallback(MeasureResultUI ui, BloodSugarInfo bloodSugarInfo) {
		this.ui = ui;
		this.bloodSugarInfo = bloodSugarInfo;
	}

	@Override
	public void onGetBindDeviceStateChanged(BindDeviceInfo device) {
		int value = bloodSugarInfo.getColorValue();
		// Ratings 2, 6 and 7 never ask; only a reading of a bound device of this type does.
		if (null != device && value != 2 && value != 6 && value != 7 && ui.deviceType == 7) {
			AgainMeasureYesListener.prompt(ui, "is_measure_warn_bg", R.string.again_measure_bloodsugar_title, R.string.again_measure_bloodsugar_content, R.string.again_measure_bloodsugar_tip);
		}
	}
}
