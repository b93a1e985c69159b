package cn.velmeria.health.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Phone field watcher of the login and complete-information screens: keeps the login screen's
 * phone length and button state, or shows the clear icon while the field has text.
 */
class PhoneTextWatcher implements TextWatcher {
	private AccountLoginUI loginUI;
	private CompleteInfomationUI completeUI;

	PhoneTextWatcher(AccountLoginUI ui) {
		this.loginUI = ui;
	}

	PhoneTextWatcher(CompleteInfomationUI ui) {
		this.completeUI = ui;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		int length = s.toString().trim().length();
		if (loginUI != null) {
			loginUI.phoneLength = length;
			loginUI.updateLoginButtonState();
		} else if (completeUI != null && completeUI.phoneClearIcon != null) {
			completeUI.phoneClearIcon.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
