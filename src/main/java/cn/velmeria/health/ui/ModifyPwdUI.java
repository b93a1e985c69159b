/*
 * Lets a logged-in user set a new password. The action bar's back button closes the screen and its
 * right text button submits. Submitting checks the two inputs, shows a progress dialog, and sends
 * the new password through UserPropertyManger with a ModifyPwdResultCallback. The gender comes
 * from the business card loaded locally at start. Touching the content or scroll area hides the
 * soft keyboard.
 */
package cn.velmeria.health.ui;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.dialog.CustomProgressDialog;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.util.CommonUtils;

/**
 * 类描述：修改密码界面
 */
public class ModifyPwdUI extends BaseActivity implements View.OnTouchListener, HActionBar.OnActionBarClickListerner {

	private String cachedPassword = "";
	/**
	 * Written by validateInput and read by submitModifyPwd, so validation must run before the
	 * request is sent.
	 */
	private String newPassword = "";
	private String surePassword = "";
	TextView errorTipView;
	private EditText newPwdInput;
	private EditText surePwdInput;
	private BusinessCard businessCard;
	private RelativeLayout contentLayout;
	private ScrollView scrollView;
	private CustomProgressDialog uploadingDialog;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		
		// Runs first because submitModifyPwd reads the gender from businessCard.
		loadBusinessCard();
		initViews();
		initListeners();
	}
	
	private void loadBusinessCard() {
		businessCard = UserPropertyManger.getInstance().getBusinessCardFromLocal(PesLoginManager.getInstance().getUid());
	}
	
	/**
	 * 初始化视图
	 */
	private void initViews() {
		newPwdInput = (EditText) findViewById(R.id.modifypwd_newpwd_inputet);
		surePwdInput = (EditText) findViewById(R.id.modifypwd_surepwd_inputet);
		errorTipView = (TextView) findViewById(R.id.modifypwd_errortiptv);
		contentLayout = (RelativeLayout) findViewById(R.id.account_settingpwdui_contenerlayout);
		scrollView = (ScrollView) findViewById(R.id.account_settingpwdui_scrollview);
	}

	/**
	 * 初始化监听事件
	 */
	private void initListeners() {
		HActionBar actionBar = (HActionBar) findViewById(R.id.modifypwd_actionbar);
		actionBar.setOnActionBarClickListerner(this);
		contentLayout.setOnTouchListener(this);
		scrollView.setOnTouchListener(this);
	}

	@Override
	public boolean onActionBarClickListener(int btnid) {
		switch (btnid) {
		case HActionBar.FUNCTION_BACK:
			finish();
			break;
		case HActionBar.FUNCTION_RIGHT_TEXT:
			submitModifyPwd();
			break;
		}

		// Returns false for every button id.
		return false;
	}
	
	/**
	 * 若输入内容检测成功，提交修改密码请求
	 */
	private void submitModifyPwd() {
		if(validateInput()) {
			showUploadingDialog();
			// The first argument is an empty string; the gender is taken from the cached business
			// card.
			UserPropertyManger.getInstance().modifyPwd("", businessCard.getGender(), newPassword, new ModifyPwdResultCallback(this));
		}
	}
	
	/**
	 * 修改密码输入合法性检查
	 */
	private boolean validateInput() {
		
		// Inputs are trimmed before checking: the new password needs at least 6 characters, so
		// "abc12" fails. The confirmation is only read and compared when that check passes. The
		// error tip is set on failure but not cleared on success.
		newPassword = newPwdInput.getText().toString().trim();
		if("".equals(newPassword) || newPassword.length() < 6) {
			errorTipView.setText(R.string.modifypwd_errortip_newpwderror);
		} else {
			surePassword = surePwdInput.getText().toString().trim();
			if(!surePassword.equals(newPassword)) {
				errorTipView.setText(R.string.modifypwd_errortip_surepwderror);
			} else {
				return true;
			}
		}
		
		return false;
	}
	
	public void showUploadingDialog(){
		// The dialog and its message are created on first use only; later calls just show it
		// again.
		if(uploadingDialog == null ){
			uploadingDialog = CustomProgressDialog.createDialog(this);
			uploadingDialog.setMessage(getResources().getString(R.string.set_userpropeties_modifyingpwd));
		}
		uploadingDialog.show();
	}
	
	public void dismissUploadingDialog(){
		// Skipped once the activity is destroyed; cancel is called only while the dialog is
		// showing.
		if(!isActivityDestroyed()){
			if(uploadingDialog!=null&&uploadingDialog.isShowing()){
				uploadingDialog.cancel();
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		CommonUtils.hideSoftPad(this);
		// Returning false lets the touch continue, so scrolling still works after the keyboard is
		// hidden.
		return false;
	}

}
