package cn.velmeria.health.dialog;

import android.view.View;

/** Choosing the personal card in the card picker: the listener gets the choice's text, then the picker closes. */
class PersonalCardClickListener implements View.OnClickListener {
	private final CardPickerDialog dialog;

	PersonalCardClickListener(CardPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.chosenCard = dialog.persionalCard;
		if (dialog.completeListener != null) {
			dialog.completeListener.onCompleteChosen(dialog.persionalCard.getText().toString());
		}
		dialog.dismiss();
	}
}
