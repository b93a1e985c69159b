package cn.velmeria.health.ui;

import android.view.View;

/**
 * "Give up" on the unusual blood pressure dialog: the dialog and the input screen close, the value is
 * dropped.
 */
class UnusualBloodPressureGiveUpListener implements View.OnClickListener {
	private final HandInputMeasureUI ui;

	UnusualBloodPressureGiveUpListener(HandInputMeasureUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(View v) {
		ui.unusualDialog.dismiss();
		ui.finish();
	}
}
