package cn.velmeria.health.ui;

import android.content.Intent;

import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.manager.DeviceManager;

/**
 * The device just bound, read back from the database: the measuring screen opens with it and the
 * bind screen closes.
 */
class BoundDeviceMeasureCallback implements DeviceManager.IOnGetBindDeviceCallback {
	private final BindDeviceUI ui;
	private final Intent intent;

	BoundDeviceMeasureCallback(BindDeviceUI ui, Intent intent) {
		this.ui = ui;
		this.intent = intent;
	}

	@Override
	public void onGetBindDeviceStateChanged(BindDeviceInfo device) {
		intent.putExtra(DeviceMeasureUI.EXTRA_DATA_KEY_DEVICE, device);
		ui.startActivity(intent);
		ui.finish();
	}
}
