package cn.velmeria.health.ui;

import android.view.View;

/**
 * "It is me" on the unusual weight dialog: the weight is kept as entered.
 */
class UnusualWeightConfirmListener implements View.OnClickListener {
	private final HandInputMeasureUI ui;
	private final float weight;

	UnusualWeightConfirmListener(HandInputMeasureUI ui, float weight) {
		this.ui = ui;
		this.weight = weight;
	}

	@Override
	public void onClick(View v) {
		ui.unusualDialog.dismiss();
		ui.saveWeight(weight);
	}
}
