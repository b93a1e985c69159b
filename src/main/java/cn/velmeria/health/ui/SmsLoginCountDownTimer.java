package cn.velmeria.health.ui;

import android.os.CountDownTimer;

import cn.velmeria.health.R;

/**
 * Countdown after an SMS code was sent: the send button shows the seconds left, then becomes
 * usable again.
 */
class SmsLoginCountDownTimer extends CountDownTimer {
	private final AccountSmsLoginUI ui;

	SmsLoginCountDownTimer(AccountSmsLoginUI ui, long millisInFuture, long countDownInterval) {
		super(millisInFuture, countDownInterval);
		this.ui = ui;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		ui.sendCodeButton.setText(ui.getString(R.string.user_auth_code_time, (int) (millisUntilFinished / 1000)));
	}

	@Override
	public void onFinish() {
		ui.codeSent = false;
		ui.sendCodeButton.setText(R.string.user_get_auth_code);
		ui.sendCodeButton.setClickable(true);
		ui.sendCodeButton.setAlpha(1.0f);
	}
}
