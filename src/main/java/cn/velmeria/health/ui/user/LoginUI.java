/*
 * Logs a user in either with a phone number and password or through a third-party authorization
 * screen, then finishes with RESULT_OK once the account session is established. Both routes store
 * accountType, phoneNum and pwd in fields first. They then send a request whose reply reaches
 * accountListener, which builds a PesUserInfo and passes it to logoutThenLogin. That stops the
 * guest login, logs out any current account, calls loginFirst and ends in onLoginResult. On
 * success the screen may first open a bind-phone screen, or upload the third-party avatar, name
 * and gender, before finishing. While the logging-in view is visible, finish is ignored.
 */
package cn.velmeria.health.ui.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.SystemBarTintActivity;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.entity.RecentLoginAccount;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.account.GuestModuleManager;
import cn.velmeria.health.manager.account.PGKSInterface;
import cn.velmeria.health.manager.account.PesUserInfo;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.RecentLoginAccountManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.manager.HealthHandlerProxy;
import cn.velmeria.health.ui.common.umengshare.UmengSocialAuthUI;
import cn.velmeria.health.util.AppHelper;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.SimpleTextWatcher;
import cn.velmeria.health.util.UrlGetter;
import cn.velmeria.health.util.common.DeviceUtils;
import cn.velmeria.health.util.common.ScreenUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.OnClick;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.EditTextClear;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.PwdHindStateController;

import java.util.HashMap;
import java.util.Map;

public class LoginUI extends SystemBarTintActivity {

    @FindViewById(R.id.login_action_bar)
    private HActionBar actionBar;
    @FindViewById(R.id.user_login_phone_num)
    private EditText phoneNumEdit;
    @FindViewById(R.id.user_login_password)
    private EditText pwdEdit;
    @FindViewById(R.id.user_login_pwd_state)
    private ImageView pwdStateIcon;
    @FindViewById(R.id.user_login_btn)
    private Button loginBtn;
    @FindViewById(R.id.rootView)
    private View contentRootView;
    @FindViewById(R.id.user_login_btn_ing)
    private View loggingInView;
    @FindViewById(R.id.user_login_platform_container)
    private View platformContainer;
    @HApplication.Manager
    private GuestModuleManager guestModuleManager;
    @HApplication.Manager
    private PesUserManager pesUserManager;
    @HApplication.Manager
    private PGKSInterface pgksInterface;
    @HApplication.Manager
    private UserPropertyManger userPropertyManager;
    @HApplication.Manager
    private RecentLoginAccountManager recentLoginAccountManager;
    /**
     * Intent extra key. When true, onCreate opens registration at once, and a result code of 1
     * from that screen closes this one.
     */
    public static final String EXTRA_TAG_IS_FIRST_USE = "extra_tag_is_first_use"; //是否是第一次登录

    private boolean isFirstUse = false; //是否是第一次登录

    /**
     * Request codes that onActivityResult uses to route results. REQUEST_CODE_REGISTER also serves
     * the forgot-password flow.
     */
    private static final int REQUEST_CODE_PERFECT_INFO = 11;
    private static final int REQUEST_CODE_PLATFORM_LOGIN = 12;
    public static final int REQUEST_CODE_REGISTER = 13;

    /**
     * Shared by phone activation and third-party query. On success it joins the returned server
     * details with the accountType, phoneNum and pwd fields, so those must be assigned before
     * activeAccount or queryAccount is called.
     */
    private PGKSInterface.OnReceiveAccountListener accountListener = new PGKSInterface.OnReceiveAccountListener() {
        @Override
        public void onReceiveAccountSuccess(int uid, String loginAuthKey, String pesAddress, long pesIp, int pesPort) {
            log("激活账号成功， uid = " + uid + ", pesAddress = " + pesAddress + ", pesIp = " + pesIp + ", pesPort = " + pesPort);
            PesUserInfo pesUserInfo = new PesUserInfo();
            pesUserInfo.setUid(uid);
            pesUserInfo.setLoginAuthKey(loginAuthKey);
            pesUserInfo.setPesAddress(pesAddress);
            pesUserInfo.setPesIp(pesIp);
            pesUserInfo.setPesPort(pesPort);
            pesUserInfo.setAccountType(accountType);
            pesUserInfo.setPhoneNum(phoneNum);
            pesUserInfo.setPwd(pwd);

            logoutThenLogin(pesUserInfo);
        }

        @Override
        public void onReceiveAccountFailed(int errorCode) {
            // A failure code goes through the same path as a failed login: the UI is reset, a
            // message is shown and guest login is checked again.
            onLoginResult(errorCode);
        }
    };

    /**
     * State of the latest login attempt. The third-party values are filled in onActivityResult and
     * read only after login, when the profile has no name.
     */
    private int gender;
    private String thirdPartyName, thirdPartyAvatarUrl;
    private Bundle thirdPartyBundle;
    private int accountType;
    private String phoneNum;
    private String pwd;

    /**
     * Enables the login button only when the trimmed password has at least 6 characters and the
     * phone number is exactly 11 digits. For example, a 10-digit number keeps it disabled. The
     * leading "1" is checked later, in onLoginClick.
     */
    private TextWatcher textWatcher = new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            String mPhoneNum = phoneNumEdit.getText().toString().trim();
            if (pwdEdit.getText().toString().trim().length() < 6 || mPhoneNum.equals("") || !CommonUtils.isNumeric(mPhoneNum) ||
                    mPhoneNum.length() != 11) {
                loginBtn.setEnabled(false);
            } else {
                loginBtn.setEnabled(true);
            }
        }
    };

    /**
     * Turns a network or server result code into a localized message, taking strings from the
     * application instance. Unknown codes keep the default no-result tip, and several codes share
     * one message.
     */
    public static String changeErrorCodeToMessage(int mCode) {
        String mMessage = HApplication.getInstance().getString(R.string.net_no_result_tip);
        switch (mCode) {
            // -1 is the code shown as the no-network tip.
            case -1:
                mMessage = HApplication.getInstance().getString(R.string.net_nonet_tip);
                break;
            case 1030007:
                mMessage = HApplication.getInstance().getString(R.string.verify_error_tip);
                break;
            case 1010028:
                mMessage = HApplication.getInstance().getString(R.string.servererror);
                break;
            case 1010029:
            case 1010007:
                mMessage = HApplication.getInstance().getString(R.string.servererror);
                break;
            case 1010030:
            case 1030030:
                mMessage = HApplication.getInstance().getString(R.string.verify_error_tip);
                break;
            case 1010002:// 手机号码不正确
                mMessage = HApplication.getInstance().getString(R.string.phone_num_error);
                break;
            case 1010032:// 获取验证码间隔 太短
                mMessage = HApplication.getInstance().getString(R.string.ret_auth_code_time_is_short_error);
                break;
            case 1030031:// 校验错误
                mMessage = HApplication.getInstance().getString(R.string.verify_error_tip);
                break;
            case 1030027:
                mMessage = HApplication.getInstance().getString(R.string.sealaccounttip);
                break;
            case 1030000:
                mMessage = HApplication.getInstance().getString(R.string.usernotexist);
                break;
            case 1030054:
                mMessage = HApplication.getInstance().getString(R.string.usernotexist);
                break;
            case 1030003:// 用户不存在
                mMessage = HApplication.getInstance().getString(R.string.usernotexist);
                break;
            case 1030001:// 用户已存在
                mMessage = HApplication.getInstance().getString(R.string.accountexist);
                break;
            case 1030002:// 密码错误
                mMessage = HApplication.getInstance().getString(R.string.mailorpwdiswrong);
                break;
            case 1030004:// 登陆授权码错误
                mMessage = HApplication.getInstance().getString(R.string.loginauthorkeyerror);
                break;
            case 1030005:// 用户不存在
                mMessage = HApplication.getInstance().getString(R.string.usernotexist);
                break;
            case 1030008:// 客户端版本太低
                mMessage = HApplication.getInstance().getString(R.string.clientversionistoolow);
                break;
            default:
                break;
        }
        return mMessage;
    }

    /**
     * A tap on the empty background hides the soft keyboard.
     */
    @OnClick(R.id.rootView)
    public void onRootViewClick(View v) {
        AppHelper.hideSoftPad(this);
    }

    /**
     * Opens the phone screen in find-password mode. Its result comes back under
     * REQUEST_CODE_REGISTER and is handled only when tag_type is 0 or 1.
     */
    public void onForgotPwdClick(View v) {
        RegPhoneNumUI.startActivity(this, RegPhoneNumUI.TYPE_FIND_PWD, REQUEST_CODE_REGISTER);
    }

    @Override
    public void finish() {
        // While the logging-in view is shown, every finish call, including back, is dropped. This
        // is why each success path calls resetLoginState before finish.
        if (loggingInView.getVisibility() == View.VISIBLE) {
            return;
        }
        super.finish();
        this.overridePendingTransition(0, R.anim.move_bottom_out_activity);
    }

    /**
     * 在登录pes前，先退出上一个pes账号
     */
    private void logoutThenLogin(final PesUserInfo pesUserInfo) {
        // Guest login is stopped first. If no account is logged in, loginPes runs at once;
        // otherwise it runs after logout, whatever result logout reports.
        guestModuleManager.stopLogin(new OnResultListener<Void>() {
            @Override
            public void onResult(int result, Void data) {
                if (pesUserManager.isUnLoginPes()) {
                    loginPes(pesUserInfo);
                } else {
                    pesUserManager.logout(new OnResultListener<Void>() {
                        @Override
                        public void onResult(int result, Void data) {
                            loginPes(pesUserInfo);
                        }
                    });
                }
            }
        });
    }

    /**
     * The result code from loginFirst goes to onLoginResult; 0 means success.
     */
    private void loginPes(PesUserInfo pesUserInfo) {
        pesUserManager.loginFirst(pesUserInfo, new OnResultListener<PesUserInfo>() {
            @Override
            public void onResult(int result, PesUserInfo pesUserInfo) {
                log("登录结果：result= " + result + ", pesUserInfo = " + pesUserInfo);
                onLoginResult(result);
            }
        });
    }

    /**
     * Reverses showLoggingInState, so the form is usable again and finish is no longer blocked.
     */
    private void resetLoginState() {
        loggingInView.setVisibility(View.GONE);
        loginBtn.setEnabled(true);
        loginBtn.setText(R.string.user_login_btn_text);
        contentRootView.setEnabled(true);
    }

    private void onLoginResult(int result) {
        // Guest login is re-enabled on both the success and the failure path.
        guestModuleManager.setLoginEnable(true);
        if (result == 0) {
            // An account without a bound phone is sent to the bind-phone screen. Its RESULT_OK
            // later calls onLoginSuccess from onActivityResult.
            if (pesUserManager.getPesUserInfo().isBindPhone()) {
                onLoginSuccess();
            } else {
                RegPhoneNumUI.startActivity(this, RegPhoneNumUI.TYPE_BIND_PHONE, REQUEST_CODE_PERFECT_INFO);
            }
        } else {
            resetLoginState();
            showToast(changeErrorCodeToMessage(result));
            // After an error, the guest account is logged in again.
            guestModuleManager.checkGuestLoginState(); // 登录出错时重新登录游客账号
        }
    }

    private void onLoginSuccess() {
        // The result is set before any branch, so the caller sees RESULT_OK whichever path finally
        // finishes.
        setResult(RESULT_OK);
        int selfUid = pesUserManager.getPesUserInfo().getUid();
        BusinessCard selfBusinessCard = userPropertyManager.getBusinessCardFromLocal(selfUid);
        log("PES 登录完成, businessCard = " + selfBusinessCard);

        // An empty name in the local business card marks the profile as needing completion.
        if (TextUtils.isEmpty(selfBusinessCard.getName())) { //如果用户信息为空，去完善
            switch (accountType) {
                // For third-party types 5, 4 and 8, finishing is left to saveBasicUserInfo's
                // callback. The return stops the screen from closing before the name and avatar
                // are saved.
                case 5:
                case 4:
                case 8:
                    pesUserManager.setNeedPerfectInformation(true);
                    downloadThirdPartyAvatar(selfBusinessCard);
                    return;
                default:
                    break;
            }
            pesUserManager.setNeedPerfectInformation(true);
            resetLoginState();
            finish();
        } else {
            resetLoginState();
            finish();
        }
    }

    /**
     * 下载第三方用户头像，并上传到服务器
     */
    private void downloadThirdPartyAvatar(final BusinessCard businessCard) {
        log("### 开始下载第三方用户头像， avatarUrl = " + thirdPartyAvatarUrl);

        // An empty URL skips the download and goes straight to saving the name and gender.
        if (!thirdPartyAvatarUrl.equals("")) {
            new UrlGetter(thirdPartyAvatarUrl) {
                @Override
                protected void onDownloadComplete(byte[] data) {
                    log("### 第三方用户头像下载成功, 开始上传用户头像到示例应用服务器");

                    try {
                        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        Map<String, Object> map = new HashMap<>();
                        // The avatar state is the card's current token plus one; for example,
                        // token 3 is sent as 4.
                        map.put("avatarState", businessCard.getAvatarToken() + 1);
                        // The upload result is only logged. saveBasicUserInfo always follows, so
                        // login completes even if the avatar fails.
                        userPropertyManager.saveUserProperty(getActivity(), map, bitmap, gender, new UserPropertyManger.OnSaveUserPropertiesCallback() {
                            @Override
                            public void onSaveUserPropertiesStateChanged(int state) {
                                log("### 上传用户头像到示例应用服务器结果：" + state);
                                //无论是否上传成功，都走以下流程
                                saveBasicUserInfo();
                            }
                        });
                    } catch (Throwable e) {
                        // A decode or save exception also falls through to saveBasicUserInfo, so
                        // the screen still closes.
                        e.printStackTrace();
                        logE("### 第三方用户头像下载失败");
                        saveBasicUserInfo();
                    }
                }

                @Override
                protected void onDownloadError(Exception e) {
                    e.printStackTrace();
                    logE("### 第三方用户头像下载失败");
                    saveBasicUserInfo();
                }
            }.start();
        } else {
            saveBasicUserInfo();
        }
    }

    private void saveBasicUserInfo() {
        // The save is posted through HealthHandlerProxy rather than run inside the download or
        // upload callback.
        HealthHandlerProxy.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> map = new HashMap<>();
                map.put("name", thirdPartyName);
                map.put("gender", gender);
                // Saves the third-party name and gender. Whatever state is returned, the UI is
                // reset and the screen finishes; this is the only finish on the third-party
                // incomplete-profile path.
                userPropertyManager.saveUserProperty(getActivity(), map, null, gender, new UserPropertyManger.OnSaveUserPropertiesCallback() {
                    @Override
                    public void onSaveUserPropertiesStateChanged(int state) {
                        resetLoginState();
                        finish();
                    }
                });
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Fills the annotated views and managers, so it must run before any of them is used below.
        ViewInjecter.inject(this);

        isFirstUse = getIntent().getBooleanExtra(EXTRA_TAG_IS_FIRST_USE, false);

        setupActionBarLeftButton();

        // 注册输入框清除和密码隐藏/显示功能
        new EditTextClear(findViewById(R.id.user_login_phone_num_clean), phoneNumEdit);
        new EditTextClear(findViewById(R.id.user_login_pwd_clean), pwdEdit);
        new PwdHindStateController(pwdEdit, pwdStateIcon);

        phoneNumEdit.addTextChangedListener(textWatcher);
        pwdEdit.addTextChangedListener(textWatcher);

        // Prefills the last phone number used and moves focus to the password field.
        RecentLoginAccount recentLoginAccount = recentLoginAccountManager.getLastRecentLoginAccount();
        if (recentLoginAccount != null) {
            phoneNumEdit.setText(recentLoginAccount.getPhoneNum());
            pwdEdit.requestFocus();
        }

        platformContainer.setVisibility(View.VISIBLE);

        // Platform buttons are hidden for apps that are not installed on the device.
        if (!DeviceUtils.isWeixinInsInstalled()) {
            findViewById(R.id.user_login_platform_weixin).setVisibility(View.GONE);
        }

        if (!DeviceUtils.isQqInsInstalled()) {
            findViewById(R.id.user_login_platform_qq).setVisibility(View.GONE);
        }

        // On first use, registration opens on top of this screen at once.
        if (isFirstUse) {
            RegPhoneNumUI.startActivity(getActivity(), RegPhoneNumUI.TYPE_REGISTER, REQUEST_CODE_REGISTER, true);
        }
    }

    @OnClick(R.id.user_login_btn)
    public void onLoginClick(View view) {
        // Checks run in this order: network, empty phone, format (11 digits starting with "1"),
        // then password. A short non-empty password such as "12345" gets the wrong-password
        // message, not an empty-password one.
        if (!NetworkManager.hasNet()) {
            showToast(R.string.net_nonet_tip);
            return;
        }

        String phone = phoneNumEdit.getText().toString().trim();
        if ("".equals(phone)) {
            showToast(R.string.register_account_empty_tip);
            return;
        }
        if (!CommonUtils.isNumeric(phone) || phone.length() != 11 || !phone.startsWith("1")) {
            showToast(R.string.register_account_error_tip);
            return;
        }

        String pwd = pwdEdit.getText().toString().trim();
        if (pwd.length() < 6) {
            if (pwd.length() == 0) {
                showToast(R.string.login_pwd_empty_tip);
            } else {
                showToast(R.string.mailorpwdiswrong);
            }
            return;
        }

        AppHelper.hideSoftPad(this);

        // The shared fields are set before the request because accountListener reads them. Type 2
        // is phone login, and the number is stored with the +86 prefix.
        accountType = 2;
        phoneNum = "+86" + phone;
        this.pwd = pwd;
        showLoggingInState();
        pgksInterface.activeAccount("+86" + phone, 2, pwd, accountListener);
    }

    /**
     * Disables the form, shows the progress view and blanks the button text. The visible progress
     * view also blocks finish until resetLoginState runs.
     */
    private void showLoggingInState() {
        contentRootView.setEnabled(false);
        loggingInView.setVisibility(View.VISIBLE);
        loginBtn.setEnabled(false);
        loginBtn.setText("");
    }

    @OnClick(R.id.user_login_register_btn)
    public void onRegisterClick(View view) {
        RegPhoneNumUI.startActivity(getActivity(), RegPhoneNumUI.TYPE_REGISTER, REQUEST_CODE_REGISTER);
    }

    @OnClick({R.id.user_login_platform_sina, R.id.user_login_platform_qq, R.id.user_login_platform_weixin})
    public void onPlatformClick(View view) {
        // Fast double taps are ignored, so the authorization screen is not opened twice.
        if (isFastDoubleClick()) {
            return;
        }

        int type;
        // Maps each button to the type the authorization screen expects: 1, 3 or 2. Any other view
        // id throws.
        switch (view.getId()) {
            case R.id.user_login_platform_sina:
                type = 1;
                break;
            case R.id.user_login_platform_qq:
                type = 3;
                break;
            case R.id.user_login_platform_weixin:
                type = 2;
                break;
            default:
                throw new RuntimeException("不支持的登录平台");
        }
        UmengSocialAuthUI.startActivity(this, type, REQUEST_CODE_PLATFORM_LOGIN);
    }

    @Override
    public void supportPostponeEnterTransition() {
        super.supportPostponeEnterTransition();
    }

    /**
     * Resizes the action bar's left button to 19dp square with a 16dp left margin. This assumes
     * its layout params are RelativeLayout params.
     */
    private void setupActionBarLeftButton() {
        View leftButton = actionBar.getLeftButton();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftButton.getLayoutParams();
        lp.width = (int) ScreenUtils.dpToPx(getContext(), 19);
        lp.height = (int) ScreenUtils.dpToPx(getContext(), 19);
        lp.leftMargin = (int) ScreenUtils.dpToPx(getContext(), 16);
        leftButton.setLayoutParams(lp);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_PLATFORM_LOGIN) {
            if (resultCode == RESULT_OK) {
                int platform = data.getIntExtra("platform", -1);
                String uid = data.getStringExtra("user_id");
                thirdPartyName = data.getStringExtra("user_name");
                thirdPartyAvatarUrl = data.getStringExtra("user_avatar_url");
                gender = data.getIntExtra("user_gender", -1);
                thirdPartyBundle = data.getBundleExtra("user_bundle");
                log("第三方登录结果 platform = " + platform + ", uid = " + uid);
                int accountType;
                // Maps the platform returned to an account type: 3 becomes 4, 2 becomes 8 and 1
                // becomes 5. Any other value throws.
                if (platform == 3) {
                    accountType = 4;
                } else if (platform == 2) {
                    accountType = 8;
                } else if (platform == 1) {
                    accountType = 5;
                } else {
                    throw new RuntimeException("不支持的登录类型");
                }
                this.accountType = accountType;
                // Phone number and password are cleared, so the listener stores empty values for
                // third-party accounts.
                phoneNum = "";
                pwd = "";
                showLoggingInState();
                // The query reply arrives in the same accountListener as phone activation.
                pgksInterface.queryAccount(uid, accountType, "", accountListener);
            } else if (resultCode == RESULT_ERROR) {
                showToast(R.string.login_error);
            }
        } else if (requestCode == REQUEST_CODE_REGISTER) {
            if (resultCode == RESULT_OK) {
                // Registration and find-password both return a PesUserInfo. Other tag_type values
                // are ignored.
                PesUserInfo pesUserInfo = (PesUserInfo) data.getSerializableExtra("tag_data");
                int type = data.getIntExtra("tag_type", -1);
                if (type != 0 && type != 1) { //既不是注册，也不是忘记密码时不处理
                    return;
                }
                this.accountType = 2;
                phoneNum = pesUserInfo.getPhoneNum();
                pwd = pesUserInfo.getPwd();
                // Strips "+86" to show the local number, fills the password, then logs in directly
                // with the returned info, skipping activeAccount.
                phoneNumEdit.setText(phoneNum.replace("+86", ""));
                pwdEdit.setText(pwd);
                showLoggingInState();
                logoutThenLogin(pesUserInfo);
            } else if (isFirstUse && resultCode == 1) {
                finish();
            }
        } else if (requestCode == REQUEST_CODE_PERFECT_INFO) {
            // If the bind-phone screen returns RESULT_OK, login completes; otherwise the form is
            // reset so the user can try again.
            if (resultCode == RESULT_OK) {
                onLoginSuccess();
            } else {
                resetLoginState();
            }
        } else {
            // Request codes not listed above are passed to the superclass.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
