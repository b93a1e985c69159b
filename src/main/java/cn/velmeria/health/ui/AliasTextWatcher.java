package cn.velmeria.health.ui;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps the name on one line: every newline typed or pasted into it is removed.
 */
class AliasTextWatcher implements TextWatcher {
	private final SettingAliasUI ui;

	AliasTextWatcher(SettingAliasUI ui) {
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
		int pos = s.toString().indexOf('\n');
		while (pos >= 0) {
			s.delete(pos, pos + 1);
			pos = s.toString().indexOf('\n');
		}
	}
}
