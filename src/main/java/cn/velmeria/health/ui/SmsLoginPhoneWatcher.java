package cn.velmeria.health.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The SMS login screen's send button is usable once 11 characters are entered and no code is
 * counting down.
 */
class SmsLoginPhoneWatcher implements TextWatcher {
	private final AccountSmsLoginUI ui;

	SmsLoginPhoneWatcher(AccountSmsLoginUI ui) {
		this.ui = ui;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		boolean enable = s.toString().trim().length() == 11 && !ui.codeSent;
		ui.sendCodeButton.setClickable(enable);
		ui.sendCodeButton.setAlpha(enable ? 1.0f : 0.5f);
	}
}
