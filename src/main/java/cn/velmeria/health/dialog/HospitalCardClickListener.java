package cn.velmeria.health.dialog;

import android.view.View;

/** Choosing the hospital card in the card picker: the listener gets the choice's text, then the picker closes. */
class HospitalCardClickListener implements View.OnClickListener {
	private final CardPickerDialog dialog;

	HospitalCardClickListener(CardPickerDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.chosenCard = dialog.hospitalCard;
		if (dialog.completeListener != null) {
			dialog.completeListener.onCompleteChosen(dialog.hospitalCard.getText().toString());
		}
		dialog.dismiss();
	}
}
