/*
 * One screen serves three flows chosen by the TAG_TYPE extra: registration, password reset and
 * phone binding. updateViewsForType sets the texts and visibility for each flow. Requesting a code
 * calls pgksInterface.regCode; on success the phone number and code id are stored and the SMS
 * countdown starts in SendSmsAuthCodeManager, whose listener drives the request button. The next
 * button validates the input and then calls confirmBindPhone, checkAndRegAccount or
 * checkVerifyCode. On success it returns a PesUserInfo to the caller with RESULT_OK. On create it
 * also asks for READ_PHONE_STATE so it can prefill the device's number.
 */
package cn.velmeria.health.ui.user;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HConfig;
import cn.velmeria.health.app.SystemBarTintActivity;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.account.PGKSInterface;
import cn.velmeria.health.manager.account.PesUserInfo;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.SendRecommendationCode;
import cn.velmeria.health.manager.account.SendSmsAuthCodeManager;
import cn.velmeria.health.ui.mine.about.StatementUI;
import cn.velmeria.health.util.AppHelper;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.SimpleTextWatcher;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.OnClick;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.EditTextClear;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.PwdHindStateController;

/**
 * 注册流程第一个页面<p>
 */
public class RegPhoneNumUI extends SystemBarTintActivity {

    //参数数据
	public static final String TAG_TYPE = "tag_type";
	/**
	 * Result-intent key for the PesUserInfo; TAG_TYPE is also put back into the result so the
	 * caller can tell which flow finished.
	 */
	public static final String TAG_DATA = "tag_data";

    //请求类型参数
	public static final int TYPE_REGISTER = 0;
	public static final int TYPE_FIND_PWD = 1;
    public static final int TYPE_BIND_PHONE = 2;

    /**
     * Matched in onRequestPermissionsResult to pick out the phone-state request.
     */
    public static final int REQUEST_CODE_PERMISSIONS_READ_PHONE_STATE = 1;

    //初始化属性
	@FindViewById(R.id.user_bind_phone_tips) private View bindPhoneTips;
	@FindViewById(R.id.action_bar) private HActionBar actionBar;
	@FindViewById(R.id.user_register_phone_num) EditText phoneNumEdit;
	@FindViewById(R.id.user_register_auth_code) private EditText authCodeEdit;
	@FindViewById(R.id.user_register_password) private EditText passwordEdit;
	@FindViewById(R.id.user_register_pwd_state) private ImageView pwdStateIcon;
	@FindViewById(R.id.user_register_next_btn) private Button nextButton;
	@FindViewById(R.id.user_login_btn_ing) private View loginProgress;
	@FindViewById(R.id.rootView) private View rootView;
	@FindViewById(R.id.user_register_request_auth_code) private TextView requestAuthCodeView;
    @FindViewById(R.id.user_register_recommendation_code) private EditText recommendationCodeEdit;
    @FindViewById(R.id.user_register_recommendation_code_container) private LinearLayout recommendationCodeContainer;
    @FindViewById(R.id.goto_login) private LinearLayout gotoLoginLayout;

    @HApplication.Manager
	private PesUserManager userManager;
	@HApplication.Manager
	private PGKSInterface pgksInterface;
	@HApplication.Manager
	private SendSmsAuthCodeManager smsAuthCodeManager;

	/**
	 * Read from the "extra_tag_is_first_use" extra; in the registration flow it adds the close
	 * icon and the go-to-login link, and makes the back action set result code 1.
	 */
	private boolean firstUse = false;
    private int registerType = TYPE_REGISTER;
    @FindViewById(R.id.user_login_agreement_layout) private View agreementLayout;

    /**
     * The number the last code was sent to; onNextClick rejects any other number, so editing the
     * number after requesting a code needs a new code.
     */
    private String sentPhoneNum;
    /**
     * Id returned by regCode; only the password-reset call passes it on.
     */
    private int verifyCodeId;

    //启动方法
    public static void startActivity(Activity activity, int type, int requestCode) {
        // Same as the four-argument form with isFirst false.
        startActivity(activity,type,requestCode,false);
    }

    public static void startActivity(Activity activity, int type, int requestCode, boolean isFirst) {
        Intent intent = new Intent(activity, RegPhoneNumUI.class);
        intent.putExtra(TAG_TYPE, type);
        intent.putExtra("extra_tag_is_first_use", isFirst);
        // The result reaches the caller's onActivityResult under requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    //验证码发送状态变化的观察者
	private SendSmsAuthCodeManager.OnSendSmsAuthCodeStateChangeListener sendSmsAuthCodeListener = new SendSmsAuthCodeManager.OnSendSmsAuthCodeStateChangeListener() {
		@Override
		public void onSendSmsAuthCodeTimeChange(int restTime) {
			// restTime is formatted into the countdown string shown on the request button.
			String string = getString(R.string.user_auth_code_time, restTime);
			requestAuthCodeView.setText(string);
		}
		
		@Override
		public void onSendSmsAuthCodeStateChange(boolean isStart) {
			// true greys out and locks the button while the countdown runs; false restores it.
			setAuthCodeButtonState(isStart);
		}
	};

    //文本变化监听
	private TextWatcher textWatcher = new SimpleTextWatcher() {
		@Override
		public void afterTextChanged(Editable s) {
			// Attached to the phone, code and password fields, so every edit re-evaluates the
			// button.
			updateNextButtonState();
		}
	};

    //更新下一步按钮状态
	private void updateNextButtonState() {
		String phoneNumStr = phoneNumEdit.getText().toString().trim();
		String pwd = passwordEdit.getText().toString();
		String authCode = authCodeEdit.getText().toString().trim();
		// Enabled only when the password has at least 6 characters, the phone is 11 digits and the
		// code has at least 4 characters; e.g. a 10-digit phone keeps it disabled. The leading "1"
		// is checked only in onNextClick.
		if (pwd.length() < 6 || !CommonUtils.isNumeric(phoneNumStr) || phoneNumStr.length() != 11 || authCode.length() <= 3) {
			setNextButtonEnabled(false);
		} else {
		    if (registerType == TYPE_REGISTER) {
                setNextButtonEnabled(true);
            } else {
                setNextButtonEnabled(true);
            }
		}
	}

    //设置下一步按钮状态
	private void setNextButtonEnabled(boolean enabled) {
		if (enabled) {
			nextButton.setEnabled(true);
		} else {
			nextButton.setEnabled(false);
		}
	}

    //设置验证码按钮状态
	private void setAuthCodeButtonState(boolean isStart) {
		if (isStart) {
			requestAuthCodeView.setClickable(false);
			requestAuthCodeView.setTextColor(Color.parseColor("#808080"));
		} else {
			requestAuthCodeView.setClickable(true);
			requestAuthCodeView.setTextColor(getResources().getColor(R.color.common_green_normal));
			// Replaces the countdown text left by onSendSmsAuthCodeTimeChange.
			requestAuthCodeView.setText(R.string.user_get_auth_code);
		}
	}

    //RootView的点击事件
	@OnClick({R.id.rootView})
	public void onRootViewClick(View view) {
		AppHelper.hideSoftPad(this);
	}

    //'创建'函数被调用
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		firstUse = getIntent().getBooleanExtra("extra_tag_is_first_use", false);
		registerType = getIntent().getIntExtra(TAG_TYPE, TYPE_REGISTER);
		// Must run before initListeners and updateViewsForType, which use the injected views.
		ViewInjecter.inject(this);

		initListeners();
		updateViewsForType();

		// Syncs the button with a countdown that may already be running when the screen opens.
		setAuthCodeButtonState(smsAuthCodeManager.isTimerRunning());

		smsAuthCodeManager.addOnSendSmsAuthCodeStateChangeListener(sendSmsAuthCodeListener);

		checkReadPhonePermission();
	}

	private void checkReadPhonePermission() {
	    int permission = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE);

	    // If granted, the number is filled now; if a rationale is due, a dialog asks first;
	    // otherwise permission is requested directly. The answer arrives in
	    // onRequestPermissionsResult.
	    if (permission == PackageManager.PERMISSION_GRANTED) {
	        fillPhoneNumber();
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this,Manifest.permission.READ_PHONE_STATE)) {
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.permission_title);
	        builder.setMessage(R.string.permission_msg_read_phone_state);
	        builder.setPositiveButton(R.string.permission_sure, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.READ_PHONE_STATE},REQUEST_CODE_PERMISSIONS_READ_PHONE_STATE);
                }
            });
	        builder.setNegativeButton(getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Declining closes through onBackPressed; in the bind flow that opens the
                    // cancel-bind dialog instead.
                    onBackPressed();
                }
            });
	        // Not cancelable, so the user has to pick one of the two buttons.
	        builder.setCancelable(false);
	        builder.create().show();
        } else {
            ActivityCompat.requestPermissions(getActivity(),new String[]{Manifest.permission.READ_PHONE_STATE},REQUEST_CODE_PERMISSIONS_READ_PHONE_STATE);
        }
    }

    @SuppressLint("HardwareIds")
	private void fillPhoneNumber() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // 读取短信和电话状态权限都未授予时无法读取本机号码
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String line = null;
        if (telephonyManager != null) {
            line = telephonyManager.getLine1Number();
        }
        if (line != null) {
            // Strips the prefix so the 11-digit checks can pass, e.g. "+8612345678901" becomes
            // "12345678901".
            line = line.replace("+86","");
            phoneNumEdit.setText(line);
        }
    }

    //初始化监听
	private void initListeners() {
		actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
			@Override
			public boolean onActionBarClickListener(int function) {
				if (function == HActionBar.FUNCTION_BACK) {
				    // In the bind flow the back button shows the cancel dialog and returns false;
				    // every other case returns true.
				    if (registerType == TYPE_BIND_PHONE) {
                        showCancelBindDialog();
                        return false;
                    } else if (registerType == TYPE_REGISTER){
                        if (firstUse) {
                            // A first-use registration closed from the action bar reports result
                            // code 1 to the caller.
                            setResult(1);
                        }
				        return true;
                    } else {
                        return true;
                    }
				} else {
					return true;
				}
			}
		});
		new EditTextClear(findViewById(R.id.user_register_phone_num_clean), phoneNumEdit);
		new EditTextClear(findViewById(R.id.user_register_auth_code_clean), authCodeEdit);
		new EditTextClear(findViewById(R.id.user_register_pwd_clean), passwordEdit);
		new PwdHindStateController(passwordEdit, pwdStateIcon);

		// The same watcher is shared by all three fields.
		phoneNumEdit.addTextChangedListener(textWatcher);
		authCodeEdit.addTextChangedListener(textWatcher);
		passwordEdit.addTextChangedListener(textWatcher);
	}

    //显示取消绑定手机号对话框
    private void showCancelBindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.user_cancel_bind_phone_title);
        builder.setMessage(R.string.user_cancel_bind_phone_msg);
        // The logout button reports RESULT_CANCELED and closes, whatever code logout returns.
        builder.setNegativeButton(R.string.user_cancel_bind_phone_logout, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showIndeterminateProgressDialog();
                userManager.logout(new OnResultListener<Void>() {
                    @Override
                    public void onResult(int code, Void aVoid) {
                        dismissIndeterminateProgressDialog();
                        setResult(Activity.RESULT_CANCELED);
                        finish();
                    }
                });
            }
        });
        // A null listener only dismisses the dialog, so the user stays on the bind screen.
        builder.setPositiveButton(R.string.user_cancel_bind_phone_continue, null);
        builder.show();
    }

    //'销毁'函数被调用
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener added in onCreate.
		smsAuthCodeManager.removeOnSendSmsAuthCodeStateChangeListener(this.sendSmsAuthCodeListener);
	}

    //更新初始化控件显示与否
	private void updateViewsForType() {
		// Only these three types change the views; any other value leaves the layout defaults.
		if (registerType == TYPE_REGISTER) {
		    bindPhoneTips.setVisibility(View.INVISIBLE);
			nextButton.setText(R.string.user_register);
			actionBar.setTitleText(R.string.user_register);
            agreementLayout.setVisibility(View.VISIBLE);
            recommendationCodeContainer.setVisibility(View.VISIBLE);
            if(firstUse){
            	actionBar.setLeftSrc(getResources().getDrawable(R.drawable.ic_actionbar_close));
            	gotoLoginLayout.setVisibility(View.VISIBLE);
            }else {
            	gotoLoginLayout.setVisibility(View.GONE);
			}
		} else if (registerType == TYPE_FIND_PWD) {
            bindPhoneTips.setVisibility(View.INVISIBLE);
			nextButton.setText(R.string.user_btn_text_reset_pwd);
			actionBar.setTitleText(R.string.user_forgot_pwd);
			passwordEdit.setHint(R.string.user_input_set_password_forgot);
            agreementLayout.setVisibility(View.GONE);
            recommendationCodeContainer.setVisibility(View.GONE);
			gotoLoginLayout.setVisibility(View.GONE);
		} else if (registerType == TYPE_BIND_PHONE) {
            bindPhoneTips.setVisibility(View.VISIBLE);
            nextButton.setText(R.string.user_btn_text_complete);
            actionBar.setTitleText(R.string.user_bind_phone);
            agreementLayout.setVisibility(View.GONE);
            recommendationCodeContainer.setVisibility(View.VISIBLE);
            gotoLoginLayout.setVisibility(View.GONE);
        }
	}

    //'协议'点击事件
    public void onAgreementClick(View view) {
        StatementUI.startActivity(getContext(), HConfig.USER_AGREEMENT_URL, getString(R.string.set_statement_agreement));
    }

    //'下一步'按钮点击事件
    @OnClick(R.id.user_register_next_btn)
    public void onNextClick(View view) {
        // Checks run in order and stop at the first failure, each showing its own toast.
        if (!NetworkManager.hasNet()) {
            showToast(R.string.net_nonet_tip);
            return;
        }

        final String phoneNum = phoneNumEdit.getText().toString().trim();
        if ("".equals(phoneNum)) {
            showToast(R.string.register_account_empty_tip);
            return;
        }
        // The phone must be all digits, exactly 11 long, and start with "1".
        if (!CommonUtils.isNumeric(phoneNum) || phoneNum.length() != 11 || !phoneNum.startsWith("1")) {
            showToast(R.string.register_phonenum_error_tip);
            return;
        }
        // Before any code is sent, sentPhoneNum is null, TextUtils.equals returns false, and the
        // user is told to request a code.
        if (!TextUtils.equals(phoneNum, sentPhoneNum)) {
            showToast(R.string.register_no_code);
            return;
        }

        String authCode = authCodeEdit.getText().toString().trim();
        if (authCode.equals("")) {
            showToast(R.string.register_verify_code_hint);
            return;
        }

        final String password = passwordEdit.getText().toString();
        if (password.length() < 6) {
            showToast(R.string.login_pwd_empty_tip);
            return;
        }

        // String.matches needs the whole string to match, so passwords of 6 to 20 ASCII letters or
        // digits pass and a 21-character one fails.
        if (!password.matches("^[0-9A-Za-z]{6,20}")) {
            showToast(R.string.user_pwd_input_error);
            return;
        }
        // false here locks the root view and button, blanks the button and shows progress; each
        // callback later calls setLoading(true) to undo this.
        setLoading(false);

        if (registerType == TYPE_BIND_PHONE) {
            userManager.confirmBindPhone("+86" + phoneNum, authCode, password, new OnResultListener<Void>() {
                @Override
                public void onResult(int code, Void aVoid) {
                    if (code == 0) {
                        PesUserInfo pesUserInfo = userManager.getPesUserInfo();
                        finishWithUserInfo(pesUserInfo);
                        // finish() does not return from this method, so the code request is still
                        // sent after the result is set.
                        requestRecommendationCode(phoneNum);
                    } else if (code == 1030054) {
                        showToast(R.string.usernotexist);
                    } else {
                        showToast(LoginUI.changeErrorCodeToMessage(code));
                    }
                    // Runs for every code, so the form is usable again after a failure.
                    setLoading(true);
                }
            });
        } else {
            // Shared by the registration and password-reset calls below.
            PGKSInterface.OnReceiveAccountListener listener = new PGKSInterface.OnReceiveAccountListener() {
                @Override
                public void onReceiveAccountSuccess(int uid, String loginAuthKey, String pesAddress, long pesIp, int pesPort) {
                    setLoading(true);
                    PesUserInfo pesUserInfo = new PesUserInfo();
                    pesUserInfo.setUid(uid);
                    pesUserInfo.setLoginAuthKey(loginAuthKey);
                    pesUserInfo.setPesAddress(pesAddress);
                    pesUserInfo.setPesIp(pesIp);
                    pesUserInfo.setPesPort(pesPort);
                    pesUserInfo.setAccountType(2);
                    pesUserInfo.setPhoneNum("+86" + phoneNum);
                    pesUserInfo.setPwd(password);
                    // Only registration sends the code; password reset skips it.
                    if (registerType == TYPE_REGISTER) {
                        requestRecommendationCode(phoneNum);
                    }
                    finishWithUserInfo(pesUserInfo);
                }

                @Override
                public void onReceiveAccountFailed(int code) {
                    showToast(LoginUI.changeErrorCodeToMessage(code));
                    setLoading(true);
                }
            };
            // Bind is handled above, so only registration and password reset reach here.
            if (registerType == TYPE_REGISTER) {
                pgksInterface.checkAndRegAccount("+86" + phoneNum, password, authCode, listener);
            } else if (registerType == TYPE_FIND_PWD) {
                // verifyCodeId is set whenever sentPhoneNum is, and the check above needs
                // sentPhoneNum to match, so a code id from regCode is always present here.
                pgksInterface.checkVerifyCode(verifyCodeId, "+86" + phoneNum, password, authCode, registerType, listener);
            }
        }
    }

    /**
     * 请求推荐码
     */
    private void requestRecommendationCode(String phone) {
        String code = recommendationCodeEdit.getText().toString().trim();
        // With no code entered, nothing is sent.
        if (TextUtils.isEmpty(code))
            return;
        SendRecommendationCode sendRecommendationCode = new SendRecommendationCode(new cn.velmeria.health.old.task.OnResultListener<String>() {
            @Override
            public void onResult(int code, String result) {

            }
        }, code, phone);
        sendRecommendationCode.execute();
    }

    private void finishWithUserInfo(PesUserInfo pesUserInfo) {
		Intent intent = new Intent();
		intent.putExtra(TAG_DATA, pesUserInfo);
		intent.putExtra(TAG_TYPE, registerType);
		// The caller gets the user info and the flow type under TAG_DATA and TAG_TYPE.
		setResult(RESULT_OK, intent);
		finish();
	}

    /**
     * 处理是否在加载中的状态
     * @param loading 是否加载中
     */
    private void setLoading(boolean loading) {
		if (loading) {
			rootView.setEnabled(true);
			loginProgress.setVisibility(View.GONE);
			nextButton.setEnabled(true);
			// Restores the button label blanked while loading, along with the other texts for the
			// flow.
			updateViewsForType();
		} else {
			rootView.setEnabled(false);
			loginProgress.setVisibility(View.VISIBLE);
			nextButton.setEnabled(false);
			nextButton.setText("");
		}
	}

    /**
     * 获取验证码
     */
    @OnClick(R.id.user_register_request_auth_code)
	public void onRequestAuthCodeClick(View view) {
		final String phoneNum = phoneNumEdit.getText().toString().trim();
		if (!CommonUtils.isNumeric(phoneNum) || phoneNum.length() != 11 || !phoneNum.startsWith("1")) {
			showToast(R.string.register_phonenum_error_tip);
			return;
		}

		// The phone field and its clear button are locked until regCode answers, so the number
		// cannot change while a code is on its way.
		requestAuthCodeView.setText(R.string.user_send_auth_code);
		requestAuthCodeView.setClickable(false);
		phoneNumEdit.setEnabled(false);
		findViewById(R.id.user_register_phone_num_clean).setEnabled(false);
		pgksInterface.regCode("+86" + phoneNum, registerType, new OnResultListener<Integer>() {
			@Override
			public void onResult(int code, Integer codeId) {
				if (code == 0) {
				    onAuthCodeSent(phoneNum, codeId);
				} else {
				    onAuthCodeFailed(code);
                }
			}
		});
	}

    private void onAuthCodeSent(String phoneNum, int codeId) {
	    // Recorded for the match and code-id checks in onNextClick.
	    this.sentPhoneNum = phoneNum;
	    this.verifyCodeId = codeId;
        phoneNumEdit.setEnabled(true);
        findViewById(R.id.user_register_phone_num_clean).setEnabled(true);
        showToast(R.string.user_auth_code_send_successful);
        // Starting the timer triggers the listener, which keeps the button locked through the
        // countdown.
        smsAuthCodeManager.startTime();
    }

    private void onAuthCodeFailed(int errorCode) {
        // Unlocks the button right away, since no countdown starts on failure.
        requestAuthCodeView.setClickable(true);
        requestAuthCodeView.setText(R.string.user_get_auth_code);
        phoneNumEdit.setEnabled(true);
        findViewById(R.id.user_register_phone_num_clean).setEnabled(true);
        showToast(LoginUI.changeErrorCodeToMessage(errorCode));
    }

    @Override
    public void onBackPressed() {
        if (registerType == TYPE_BIND_PHONE) {
            showCancelBindDialog();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSIONS_READ_PHONE_STATE) {
            // An empty result array means the request was interrupted; it is treated like a denial
            // and nothing is filled.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            fillPhoneNumber();
        }
    }
}
