package cn.velmeria.health.ui;

import android.view.View;

/**
 * "It is me" on the unusual height dialog: the height is kept as entered.
 */
class UnusualHeightConfirmListener implements View.OnClickListener {
	private final HandInputMeasureUI ui;
	private final int height;

	UnusualHeightConfirmListener(HandInputMeasureUI ui, int height) {
		this.ui = ui;
		this.height = height;
	}

	@Override
	public void onClick(View v) {
		ui.unusualDialog.dismiss();
		ui.saveHeight(height);
	}
}
