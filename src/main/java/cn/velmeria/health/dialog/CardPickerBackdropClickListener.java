package cn.velmeria.health.dialog;

import android.view.View;

/** A tap on the card picker's backdrop closes it without a choice. */
class CardPickerBackdropClickListener implements View.OnClickListener {
	private final CardPickerDialog dialog;

	CardPickerBackdropClickListener(CardPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
