package cn.velmeria.health.manager.bluetooth;

import cn.velmeria.health.entity.DeviceDataInfo;
import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.util.handler.HHandlerProxy;

import java.util.ArrayList;

/**
 * What a device measuring reports back to its screen. The calls can come on any thread.
 * <p>
 * A screen may take the events one by one, or all in onStateChange (the bind screen does): each
 * event not taken is turned into one of the STATUS_* states below, with the device's address for
 * a connected device, and handed to onStateChange on the UI thread.
 */
public interface BluetoothStateChangeCallback {

	/** Nothing to do (an old scale was found). */
	int STATUS_NONE = 0;
	/** A device was found and is being connected. */
	int STATUS_CONNECTING = 1;
	/** A device is connected; the info holds its address. */
	int STATUS_STRAP_DATA = 2;
	/** The device sent data that did not check out. */
	int STATUS_TYPE_CHECKERROR = 3;
	/** No device, the connection was lost, or it timed out. */
	int STATUS_MEASURE_FAILURE = 4;
	/** Measuring goes on. */
	int STATUS_MEASURE_MEASURING = 5;
	/** The measuring ended with its results. */
	int STATUS_MEASURE_SUCCESS = 6;
	/** The blood pressure meter (type 3) has sent all its data. */
	int NOTIFY_BLOOD_PRESSURE_FINISH_TRANSMITTING = 7;

	default void onDeviceDiscovered() {
		postState(STATUS_CONNECTING, null);
	}

	default void onDeviceConnected(String address) {
		postState(STATUS_STRAP_DATA, new DeviceDataInfo(address));
	}

	default void onDeviceDisconnected() {
		postState(STATUS_MEASURE_FAILURE, null);
	}

	default void onTimeOut() {
		postState(STATUS_MEASURE_FAILURE, null);
	}

	default void onMeasureError() {
		postState(STATUS_TYPE_CHECKERROR, null);
	}

	/**
	 * The measuring ended with these results; isSleepSyncComplete is true when a bracelet sync
	 * finished yesterday's sleep.
	 */
	default void onMeasureFinish(int deviceType, boolean isSleepSyncComplete, ArrayList<MeasureResultBase> measureResults) {
		postState(deviceType == 3 ? NOTIFY_BLOOD_PRESSURE_FINISH_TRANSMITTING : STATUS_MEASURE_SUCCESS, null);
	}

	/** The blood pressure meter sent an error instead of data; the screen may start again. */
	default void onBPBleDataError() {
		postState(STATUS_TYPE_CHECKERROR, null);
	}

	/** Only an old scale (classic Bluetooth) was found; the screen may measure with it. */
	default void onOldScaleFound() {
		postState(STATUS_NONE, null);
	}

	/** One of the STATUS_* states, on the UI thread; info is set for STATUS_STRAP_DATA. */
	default void onStateChange(int state, DeviceDataInfo info) {
	}

	private void postState(final int state, final DeviceDataInfo info) {
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				onStateChange(state, info);
			}
		});
	}
}
