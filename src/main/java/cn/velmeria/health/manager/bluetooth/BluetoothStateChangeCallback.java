package cn.velmeria.health.manager.bluetooth;

import cn.velmeria.health.entity.MeasureResultBase;

import java.util.ArrayList;

/**
 * What a device measuring reports back to its screen. The calls can come on any thread.
 */
public interface BluetoothStateChangeCallback {

	void onDeviceDiscovered();

	void onDeviceConnected(String address);

	void onDeviceDisconnected();

	void onTimeOut();

	void onMeasureError();

	/**
	 * The measuring ended with these results; isSleepSyncComplete is true when a bracelet sync
	 * finished yesterday's sleep.
	 */
	void onMeasureFinish(int deviceType, boolean isSleepSyncComplete, ArrayList<MeasureResultBase> measureResults);

	/** The blood pressure meter sent an error instead of data; the screen may start again. */
	void onBPBleDataError();

	/** Only an old scale (classic Bluetooth) was found; the screen may measure with it. */
	void onOldScaleFound();
}
