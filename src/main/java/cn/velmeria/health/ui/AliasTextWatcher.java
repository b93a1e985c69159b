package cn.velmeria.health.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Passes the alias field's changes to the alias screen, which updates its character count.
 */
class AliasTextWatcher implements TextWatcher {
	private final SettingAliasUI ui;

	AliasTextWatcher(SettingAliasUI ui) {
		this.ui = ui;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		ui.beforeTextChanged(s, start, count, after);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		ui.onTextChanged(s, start, before, count);
	}

	@Override
	public void afterTextChanged(Editable s) {
		ui.afterTextChanged(s);
	}
}
