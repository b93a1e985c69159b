package cn.velmeria.health.ui;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.manager.DeviceManager;

/**
 * The look-up of the bound device of type 6 after a weight reading was uploaded: an unusual
 * reading from that device asks once whether to be reminded to measure again.
 */
class WeightFatBindCallback implements DeviceManager.IOnGetBindDeviceCallback {
	private final MeasureResultUI ui;
	private final WeightInfo weightInfo;

	WeightFatBindCallback(MeasureResultUI ui, WeightInfo weightInfo) {
		this.ui = ui;
		this.weightInfo = weightInfo;
	}

	@Override
	public void onGetBindDeviceStateChanged(BindDeviceInfo device) {
		int value = weightInfo.getColorValue();
		// Ratings 2, 6 and 7 never ask; only a reading of this device type does.
		if (value != 2 && value != 6 && value != 7 && ui.deviceType == 6) {
			AgainMeasureYesListener.prompt(ui, "is_measure_warn_weight", R.string.again_measure_weight_title, R.string.again_measure_weight_content, R.string.again_measure_weight_tip);
		}
	}
}
