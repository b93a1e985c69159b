package cn.velmeria.health.dialog;

import android.view.View;

/** A tap on the card picker's backdrop closes it without a choice. */
class PlayCompleteListener implements View.OnClickListener {
	private final CardPickerDialog dialog;

	PlayCompleteListener(CardPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
