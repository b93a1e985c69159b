package cn.velmeria.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.account.RegAndLoginCallback;
import cn.velmeria.health.ui.user.AccountInputInfoUI;

/**
 * Registration result: success goes on to the personal information page and closes the screen;
 * a failure or timeout hides the progress and shows the message.
 */
class AccountRegisterCallback implements RegAndLoginCallback {
	private final AccountRegisterUI ui;

	AccountRegisterCallback(AccountRegisterUI ui) {
		this.ui = ui;
	}

	@Override
	public void responseSuccess(int requestId, Bundle requestParams) {
		ui.progressBar.setVisibility(View.GONE);
		ui.startActivity(new Intent(ui, AccountInputInfoUI.class));
		ui.finish();
	}

	@Override
	public void responseFail(int requestId, String errorMessage) {
		ui.progressBar.setVisibility(View.GONE);
		ui.showToast(errorMessage);
	}

	@Override
	public void timeOut(int requestId) {
		ui.progressBar.setVisibility(View.GONE);
		ui.showToast(R.string.network_error_reload);
	}
}
