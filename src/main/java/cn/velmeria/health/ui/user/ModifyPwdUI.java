/*
 * Changes the current user's password. Tapping the action bar's right text validates the three
 * fields and sends the old and new passwords through modifyPwd while a progress dialog is shown.
 * The gender sent comes from the local business card loaded in onCreate. Touching the content area
 * or scroll view hides the keyboard.
 */
package cn.velmeria.health.ui.user;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.dialog.CustomProgressDialog;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;

public class ModifyPwdUI extends BaseActivity implements View.OnTouchListener, HActionBar.OnActionBarClickListener {

    @FindViewById(R.id.modifypwd_oldpwd_inputet)
    private EditText oldPwdEdit;
    @FindViewById(R.id.modifypwd_newpwd_inputet)
    private EditText newPwdEdit;
    @FindViewById(R.id.modifypwd_surepwd_inputet)
    private EditText surePwdEdit;

    @FindViewById(R.id.account_settingpwdui_contenerlayout)
    private RelativeLayout contentLayout;
    @FindViewById(R.id.account_settingpwdui_scrollview)
    private ScrollView scrollView;

    private CustomProgressDialog progressDialog;
    private BusinessCard businessCard;
    @HApplication.Manager
    private PesUserManager pesUserManager;
    @HApplication.Manager
    private UserPropertyManger userPropertyManager;

    /**
     * Trimmed field values, refreshed by each validateInput call and read by submitModifyPwd.
     */
    private String oldPwd = "";
    private String newPwd = "";
    private String surePwd = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pwd);
        ViewInjecter.inject(this);

        loadBusinessCard();
        initListeners();
    }

    private void loadBusinessCard() {
        // Reads the locally stored card for the current uid. submitModifyPwd takes its gender, so
        // this must run before any submit.
        businessCard = userPropertyManager.getBusinessCardFromLocal(pesUserManager.getUid());
    }

    private void initListeners() {
        ((HActionBar) findViewById(R.id.modifypwd_actionbar)).setOnActionBarClickListener(this);
        contentLayout.setOnTouchListener(this);
        scrollView.setOnTouchListener(this);
    }

    @Override
    public boolean onActionBarClickListener(int id) {
        switch (id) {
            case HActionBar.FUNCTION_BACK:
                finish();
                break;
            case HActionBar.FUNCTION_RIGHT_TEXT:
                submitModifyPwd();
                break;
            default:
                break;
        }
        return false;
    }

    private void submitModifyPwd() {
        if (validateInput()) {
            showUploadingDialog();
            // The first argument is passed as an empty string, and the old and new passwords come
            // from the fields validateInput has just set.
            userPropertyManager.modifyPwd("", businessCard.getGender(), oldPwd, newPwd, new UserPropertyManger.OnModifyPwdCallback() {
                @Override
                public void onModifyPwdStateChanged(int state) {
                    // State 0 closes the screen with a success toast, and -2 means the old
                    // password was rejected. The dialog is dismissed for every state.
                    if (state == 0) {
                        finish();
                        showToast(R.string.modifyped_pwd_success);
                    } else if (state == -2) {
                        showToast(getString(R.string.modifypwd_errortip_oldpwderror));
                    } else {
                        showToast(getString(R.string.modifypwd_errortip_modifyerror));
                    }
                    dismissUploadingDialog();
                }
            });
        }
    }

    /**
     * Checks run in this order, and only the first failure is shown: empty fields, then a length
     * of at least 6, then the pattern of 6 to 20 letters or digits, then a match with the
     * confirmation. matches() needs the whole string to fit, so "abc_123" fails on the underscore
     * and a 21-character password fails on length.
     */
    private boolean validateInput() {
        oldPwd = oldPwdEdit.getText().toString().trim();
        newPwd = newPwdEdit.getText().toString().trim();
        surePwd = surePwdEdit.getText().toString().trim();

        if (TextUtils.isEmpty(oldPwd)) {
            showToast(getString(R.string.modifypwd_errortip_input, getString(R.string.old_password)));
            return false;
        } else if (TextUtils.isEmpty(newPwd)) {
            showToast(getString(R.string.modifypwd_errortip_input, getString(R.string.new_password)));
            return false;
        } else if (TextUtils.isEmpty(surePwd)) {
            showToast(getString(R.string.modifyped_errortip_plz_input_ensure_pwd));
            return false;
        } else if (TextUtils.isEmpty(oldPwd) || oldPwd.length() < 6) {
            showToast(R.string.modifypwd_errortip_oldpwderror);
            return false;
        } else if ("".equals(newPwd) || newPwd.length() < 6) {
            showToast(R.string.modifypwd_errortip_newpwderror);
            return false;
        } else {
            if (!newPwd.matches("^[0-9A-Za-z]{6,20}")) {
                showToast(R.string.user_pwd_input_error);
                return false;
            }
            if (!surePwd.equals(newPwd)) {
                showToast(R.string.modifypwd_errortip_surepwderror);
                return false;
            }
        }
        // 验证通过
        return true;
    }

    public void showUploadingDialog() {
        // The dialog is created on first use and reused afterwards.
        if (progressDialog == null) {
            progressDialog = CustomProgressDialog.createDialog(this);
        }
        progressDialog.show();
    }

    public void dismissUploadingDialog() {
        // Does nothing once the activity is destroyed, and cancels the dialog only when it is
        // showing.
        if (isActivityDestroyed()) {
            return;
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        CommonUtils.hideSoftPad(this);
        // Returning false lets scrolling and other touch handling go on after the keyboard is
        // hidden.
        return false;
    }

}
