package cn.velmeria.health.ui;

import android.os.Bundle;
import android.view.View;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.account.RegAndLoginCallback;

/**
 * Results of the SMS login screen's two requests, told apart by requestType: 2 (code sent) starts
 * the countdown; 1 (code checked) closes the screen. A failure re-enables the button of the
 * request that failed.
 */
class SmsLoginCallback implements RegAndLoginCallback {
	private final AccountSmsLoginUI ui;

	SmsLoginCallback(AccountSmsLoginUI ui) {
		this.ui = ui;
	}

	@Override
	public void responseSuccess(int requestId, Bundle requestParams) {
		ui.progressBar.setVisibility(View.GONE);
		if (ui.requestType == 2) {
			ui.countDownTimer.start();
			ui.showToast(R.string.user_auth_code_send_successful);
		} else {
			ui.finish();
		}
	}

	@Override
	public void responseFail(int requestId, String errorMessage) {
		onFailed();
		ui.showToast(errorMessage);
	}

	@Override
	public void timeOut(int requestId) {
		onFailed();
		ui.showToast(R.string.network_error_reload);
	}

	private void onFailed() {
		ui.progressBar.setVisibility(View.GONE);
		if (ui.requestType == 2) {
			ui.codeSent = false;
			ui.sendCodeButton.setClickable(true);
			ui.sendCodeButton.setAlpha(1.0f);
		} else {
			ui.setVerifyEnabled(ui.verifyCodeInput.getText().toString().trim().length() > 0);
		}
	}
}
