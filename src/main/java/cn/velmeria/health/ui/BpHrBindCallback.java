package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.manager.DeviceManager;

/**
 * The look-up of the bound device of type 1 after a blood pressure reading was uploaded: an unusual
 * reading from that device asks once whether to be reminded to measure again.
 */
class BpHrBindCallback implements DeviceManager.IOnGetBindDeviceCallback {
	private final MeasureResultUI ui;
	private final BloodPressureInfo bpInfo;

	BpHrBindCallback(MeasureResultUI ui, BloodPressureInfo bpInfo) {
		this.ui = ui;
		this.bpInfo = bpInfo;
	}

	@Override
	public void onGetBindDeviceStateChanged(BindDeviceInfo device) {
		int value = 0;
		if (null != bpInfo) {
			value = bpInfo.getColorValue();
		}
		// Ratings 2, 6 and 7 never ask; only a reading of this device type does.
		if (value != 2 && value != 6 && value != 7 && ui.deviceType == 1) {
			AgainMeasureYesListener.prompt(ui, "is_measure_warn_bp", R.string.again_measure_bloodprssure_title, R.string.again_measure_bloodprssure_content, R.string.again_measure_bloodprssure_tip);
		}
	}
}
