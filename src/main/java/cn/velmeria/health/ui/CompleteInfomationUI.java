/*
 * Form screen for a phone number, a verification code and a password. The phone and password
 * fields each have a text watcher and a clear icon that empties the field. The eye icon switches
 * the password field between hidden and visible text by changing its input type.
 */
package cn.velmeria.health.ui;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;

/**
 * 完善信息页面 Activity
 */
public class CompleteInfomationUI extends BaseActivity implements View.OnClickListener {
	// 填手机号码
	private EditText phoneEdit;
	ImageView phoneClearIcon;	// 手机号清除图标
	// 填验证码
	private EditText codeEdit;
	private TextView getCodeView;
	// 填密码
	private EditText passwordEdit;
	ImageView passwordClearIcon;	// 密码清除图标
	private ImageView passwordHideIcon;	// 密码显示隐藏图标

	private Button completeButton;

	/**
	 * Built with this Activity when the instance is created, and attached to their fields in
	 * initViews.
	 */
	private TextWatcher phoneWatcher = new PhoneTextWatcher(this);
	private TextWatcher passwordWatcher = new PasswordTextWatcher(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complete_infomation);
		initViews();
	}

	private void initViews() {
		// 绑定手机
		phoneEdit = (EditText) findViewById(R.id.activity_complete_infomation_phone_number_et);
		phoneClearIcon = (ImageView) findViewById(R.id.activity_complete_infomation_phone_number_clear_iv);
		// 验证码
		codeEdit = (EditText) findViewById(R.id.activity_complete_infomation_code_et);
		getCodeView = (TextView) findViewById(R.id.activity_complete_infomation_get_code_tv);
		// 密码
		passwordEdit = (EditText) findViewById(R.id.activity_complete_infomation_password_et);
		passwordClearIcon = (ImageView) findViewById(R.id.activity_complete_infomation_password_clear_iv);
		passwordHideIcon = (ImageView) findViewById(R.id.activity_complete_infomation_password_hide_iv);
		
		completeButton = (Button) findViewById(R.id.activity_complete_infomation_complete_bt);
		
		// 添加监听
		phoneEdit.addTextChangedListener(phoneWatcher);
		passwordEdit.addTextChangedListener(passwordWatcher);
		passwordHideIcon.setOnClickListener(this);
		phoneClearIcon.setOnClickListener(this);
		passwordClearIcon.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.activity_complete_infomation_phone_number_clear_iv:
        	// Setting empty text also fires the field's text watcher.
        	phoneEdit.setText("");
            break;
        case R.id.activity_complete_infomation_password_clear_iv:
        	passwordEdit.setText("");
            break;
		case R.id.activity_complete_infomation_password_hide_iv:
			// Masking with TYPE_TEXT_VARIATION_VISIBLE_PASSWORD (0x90) tells the two states apart.
			// A hidden field, TYPE_CLASS_TEXT | TYPE_TEXT_VARIATION_PASSWORD = 0x81, gives 0x80 =
			// 128 and is made visible. A visible field, 0x91, gives 0x90 = 144 and is hidden
			// again. A field with neither variation gives 0 and is set to hidden.
			if ((passwordEdit.getInputType() & InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD) == 128) {
				passwordEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);	// 设置输入类型含键盘
				passwordHideIcon.setImageResource(R.drawable.ic_user_pwd_showed);
			} else {
				passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordHideIcon.setImageResource(R.drawable.ic_user_pwd_hinded);
			}
			break;
		default:
			break;
		}
	}
}
