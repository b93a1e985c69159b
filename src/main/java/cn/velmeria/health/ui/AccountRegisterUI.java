/*
 * Collects a phone number and a verification code, validates them, and passes them to
 * RegAndLoginManager.register with a callback object built on this activity. The submit button is
 * enabled by updateSubmitState from the phoneDigitCount and codeLength fields. A visible progress
 * bar acts as the busy flag: while it shows, onClick, the action bar and the back key do nothing.
 * Touching the root layout hides the soft keyboard, and the login link is handled by a separate
 * SwitchToSmsLoginListener.
 */
package cn.velmeria.health.ui;

import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.manager.account.RegAndLoginCallback;
import cn.velmeria.health.manager.account.RegAndLoginManager;
import cn.velmeria.health.receiver.NetStateReceiver;
import cn.velmeria.health.util.AppHelper;
import cn.velmeria.health.util.CommonUtils;

public class AccountRegisterUI extends BaseActivity implements View.OnClickListener, View.OnTouchListener, HActionBar.OnActionBarClickListerner {

	private EditText phoneInput;
	int phoneDigitCount;
	EditText codeInput;
	int codeLength;
	private CheckBox agreeCheckBox;
	private TextView loginLink;
	private Button submitButton;
	ProgressBar progressBar;
	String phoneNumber;
	String verifyCode;
	private LinearLayout rootLayout;
	int smsCodeCount;

	/**
	 * The callback and both text watchers are created when the field initializers run, before
	 * onCreate has looked up any views.
	 */
	private RegAndLoginCallback registerCallback = new AccountRegisterCallback(this);

	private TextWatcher phoneWatcher = new RegisterPhoneWatcher(this);
	private TextWatcher codeWatcher = new RegisterCodeWatcher(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_register_ui);

		phoneInput = (EditText) findViewById(R.id.account_register_input_phone);
		codeInput = (EditText) findViewById(R.id.account_register_input_code);
		submitButton = (Button) findViewById(R.id.account_register_btn_verify);
		progressBar = (ProgressBar) findViewById(R.id.account_register_pb);
		rootLayout = (LinearLayout) findViewById(R.id.account_register_ll_root);
		agreeCheckBox = (CheckBox) findViewById(R.id.account_register_cb_agree);
		loginLink = (TextView) findViewById(R.id.account_register_tv_login);

		HActionBar actionBar = (HActionBar) findViewById(R.id.account_register_hab);
		actionBar.setOnActionBarClickListerner(this);

		submitButton.setOnClickListener(this);
		rootLayout.setOnTouchListener(this);

		phoneInput.addTextChangedListener(phoneWatcher);
		codeInput.addTextChangedListener(codeWatcher);

		loginLink.setOnClickListener(new SwitchToSmsLoginListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes the submit button each time the screen comes to the front, using whatever
		// counts the fields hold then.
		updateSubmitState();
	}

	@Override
	public void onClick(View v) {
		// 进度条没显示才能触发监听事件
		if (progressBar.getVisibility() != View.VISIBLE) {

			// Both values are read again from the inputs on every click, so the "+86" prefix added
			// below goes onto a fresh string and is never doubled.
			phoneNumber = phoneInput.getText().toString().trim();
			verifyCode = codeInput.getText().toString().trim();
			// Checks run in this order: a numeric 11-digit phone, a code of at least 6 characters,
			// the network, then the agreement box. The first check that fails shows its toast and
			// stops the submit.
			if (CommonUtils.isNumeric(phoneNumber) && phoneDigitCount == 11) {
				// For example, a code of "12345" has length 5 and is rejected here.
				if (verifyCode.length() < 6) {
					showToast(R.string.verify_code_count_error);
					progressBar.setVisibility(View.GONE);
					return;
				}
				if (!NetStateReceiver.hasNet(HApplication.getAppApplicationContext())) {
					showToast(R.string.net_work_inavailable);
					return;
				}
				if (!agreeCheckBox.isChecked()) {
					showToast(R.string.main_account_login_no_agreement);
					return;
				}
				// Showing the progress bar before the request marks the screen busy and blocks
				// repeat submits until it is hidden again.
				progressBar.setVisibility(View.VISIBLE);
				// For example, "13800000000" becomes "+8613800000000" before it is sent.
				phoneNumber = "+86" + phoneNumber;
				RegAndLoginManager.getInstance().register(phoneNumber, verifyCode, registerCallback);
			} else {
				showToast(R.string.main_account_login_input_28);
				progressBar.setVisibility(View.GONE);
			}
			// Only the invalid-phone branch and the request path reach this line; the early
			// returns above leave the keyboard as it is.
			AppHelper.hideSoftPad(getActivity());

		}
	}

	@Override
	public boolean onActionBarClickListener(int function) {
		// 进度条没显示才能触发监听事件
		if (progressBar.getVisibility() != View.VISIBLE) {
			switch (function) {
			case HActionBar.FUNCTION_RIGHT_TEXT:
				finish();
				break;

			case HActionBar.FUNCTION_BACK:
				finish();
				break;
			}
		}
		// Returns false in every case, whether or not the click was acted on.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the touch go on to other handlers after the keyboard is hidden.
		CommonUtils.hideSoftPad(this);
		return false;
	}

	final void updateSubmitState() {
		// Both counts only need to be positive here; the 11-digit and 6-character rules are
		// checked on submit.
		boolean enable = phoneDigitCount > 0 && codeLength > 0;
		if (enable) {
			submitButton.setEnabled(true);
		} else {
			submitButton.setEnabled(false);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Consumes the back key while a request is in progress, so the screen cannot be left
			// mid-request.
			if (progressBar.getVisibility() == View.VISIBLE) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
