/*
 * Collects a name, ID card number, bank card number and phone number for real-name verification,
 * which a province platform login needs. On start it fetches the user's stored verification state.
 * A verified user sees locked, masked fields and has the right action removed. An unverified user
 * gets an action-bar click that runs submitLogin, which checks the fields, shows a dialog and
 * sends the four values. On success it refetches the verification info and then finishes with
 * hospital_id and isAuth=true. Some failures reveal a skip option that finishes the same way with
 * isAuth=false. Both paths open department selection when the caller passed key_hospital_info.
 */
package cn.velmeria.health.ui.home.registration;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.entity.RealNameForBankInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.entity.registration.HospitalInfo;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.registration.ProvincePlatformLoginRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.util.SimpleTextWatcher;
import cn.velmeria.health.util.common.IdCardUtil;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;

/**
 * 省平台代理登录（如需登录，需实名认证）
 */
public class ProvincePlatformLoginUI extends BaseActivity {

    @FindViewById(R.id.action_bar)
    private HActionBar actionBar;
    @FindViewById(R.id.cardName)
    private EditText cardNameInput;
    @FindViewById(R.id.cardNo)
    private EditText cardNoInput;
    @FindViewById(R.id.backNo)
    private EditText backCardNoInput;
    @FindViewById(R.id.backCardPhone)
    private EditText phoneInput;
    @FindViewById(R.id.tip_view)
    private TextView tipView;
    @FindViewById(R.id.skip_real_name_authLayout)
    private RelativeLayout skipRealNameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_province_platform_login);
        ViewInjecter.inject(this);
        loadRealNameInfo();
        initListeners();
        // The skip option stays hidden until a failed submission with result -4001 reveals it.
        skipRealNameLayout.setVisibility(View.GONE); // 默认隐藏跳过实名认证
        cardNameInput.requestFocus();
    }

    private void initListeners() {
        bindClearButton(cardNameInput);
        bindClearButton(cardNoInput);
        bindClearButton(backCardNoInput);
        bindClearButton(phoneInput);
        // 跳过实名认证点击事件
        skipRealNameLayout.setOnClickListener(view -> {
            // The result sends back the caller's hospital_id with isAuth=false, so the caller can
            // tell that verification was skipped and not completed.
            Intent intent = new Intent();
            intent.putExtra("hospital_id", getIntent().getStringExtra("hospital_id"));
            intent.putExtra("isAuth", false);
            setResult(RESULT_OK, intent);
            // finish() runs before the department screen starts, so this screen is not returned to
            // from there.
            finish();
            // Department selection opens only when the caller supplied hospital info; otherwise
            // the result alone goes back.
            HospitalInfo hospitalInfo = getIntent().getParcelableExtra("key_hospital_info");
            if (hospitalInfo != null) {
                Intent departmentIntent = new Intent(ProvincePlatformLoginUI.this, SelectDepartmentUI.class);
                departmentIntent.putExtra("key_back_home", true);
                departmentIntent.putExtra("key_hospital_info", hospitalInfo);
                departmentIntent.putExtra("inquiry_from", new InquiryFrom(getString(R.string.inquiry_from_hospital_home_page), "2.2"));
                startActivity(departmentIntent);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindClearButton(final EditText editText) {
        editText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                // The clear icon sits in the right drawable slot only while the field has text,
                // and it is removed once the field is empty.
                if (TextUtils.isEmpty(editText.getText().toString())) {
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_user_phone_clean, 0);
                }
            }
        });
        editText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Index 2 of the compound drawables is the right-hand one that afterTextChanged
                // sets.
                Drawable drawable = editText.getCompoundDrawables()[2];
                if (drawable != null && event.getAction() == MotionEvent.ACTION_UP) {
                    // A tap counts as hitting the icon only when its x lies past width minus right
                    // padding minus icon width. For example, with width 600, padding 20 and an
                    // icon 40 wide, only x above 540 clears the text.
                    if (event.getX() <= (editText.getWidth() - editText.getPaddingRight() - drawable.getIntrinsicWidth())) {
                        return false;
                    }
                    editText.setText("");
                }
                // Returning false in every case lets the EditText still handle the touch itself,
                // for focus and cursor placement.
                return false;
            }
        });
    }

    private void loadRealNameInfo() {
        getManager(PesUserManager.class).getRealNameAuthForBank(new OnResultListener<RealNameForBankInfo>() {
            @Override
            public void onResult(int result, RealNameForBankInfo json) {
                onRealNameInfoLoaded(result, json);
            }

            public void onRealNameInfoLoaded(int result, RealNameForBankInfo info) {
                // A user counts as verified only when the call returned 0, info is present and its
                // flag is true; any other outcome falls to the editable path.
                if (result == 0 && info != null && info.getIsRealName()) {
                    // 已实名
                    cardNameInput.setFocusable(false);
                    cardNoInput.setFocusable(false);
                    backCardNoInput.setFocusable(false);
                    phoneInput.setFocusable(false);
                    // The submit listener is attached only in the unverified branch, and the right
                    // action is hidden here, so verified users cannot resubmit.
                    actionBar.hideRightTextView();
                    tipView.setText(getResources().getString(R.string.province_platform_login_tip_ok));
                    tipView.setBackgroundColor(Color.parseColor("#09cc9f"));
                    // The stored values are shown through IdCardUtil.replaceSymbol with "*", each
                    // field with its own pair of arguments, instead of being displayed as fetched.
                    cardNameInput.setText(IdCardUtil.replaceSymbol(info.getRealName(), 1, 0, "*"));
                    cardNoInput.setText(IdCardUtil.replaceSymbol(info.getIdCard(), 3, 2, "*"));
                    backCardNoInput.setText(IdCardUtil.replaceSymbol(info.getBankCard(), 0, 4, "*"));
                    phoneInput.setText(IdCardUtil.replaceSymbol(info.getPhoneNum(), 3, 4, "*"));
                } else {
                    // 未实名
                    actionBar.setOnActionBarClickListener(view -> {
                        // Only click id 2 submits; every other id returns true and nothing else
                        // happens.
                        if (view == 2) {
                            submitLogin();
                            return false;
                        }
                        return true;
                    });
                }
            }
        });
    }

    private void submitLogin() {
        final String realName = cardNameInput.getText().toString();
        final String idCard;
        final String bankCard;
        final String phoneNum;
        // Fields are checked in screen order: name, ID card, bank card, phone. Only emptiness is
        // tested. The first empty field takes focus and a toast, and nothing is sent.
        if (TextUtils.isEmpty(realName)) {
            cardNameInput.requestFocus();
            showToast(R.string.province_platform_login_error_name);
            return;
        }
        idCard = cardNoInput.getText().toString();
        if (TextUtils.isEmpty(idCard)) {
            cardNoInput.requestFocus();
            showToast(R.string.province_platform_login_error_id_card);
            return;
        }

        bankCard = backCardNoInput.getText().toString();
        if (TextUtils.isEmpty(bankCard)) {
            backCardNoInput.requestFocus();
            showToast(R.string.province_platform_login_error_back_card);
            return;
        }

        phoneNum = phoneInput.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            phoneInput.requestFocus();
            showToast(R.string.province_platform_login_error_phone);
            return;
        }
        cn.velmeria.health.old.task.OnResultListener<String> listener = (result, json) -> {
            // The dialog shown before the request is dismissed here, whatever the result.
            dismissIndeterminateProgressDialog();
            if (result == 0) {
                showToast(R.string.province_platform_success);
                // 操作成功
                getManager(PesUserManager.class).getRealNameAuthForBank((result1, json1) -> {
                    // This runs inside the callback of a second verification fetch, whose own
                    // result is ignored, so closing waits for that call to return.
                    Intent intent = new Intent();
                    intent.putExtra("hospital_id", getIntent().getStringExtra("hospital_id"));
                    intent.putExtra("isAuth", true);
                    setResult(RESULT_OK, intent);
                    finish();
                    HospitalInfo hospitalInfo = getIntent().getParcelableExtra("key_hospital_info");
                    if (hospitalInfo != null) {
                        Intent departmentIntent = new Intent(ProvincePlatformLoginUI.this, SelectDepartmentUI.class);
                        departmentIntent.putExtra("key_back_home", true);
                        departmentIntent.putExtra("key_hospital_info", hospitalInfo);
                        departmentIntent.putExtra("inquiry_from", new InquiryFrom(getString(R.string.inquiry_from_hospital_home_page), "2.2"));
                        startActivity(departmentIntent);
                    }
                });
            } else {
                // 实名失败处理
                final boolean isProvince = getIntent().getBooleanExtra("isProvince", false); // 判断是否有省代理
                // An empty response text means there is no server message, so a generic network
                // error is shown. Otherwise the response text itself is shown as the error.
                if (TextUtils.isEmpty(json)) {
                    showToast(getString(R.string.net_error));
                } else {
                    showToast(json);
                    Intent intent = getIntent();
                    String  hospitalId = intent.getStringExtra("hospital_id");
                    boolean isRequired = intent.getBooleanExtra("isRequired", false);
                    // When the caller marks verification as required, the skip option is left as
                    // it is. Otherwise it is shown only for result -4001 with no province agent,
                    // and hidden again for any other failure.
                    if (!isRequired) {
                        // 实名失败，无省代理，失败码为-4001，才显示跳过
                        if (!isProvince && result == -4001) {
                            skipRealNameLayout.setVisibility(View.VISIBLE);
                        } else {
                            skipRealNameLayout.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };
        // The dialog goes up before the request starts, and the listener above is what dismisses
        // it.
        showIndeterminateProgressDialog();
        new ProvincePlatformLoginRequester(realName, idCard, bankCard, phoneNum, listener).execute();
    }
}
