package cn.velmeria.health.ui;

import android.content.Intent;

import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.manager.DeviceManager;

/**
 * "Measure again" with a bound device: its measuring screen opens with the device and this
 * result screen closes.
 */
class DeviceBindCallback implements DeviceManager.IOnGetBindDeviceCallback {
	private final MeasureResultUI ui;

	DeviceBindCallback(MeasureResultUI ui) {
		this.ui = ui;
	}

	@Override
	public void onGetBindDeviceStateChanged(BindDeviceInfo device) {
		if (device == null) {
			return;
		}
		Intent intent = new Intent(ui, DeviceMeasureUI.class);
		intent.putExtra(DeviceMeasureUI.EXTRA_DATA_KEY_DEVICE_ID, device.getDeviceId());
		intent.putExtra(DeviceMeasureUI.EXTRA_DATA_KEY_DEVICE, device);
		ui.startActivity(intent);
		ui.finish();
	}
}
