package cn.velmeria.health.ui.patient;

import android.view.View;

/**
 * The masked ID card is cleared when the field gets the focus, so a new number can be typed; left
 * empty, it shows the masked number again (which counts as unchanged).
 */
class IdCardFocusListener implements View.OnFocusChangeListener {
	private final ModifyVisitingPerson activity;

	IdCardFocusListener(ModifyVisitingPerson activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String text = activity.identityCardEdit.getText().toString().trim();
		if (hasFocus) {
			if (text.equals(activity.maskedIdCard)) {
				activity.identityCardEdit.setText("");
			}
		} else if (text.length() == 0) {
			activity.identityCardEdit.setText(activity.maskedIdCard);
		}
	}
}
