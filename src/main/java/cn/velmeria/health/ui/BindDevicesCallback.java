package cn.velmeria.health.ui;

import android.content.Intent;

import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.manager.DeviceManager;

/**
 * The measure hub's look-up of the device of one type: a device the user owns opens its measuring
 * screen, otherwise the bind screen of the supported device of that type.
 */
class BindDevicesCallback implements DeviceManager.IOnGetBindDeviceCallback {
	private final MeasureUI ui;
	private final int deviceType;

	BindDevicesCallback(MeasureUI ui, int deviceType) {
		this.ui = ui;
		this.deviceType = deviceType;
	}

	@Override
	public void onGetBindDeviceStateChanged(BindDeviceInfo bindDevice) {
		Intent intent = new Intent();
		if (bindDevice == null || bindDevice.isOwner() != 1) {
			intent.setClass(ui, BindDeviceUI.class);
			intent.putExtra(BindDeviceUI.EXTRA_DATA_KEY_DEVICE, ui.findSupportDevice(deviceType));
		} else {
			intent.setClass(ui, DeviceMeasureUI.class);
			intent.putExtra(DeviceMeasureUI.EXTRA_DATA_KEY_DEVICE_ID, deviceType);
			intent.putExtra(DeviceMeasureUI.EXTRA_DATA_KEY_DEVICE, bindDevice);
		}
		ui.startActivity(intent);
	}
}
