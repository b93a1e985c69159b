package cn.velmeria.health.ui;

import android.content.DialogInterface;
import android.view.View;

import cn.velmeria.health.util.handler.HHandlerProxy;

/**
 * "I know" on the Bluetooth-switched-off alert: measuring stops and the start button comes back.
 */
class BluetoothOffAlertListener implements DialogInterface.OnClickListener {
	private final DeviceMeasureUI ui;

	BluetoothOffAlertListener(DeviceMeasureUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		HHandlerProxy.runOnUIThread(new Runnable() {
			@Override
			public void run() {
				ui.spBtn.setVisibility(View.GONE);
				ui.startBtn.setVisibility(View.VISIBLE);
				ui.stopMeasure();
			}
		});
	}
}
