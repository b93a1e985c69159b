package cn.velmeria.health.ui;

import android.os.CountDownTimer;

import cn.velmeria.health.R;

/**
 * Countdown on the verify-code screen: the resend button shows the seconds left, then becomes
 * usable.
 */
class VerifyCodeCountDownTimer extends CountDownTimer {
	private final AccountVerifyCodeUI ui;

	VerifyCodeCountDownTimer(AccountVerifyCodeUI ui, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.ui = ui;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		ui.resendButton.setText(ui.getString(R.string.user_auth_code_time, (int) (millisUntilFinished / 1000)));
	}

	@Override
	public void onFinish() {
		ui.resendButton.setText(R.string.user_get_auth_code);
		ui.setResendBtn(true);
	}
}
