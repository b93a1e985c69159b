package cn.velmeria.health.ui.patient;

import android.view.View;

/**
 * The masked phone is cleared when the field gets the focus, so a new number can be typed; left
 * empty, it shows the masked number again (which counts as unchanged).
 */
class PhoneFocusListener implements View.OnFocusChangeListener {
	private final ModifyVisitingPerson activity;

	PhoneFocusListener(ModifyVisitingPerson activity) {
		this.activity = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		String text = activity.phoneEdit.getText().toString().trim();
		if (hasFocus) {
			if (text.equals(activity.maskedPhone)) {
				activity.phoneEdit.setText("");
			}
		} else if (text.length() == 0) {
			activity.phoneEdit.setText(activity.maskedPhone);
		}
	}
}
