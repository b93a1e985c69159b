package cn.velmeria.health.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * Password field watcher of the login and complete-information screens: keeps the login screen's
 * password length and button state, or shows the clear icon while the field has text.
 */
class PasswordTextWatcher implements TextWatcher {
	private AccountLoginUI loginUI;
	private CompleteInfomationUI completeUI;

	PasswordTextWatcher(AccountLoginUI ui) {
		this.loginUI = ui;
	}

	PasswordTextWatcher(CompleteInfomationUI ui) {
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
			loginUI.passwordLength = length;
			loginUI.updateLoginButtonState();
		} else if (completeUI != null && completeUI.passwordClearIcon != null) {
			completeUI.passwordClearIcon.setVisibility(length > 0 ? View.VISIBLE : View.GONE);
		}
	}
}
