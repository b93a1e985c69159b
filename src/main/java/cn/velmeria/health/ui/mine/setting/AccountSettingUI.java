/*
 * Shows the logged-in user's phone number, taken from PesUserManager with a "+86" prefix removed,
 * and opens ModifyPwdUI when the password row is clicked. ViewInjecter.inject runs in onCreate
 * before the number is shown, because the text view field is null until then.
 */
package cn.velmeria.health.ui.mine.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.ui.user.ModifyPwdUI;
import cn.velmeria.health.util.common.IdCardUtil;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.OnClick;
import cn.velmeria.health.util.viewinject.ViewInjecter;

public class AccountSettingUI extends BaseActivity {
	
	// 控件相关
	// 手机号码
	@FindViewById(R.id.tv_phone_number)
	private TextView phoneNumberText;
	
	// manager
	@HApplication.Manager
	private PesUserManager pesUserManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_setting);
		ViewInjecter.inject(this);
		showPhoneNumber();
	}
	
	private void showPhoneNumber() {
		String phoneNum = pesUserManager.getPesUserInfo().getPhoneNum();
		// Every "+86" in the number is removed before it goes to IdCardUtil.replacePhoneNum for
		// display. A null phone number would fail at the replace call.
		phoneNumberText.setText(IdCardUtil.replacePhoneNum(phoneNum.replace("+86", "")));
	}
	
	/**
	 * 修改密码
	 * @param view
	 */
	@OnClick(R.id.rl_modify_pw_layout)
	public void onModifyPwdClick(View view) {
		// Bound to the password row through the @OnClick annotation rather than an explicit
		// listener.
		startActivity(ModifyPwdUI.class);
	}
}
