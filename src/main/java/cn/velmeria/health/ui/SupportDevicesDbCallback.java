package cn.velmeria.health.ui;

import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.manager.DeviceManager;

import java.util.ArrayList;

/**
 * Keeps the supported blood glucose meter (device id 7) for the device-taken screen; the last one
 * of that id wins, and it stays null when there is none.
 */
class SupportDevicesDbCallback implements DeviceManager.IOnGetSupportDeviceCallback {
	private final DeviceTakenUI ui;

	SupportDevicesDbCallback(DeviceTakenUI ui) {
		this.ui = ui;
	}

	@Override
	public void onGetSupportDeviceStateChanged(int returnCode, int isAll, ArrayList<SupportDevice> devices) {
		for (SupportDevice device : devices) {
			if (device.getDeviceId() == 7) {
				ui.supportDevice = device;
			}
		}
	}
}
