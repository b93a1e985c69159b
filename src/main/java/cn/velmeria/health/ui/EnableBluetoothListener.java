package cn.velmeria.health.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * "Open" on the Bluetooth question: asks the system to switch Bluetooth on (and make the phone
 * visible to the device); the user then starts measuring again.
 */
class EnableBluetoothListener implements DialogInterface.OnClickListener {
	private final DeviceMeasureUI ui;

	EnableBluetoothListener(DeviceMeasureUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ui.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE), 0);
	}
}
