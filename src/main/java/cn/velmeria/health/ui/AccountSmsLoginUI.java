/*
 * Signs in with an SMS code. One button asks RegAndLoginManager to send a code to an 11-digit
 * number; the other sends the number and the typed code to checkVerifyCode. Both requests share
 * one callback object, and requestType is set just before each call. Both buttons start
 * unclickable and dimmed, and a countdown timer is created in onCreate and cancelled in onDestroy.
 * While the progress bar shows, clicks and action bar presses are ignored.
 */
package cn.velmeria.health.ui;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.manager.account.HMasterManager;
import cn.velmeria.health.manager.account.RegAndLoginCallback;
import cn.velmeria.health.manager.account.RegAndLoginManager;
import cn.velmeria.health.receiver.NetStateReceiver;
import cn.velmeria.health.util.CommonUtils;

/**
 * 短信一键登录UI
 */
public class AccountSmsLoginUI extends BaseActivity implements View.OnClickListener, HActionBar.OnActionBarClickListerner {

	String tag = "AccountVerifyCodeUI";
	EditText verifyCodeInput;
	EditText phoneInput;
	private Button verifyButton;
	ProgressBar progressBar;
	String phoneNumber;
	/**
	 * Passed as the first argument to checkVerifyCode; it starts at the int default of 0.
	 */
	int verifyType;
	Button sendCodeButton;
	// 验证码请求是否成功标识
	Boolean codeSent = false;
	SmsLoginCountDownTimer countDownTimer;
	/**
	 * Records which request went out last: 1 for a code check, 2 for a send. Both requests use
	 * smsLoginCallback.
	 */
	int requestType;

	private TextWatcher phoneWatcher = new SmsLoginPhoneWatcher(this);
	private TextWatcher codeWatcher = new SmsLoginCodeWatcher(this);
	private RegAndLoginCallback smsLoginCallback = new SmsLoginCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_sms_login_ui);

		verifyCodeInput = (EditText) findViewById(R.id.account_sms_login_et_verify_code);
		phoneInput = (EditText) findViewById(R.id.account_sms_login_et_phone);
		verifyButton = (Button) findViewById(R.id.account_sms_login_btn_verify);
		progressBar = (ProgressBar) findViewById(R.id.account_sms_login_pb_progress);
		sendCodeButton = (Button) findViewById(R.id.account_sms_login_btn_send_code);

		HActionBar actionBar = (HActionBar) findViewById(R.id.account_register_hab);
		actionBar.setOnActionBarClickListerner(this);

		verifyButton.setOnClickListener(this);
		sendCodeButton.setOnClickListener(this);
		phoneInput.addTextChangedListener(phoneWatcher);
		verifyCodeInput.addTextChangedListener(codeWatcher);
		// Runs 60 000 ms in total with a tick every 1 000 ms, which gives 60 ticks.
		countDownTimer = new SmsLoginCountDownTimer(this, 60 * 1000L, 1000L);

		// Both buttons start disabled and can be made usable again only through these setters.
		setSendCodeEnabled(false);
		setVerifyEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			// Cancels the timer so it cannot fire after the activity is destroyed.
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public boolean onActionBarClickListener(int function) {
		// 进度条没显示才能触发监听事件
		if (progressBar.getVisibility() != View.VISIBLE) {
			switch (function) {
			// 返回
			case HActionBar.FUNCTION_BACK:
				// Leaving by the back action first switches the account to guest, then closes the
				// screen.
				HMasterManager.getInstance().changeToGuest();
				finish();
				break;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// 进度条没显示才能触发监听事件
		if (progressBar.getVisibility() != View.VISIBLE) {
			// Read fresh on each click, so the "+86" prefix added in either branch is never
			// applied twice.
			phoneNumber = phoneInput.getText().toString().trim();
			if (v.getId() == R.id.account_sms_login_btn_verify) {
				String code = verifyCodeInput.getText().toString().trim();
				if (code.equals("")) {
					showToast(R.string.withdraw_pwd_cannot_be_empty);
				} else if (!NetStateReceiver.hasNet(HApplication.getAppApplicationContext())) {
					showToast(R.string.net_work_inavailable);
				} else {
					// This path only requires a non-empty number; the numeric 11-digit check
					// applies only to sending a code.
					if (phoneNumber.length() > 0) {
						// Verify is disabled before the request so a second tap cannot send
						// another check.
						setVerifyEnabled(false);
						requestType = 1;
						phoneNumber = "+86" + phoneNumber;
						// 带有回调函数
						RegAndLoginManager.getInstance().checkVerifyCode(verifyType, phoneNumber, code,
								smsLoginCallback);
					} else {
						showToast(R.string.main_account_login_input_28);
					}
				}
			} else if (v.getId() == R.id.account_sms_login_btn_send_code) {
				if (CommonUtils.isNumeric(phoneNumber)) {
					if (phoneNumber.length() == 11) {
						if (!NetStateReceiver.hasNet(HApplication.getAppApplicationContext())) {
							showToast(R.string.net_work_inavailable);
						} else {
							setSendCodeEnabled(false);
							phoneNumber = "+86" + phoneNumber;
							requestType = 2;
							// Set as soon as the request is made, before any reply arrives.
							codeSent = true;
							RegAndLoginManager.getInstance().sendVerifyCode(phoneNumber, smsLoginCallback);
						}
					} else {
						showToast(R.string.main_account_login_input_28);
					}
				} else {
					showToast(R.string.main_account_login_input_28);
				}

			}
		}

	}

	private void setSendCodeEnabled(Boolean isEnable) {
		// Uses clickable rather than enabled, so the only visible change is the alpha: 1.0 when
		// usable, 0.5 when not.
		sendCodeButton.setClickable(isEnable);
		if (isEnable) {
			sendCodeButton.setAlpha((float) 1.0);
		} else {
			sendCodeButton.setAlpha(Float.valueOf("0.5"));
		}
	}

	final void setVerifyEnabled(Boolean isEnable) {
		verifyButton.setClickable(isEnable);
		if (isEnable) {
			verifyButton.setAlpha((float) 1.0);
		} else {
			verifyButton.setAlpha(Float.valueOf("0.5"));
		}
	}

}
