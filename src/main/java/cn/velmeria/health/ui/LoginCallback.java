package cn.velmeria.health.ui;

import android.os.Bundle;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.account.RegAndLoginCallback;

/**
 * Login result of the account login screen: success closes the screen, a failure or timeout
 * hides the progress, restores the button text and shows the message.
 */
class LoginCallback implements RegAndLoginCallback {
	private final AccountLoginUI ui;

	LoginCallback(AccountLoginUI ui) {
		this.ui = ui;
	}

	private void resetState() {
		ui.loginProgress.setVisibility(View.GONE);
		ui.loginButton.setText(R.string.user_login_btn_text);
	}

	@Override
	public void responseSuccess(int requestId, Bundle requestParams) {
		resetState();
		ui.setResult(AccountLoginUI.RESULT_OK);
		ui.finish();
	}

	@Override
	public void responseFail(int requestId, String errorMessage) {
		resetState();
		ui.showToast(errorMessage);
	}

	@Override
	public void timeOut(int requestId) {
		resetState();
		ui.showToast(R.string.network_error_reload);
	}
}
