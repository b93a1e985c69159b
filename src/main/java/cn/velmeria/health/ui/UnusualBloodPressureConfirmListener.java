package cn.velmeria.health.ui;

import android.view.View;

/**
 * "It is me" on the unusual blood pressure dialog: the values are kept as entered.
 */
class UnusualBloodPressureConfirmListener implements View.OnClickListener {
	private final HandInputMeasureUI ui;
	private final int systolic;
	private final int diastolic;

	UnusualBloodPressureConfirmListener(HandInputMeasureUI ui, int systolic, int diastolic) {
		this.ui = ui;
		this.systolic = systolic;
		this.diastolic = diastolic;
	}

	@Override
	public void onClick(View v) {
		ui.unusualDialog.dismiss();
		ui.saveBloodPressure(systolic, diastolic);
	}
}
