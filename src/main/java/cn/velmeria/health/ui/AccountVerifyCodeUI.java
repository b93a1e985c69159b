/*
 * Checks an SMS code for the account held by HMasterManager. onCreate copies the phone number,
 * login password and user id from the master info, starts a 60-second countdown and dims the
 * resend button. The confirm button sends the typed code with the user id to checkVerifyCode, and
 * the resend button asks for a new code; both use one callback. Leaving by the action bar or the
 * back key goes through exitToGuest, which switches to guest and, when there is no login password,
 * first opens the main tab screen.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.entity.HMaster;
import cn.velmeria.health.manager.account.HMasterManager;
import cn.velmeria.health.manager.account.RegAndLoginCallback;
import cn.velmeria.health.manager.account.RegAndLoginManager;
import cn.velmeria.health.receiver.NetStateReceiver;

public class AccountVerifyCodeUI extends BaseActivity implements View.OnClickListener, HActionBar.OnActionBarClickListerner {

	private EditText codeInput;
	private Button sureButton;

	private ProgressBar progressBar;
	/**
	 * Stays empty when there is no master info; the length checks in onClick then skip both
	 * requests.
	 */
	String phoneNumber = "";
	String loginPassword = "";
	private int userId = 0;
	Boolean unusedFlag = true;

	private RegAndLoginCallback verifyCallback = new VerifyCodeCallback(this);

	Button resendButton;
	/**
	 * These flags mirror the buttons' state and are set only by setSureBtn and setResendBtn.
	 */
	Boolean sureButtonDisabled;
	Boolean resendButtonDisabled;
	VerifyCodeCountDownTimer countDownTimer;
	private TextView hintText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_verify_code_ui);

		codeInput = (EditText) findViewById(R.id.account_verify_code_et_verify_code);
		sureButton = (Button) findViewById(R.id.account_sms_login_btn_verify);
		progressBar = (ProgressBar) findViewById(R.id.account_sms_login_pb_progress);
		resendButton = (Button) findViewById(R.id.account_verify_code_btn_resend);
		hintText = (TextView) findViewById(R.id.account_manager_et_reset_pwd_hint);

		HActionBar actionBar = (HActionBar) findViewById(R.id.account_register_hab);
		actionBar.setOnActionBarClickListerner(this);

		sureButton.setOnClickListener(this);
		resendButton.setOnClickListener(this);

		// Runs 60 000 ms with 1 000 ms ticks; it is started below and cancelled in onDestroy.
		countDownTimer = new VerifyCodeCountDownTimer(this, 60 * 1000L, 1000L);
		// 获取本地用户Id
		HMaster master = HMasterManager.getInstance().getMasterInfo();
		if (master != null) {
			phoneNumber = master.getPhoneNum();
			loginPassword = master.getLoginPwd();
			userId = master.getUserId();
		}
		countDownTimer.start();
		// Resend starts dimmed and unclickable at the same moment the countdown starts.
		setResendBtn(false);
		// 隐藏手机号前的+86
		String phoneStr = phoneNumber.replace("+86", "");
		// For example, "+8613800000000" is shown as "13800000000" in the placeholder of the hint
		// string.
		hintText.setText(String.format(getResources().getString(R.string.account_manager_reset_pwd_hint), phoneStr));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// 进度条没显示才能触发监听事件
		if (progressBar.getVisibility() != View.VISIBLE) {
			if (v.getId() == R.id.account_sms_login_btn_verify) {
				String code = codeInput.getText().toString().trim();
				if (code.equals("")) {
					showToast(R.string.withdraw_pwd_cannot_be_empty);
				} else if (!NetStateReceiver.hasNet(HApplication.getAppApplicationContext())) {
					showToast(R.string.net_work_inavailable);
				} else {
					// An empty number sends nothing and shows no message.
					if (phoneNumber.length() > 0) {
						// Both buttons are disabled before the check so neither one can start a
						// second request.
						setSureBtn(false);
						setResendBtn(false);
						RegAndLoginManager.getInstance().checkVerifyCode(userId, phoneNumber, code, verifyCallback);
					}
				}
			} else if (v.getId() == R.id.account_verify_code_btn_resend) {
				if (!NetStateReceiver.hasNet(HApplication.getAppApplicationContext())) {
					showToast(R.string.net_work_inavailable);
				} else {
					if (phoneNumber.length() > 0) {
						setResendBtn(false);
						// Uses the same callback as the code check.
						RegAndLoginManager.getInstance().sendVerifyCode(phoneNumber, verifyCallback);
					}
				}
			}
		}
	}

	@Override
	public boolean onActionBarClickListener(int function) {
		// 进度条没显示才能触发监听事件
		if (progressBar.getVisibility() != View.VISIBLE) {
			switch (function) {
			// 返回
			case HActionBar.FUNCTION_BACK:
				exitToGuest();
				break;
			}
		}
		return false;
	}

	private void exitToGuest() {
		HMasterManager.getInstance().changeToGuest();
		// 没有登录密码时打开主界面并切换标签页
		if (loginPassword == null || loginPassword.equals("")) {
			Intent mineIntent = new Intent(this, TabMainUI.class);
			// The extras ask TabMainUI to change tab and pass tab id 1.
			mineIntent.putExtra("option", "changeTab");
			mineIntent.putExtra("cn.velmeria.health.ui.TabMainUI.tab.id", 1);
			startActivity(mineIntent);
		}
		// finish runs on both paths, so this screen closes whether or not the main screen was
		// opened.
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Unlike the action bar, the back key acts even while the progress bar shows.
			// Returning true stops the default back handling.
			exitToGuest();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sets clickability, an alpha of 1.0 or 0.5, and the matching disabled flag together.
	 */
	public void setResendBtn(Boolean isEnable) {
		resendButton.setClickable(isEnable);
		if (isEnable) {
			resendButton.setAlpha((float) 1.0);
		} else {
			resendButton.setAlpha(Float.valueOf("0.5"));
		}
		resendButtonDisabled = !isEnable;
	}

	/**
	 * Same pattern as setResendBtn: clickability, alpha 1.0 or 0.5, and sureButtonDisabled all
	 * change at once.
	 */
	public void setSureBtn(Boolean isEnable) {
		sureButton.setClickable(isEnable);
		if (isEnable) {
			sureButton.setAlpha((float) 1.0);
		} else {
			sureButton.setAlpha(Float.valueOf("0.5"));
		}
		sureButtonDisabled = !isEnable;
	}
}
