package cn.velmeria.health.manager.bluetooth;

import android.content.Context;

import cn.velmeria.health.manager.ble.BleManager;

/**
 * Starts and stops one device measuring. Bluetooth LE devices (three-lipid meter 0, blood
 * pressure meter 3, scale 4, bracelet 5) run through BleManager; the old scales (1, 2) that
 * speak classic Bluetooth run through the same session, which falls back to them when the scan
 * finds only an old scale.
 */
public class DeviceMeasureManager {

	private BleManager bleManager;

	public void startBleDeviceMeasure(Context context, int deviceType, boolean isAutoConnect, BluetoothStateChangeCallback callback) {
		stop();
		bleManager = new BleManager();
		bleManager.conect(context, deviceType, isAutoConnect, callback);
	}

	public void startLowBluetoothMeasure(Context context, int deviceType, boolean isAutoConnect, BluetoothStateChangeCallback callback) {
		// The old scales are found by the same scan; BleManager reports them as device type 4.
		startBleDeviceMeasure(context, 4, isAutoConnect, callback);
	}

	public void stop() {
		if (bleManager != null) {
			bleManager.disconnect();
			bleManager = null;
		}
	}
}
