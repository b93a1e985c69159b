package cn.velmeria.health.ui;

import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.manager.DeviceManager;

import java.util.ArrayList;

/**
 * The user's bound devices for the measure-again screen, which looks the reminded device up in
 * them when the user says yes.
 */
class MeasureWarnBindDevicesCallback implements DeviceManager.IOnGetBindDevicesCallback {
	private final MeasureWarnUI ui;

	MeasureWarnBindDevicesCallback(MeasureWarnUI ui) {
		this.ui = ui;
	}

	@Override
	public void onGetBindDevicesStateChanged(ArrayList<BindDeviceInfo> bindDevices) {
		ui.bindDevices = bindDevices;
	}
}
