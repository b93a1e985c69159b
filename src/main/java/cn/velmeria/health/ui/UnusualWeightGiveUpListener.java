package cn.velmeria.health.ui;

import android.view.View;

/**
 * "Give up" on the unusual weight dialog: the dialog and the input screen close, the value is
 * dropped.
 */
class UnusualWeightGiveUpListener implements View.OnClickListener {
	private final HandInputMeasureUI ui;

	UnusualWeightGiveUpListener(HandInputMeasureUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(View v) {
		ui.unusualDialog.dismiss();
		ui.finish();
	}
}
