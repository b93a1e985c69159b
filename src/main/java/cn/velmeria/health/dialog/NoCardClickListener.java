package cn.velmeria.health.dialog;

import android.view.View;

/** Choosing no card in the card picker: the listener gets the choice's text, then the picker closes. */
class NoCardClickListener implements View.OnClickListener {
	private final CardPickerDialog dialog;

	NoCardClickListener(CardPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.chosenCard = dialog.noCard;
		if (dialog.completeListener != null) {
			dialog.completeListener.onCompleteChosen(dialog.noCard.getText().toString());
		}
		dialog.dismiss();
	}
}
