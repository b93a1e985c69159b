package cn.velmeria.health.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The SMS login screen's verify button is usable while the code field has text.
 */
class SmsLoginCodeWatcher implements TextWatcher {
	private final AccountSmsLoginUI ui;

	SmsLoginCodeWatcher(AccountSmsLoginUI ui) {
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
		ui.setVerifyEnabled(s.toString().trim().length() > 0);
	}
}
