package cn.velmeria.health.ui;

import android.content.DialogInterface;
import android.content.Intent;

import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.handler.MessageSender;

/**
 * "I know" on the bind-success dialog: message 17 tells the screens that the bound devices
 * changed, and the measuring screen of the device opens.
 */
class BluetoothBindSuccessListener implements DialogInterface.OnClickListener {
	private final BindDeviceUI ui;

	BluetoothBindSuccessListener(BindDeviceUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MessageSender.sendEmptyMessage(17);
		Intent intent = new Intent(ui, DeviceMeasureUI.class);
		intent.putExtra(DeviceMeasureUI.EXTRA_DATA_KEY_DEVICE_ID, ui.device.getDeviceId());
		DeviceManager.getInstance().getBindDevicesFromDb(PesLoginManager.getInstance().getUid(), ui.device.getDeviceId(),
				new BoundDeviceMeasureCallback(ui, intent));
	}
}
