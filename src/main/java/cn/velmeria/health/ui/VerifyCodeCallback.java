package cn.velmeria.health.ui;

import android.os.Bundle;

import cn.velmeria.health.R;
import cn.velmeria.health.manager.account.RegAndLoginCallback;

/**
 * Results of the verify-code screen: a resent code restarts the countdown; a checked code closes
 * the screen. A failure turns the verify button back on.
 */
class VerifyCodeCallback implements RegAndLoginCallback {
	private final AccountVerifyCodeUI ui;

	VerifyCodeCallback(AccountVerifyCodeUI ui) {
		this.ui = ui;
	}

	@Override
	public void responseSuccess(int requestId, Bundle requestParams) {
		if (requestParams != null && requestParams.containsKey("actType")) {
			// A code was sent again.
			ui.countDownTimer.start();
			ui.setSureBtn(true);
		} else {
			ui.finish();
		}
	}

	@Override
	public void responseFail(int requestId, String errorMessage) {
		ui.setSureBtn(true);
		ui.showToast(errorMessage);
	}

	@Override
	public void timeOut(int requestId) {
		ui.setSureBtn(true);
		ui.showToast(R.string.network_error_reload);
	}
}
