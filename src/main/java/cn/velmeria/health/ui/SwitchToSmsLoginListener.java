package cn.velmeria.health.ui;

import android.content.Intent;
import android.view.View;

/**
 * The registration screen's login link: opens the SMS login screen and closes registration.
 */
class SwitchToSmsLoginListener implements View.OnClickListener {
	private final AccountRegisterUI ui;

	SwitchToSmsLoginListener(AccountRegisterUI ui) {
		this.ui = ui;
	}

	@Override
	public void onClick(View v) {
		if (ui.progressBar.getVisibility() != View.VISIBLE) {
			ui.startActivity(new Intent(ui, AccountSmsLoginUI.class));
			ui.finish();
		}
	}
}
