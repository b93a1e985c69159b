package cn.velmeria.health.ui;

import android.content.DialogInterface;
import android.content.Intent;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.util.handler.MessageSender;

/**
 * "Yes" on the unbind question. A blood glucose meter (7) is unbound on the server, with the busy
 * sign up until DeviceMeasureUI.onUnbindDeviceStateChanged; a Bluetooth device is unbound locally
 * at once and the measure hub is brought back.
 */
class UnbindConfirmListener implements DialogInterface.OnClickListener {
	private final DeviceMeasureUI ui;

	UnbindConfirmListener(DeviceMeasureUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (ui.deviceType == 7) {
			ui.actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
			DeviceManager.getInstance().unbindGsmDevice(ui.deviceInfo.getDeviceId(), ui.deviceInfo.getUuidOrSn(), ui);
		} else {
			DeviceManager.getInstance().unbindBluetoothDevice(ui.deviceType);
			ui.showToast(R.string.measure_unbind_success);
			MessageSender.sendEmptyMessage(17);
			Intent intent = new Intent(ui, MeasureUI.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			ui.startActivity(intent);
			ui.finish();
		}
	}
}
