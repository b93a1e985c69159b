/*
 * Each finished edit stores the trimmed phone length on AccountRegisterUI, then asks it to
 * recompute the submit state; only afterTextChanged acts.
 */
package cn.velmeria.health.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the registration screen's phone digit count and submit state.
 */
class RegisterPhoneWatcher implements TextWatcher {
	private final AccountRegisterUI ui;

	RegisterPhoneWatcher(AccountRegisterUI ui) {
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
		ui.phoneDigitCount = s.toString().trim().length();
		// This runs after the store, so it sees the new count.
		ui.updateSubmitState();
	}
}
