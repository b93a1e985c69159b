package cn.velmeria.health.ui;

import android.app.AlertDialog;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.manager.bluetooth.BluetoothStateChangeCallback;
import cn.velmeria.health.manager.bluetooth.DeviceMeasureManager;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.health.util.log.Loger;

import java.util.ArrayList;

/**
 * What the device measuring reports to DeviceMeasureUI. Each event is moved onto the UI thread;
 * events after the user stopped measuring (measuring set) or after the result was taken
 * (measureState 1) are dropped.
 */
class MeasureStateCallback implements BluetoothStateChangeCallback {
	private final DeviceMeasureUI ui;
	/** Restarts after a blood pressure meter's data error, at most four. */
	private int retryCount;

	MeasureStateCallback(DeviceMeasureUI ui) {
		this.ui = ui;
	}

	private boolean ignored() {
		return ui.measuring || ui.measureState != 0;
	}

	@Override
	public void onDeviceDiscovered() {
		Loger.log(ui.tag, ui.tag + "->onDeviceDiscovered()");
	}

	@Override
	public void onDeviceConnected(String address) {
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (ignored()) {
					return;
				}
				// A bracelet says it is syncing once connected.
				if (ui.recorderType == 11) {
					ui.spBtn.setBtnText(ui.getString(R.string.measure_syncing_no_point));
				}
			}
		});
	}

	@Override
	public void onDeviceDisconnected() {
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// Bluetooth switched off has its own alert.
				if (ignored() || ui.bluetoothOff) {
					return;
				}
				ui.spBtn.setVisibility(View.GONE);
				ui.startBtn.setVisibility(View.VISIBLE);
				ui.stopMeasure();
				if (ui.deviceType == 4) {
					ui.displayMeasureFailed(R.string.measure_device_bracelet_time_out_msg);
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(ui);
					builder.setTitle(R.string.measure_device_disconnect);
					builder.setMessage(R.string.measure_device_disconnect_info);
					builder.setPositiveButton(R.string.measure_i_know, null);
					ui.dialog = builder.show();
				}
			}
		});
	}

	@Override
	public void onTimeOut() {
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (ignored()) {
					return;
				}
				// Only the bracelet says so; the other devices just go back to the start button.
				if (ui.deviceType == 4) {
					ui.displayMeasureFailed(R.string.measure_device_bracelet_time_out_msg);
				}
				ui.stopMeasure();
				ui.spBtn.setVisibility(View.GONE);
				ui.startBtn.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onMeasureError() {
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (ignored()) {
					return;
				}
				int msg = R.string.measure_please_follow_path;
				if (ui.recorderType == 11) {
					msg = R.string.measure_device_bracelet_time_out_msg;
				}
				ui.displayMeasureFailed(msg);
				ui.stopMeasure();
			}
		});
	}

	@Override
	public void onMeasureFinish(int deviceType, final boolean isSleepSyncComplete, final ArrayList<MeasureResultBase> measureResults) {
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (ignored()) {
					return;
				}
				ui.measureState = 1;
				boolean sleepUploaded = false;
				// A bracelet that finished yesterday's sleep has it uploaded.
				if (ui.recorderType == 11 && isSleepSyncComplete) {
					MesureDataSaveManager.getInstance().uploadYestodaySleepData();
					sleepUploaded = true;
				}
				ui.handleMeasureResults(measureResults, sleepUploaded);
			}
		});
	}

	@Override
	public void onBPBleDataError() {
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				if (ignored() || retryCount > 3) {
					return;
				}
				retryCount++;
				ui.measureManager.stop();
				ui.measureManager = new DeviceMeasureManager();
				ui.measureManager.startBleDeviceMeasure(ui, 3, false, MeasureStateCallback.this);
			}
		});
	}

	@Override
	public void onOldScaleFound() {
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				// The old scale speaks classic Bluetooth: measuring starts again that way.
				ui.stopMeasure();
				ui.beginMeasure(1, false);
			}
		});
	}
}
