/*
 * Runs the password login screen. It prefills the phone and password from the first stored recent
 * account, validates input on login, checks connectivity through NetStateReceiver, then calls
 * RegAndLoginManager.login with the phone re-prefixed. While loginProgress is visible, clicks, the
 * action-bar back, the back key and scroll touches are swallowed, so an in-flight login cannot be
 * interrupted from this screen. A popup lists recent accounts: picking one fills the fields and
 * avatar, and its delete button opens a confirm dialog. Helper listeners are created in the
 * constructor and attached in onCreate.
 */
package cn.velmeria.health.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.LoginSelectUserListAdapter;
import cn.velmeria.health.adapter.LoginSelectUserListAdapter.OnDeleteBtnClickListener;
import cn.velmeria.health.adapter.LoginSelectUserListAdapter.OnUserListItemClickListener;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.HActionBar.OnActionBarClickListerner;
import cn.velmeria.health.customView.ResizeLayout;
import cn.velmeria.health.customView.ResizeLayout.OnResizeLayoutSizeChangedListener;
import cn.velmeria.health.customView.avatar.AvatarImageView;
import cn.velmeria.health.entity.RecentLoginAccount;
import cn.velmeria.health.manager.account.RecentLoginAccountManager;
import cn.velmeria.health.manager.account.RegAndLoginCallback;
import cn.velmeria.health.manager.account.RegAndLoginManager;
import cn.velmeria.health.manager.account.UserInfoDisplayer;
import cn.velmeria.health.manager.account.UserInfoDisplayer.DisplayParams;
import cn.velmeria.health.manager.account.UserInfoDisplayer.DisplayParamsBuilder;
import cn.velmeria.health.receiver.NetStateReceiver;
import cn.velmeria.health.util.AppHelper;
import cn.velmeria.health.util.CommonUtils;

import java.util.ArrayList;

public class AccountLoginUI extends BaseActivity implements View.OnClickListener, View.OnTouchListener, PopupWindow.OnDismissListener, OnDeleteBtnClickListener, OnUserListItemClickListener, OnActionBarClickListerner {
	private final String tag = AccountLoginUI.class.getSimpleName();
	
	
	private AvatarImageView avatarView;
	private ImageButton accountListButton;
	private TextView smsLoginText;
	private PopupWindow accountPopup;
	private Button registerButton;
	private RegAndLoginCallback loginCallback;
	/**
	 * The stored phone of the last account picked from the popup, still carrying its prefix.
	 */
	private String selectedPhone;
	private TextWatcher phoneWatcher;
	private TextWatcher passwordWatcher;
	/**
	 * These lengths are read by updateLoginButtonState and by the login checks; onClick tests
	 * passwordLength rather than the trimmed password.
	 */
	int passwordLength;
	int phoneLength;
	private OnResizeLayoutSizeChangedListener resizeListener;
	private LayoutInflater inflater;
	ResizeLayout resizeLayout;
	ScrollView scrollView;
	View maskView;
	EditText phoneEdit;
	EditText passwordEdit;
	Button loginButton;
	ProgressBar loginProgress;
	int resizeWidth;
	int resizeHeight;
	String phoneNum;
	String password;
	/**
	 * Fetched once in onCreate; entry 0 prefills the form, and popup positions index into this
	 * list.
	 */
	ArrayList<RecentLoginAccount> recentAccounts;

	/**
	 * Helpers receive this activity at construction, so they exist before onCreate attaches them
	 * to views.
	 */
	public AccountLoginUI() {
		resizeListener = new ResizeLayoutListener(this);
		phoneWatcher = new PhoneTextWatcher(this);
		passwordWatcher = new PasswordTextWatcher(this);
		loginCallback = new LoginCallback(this);
	}

	// Enables the login button only when both phone number and password are entered.
	void updateLoginButtonState() {
		if (phoneLength > 0 && passwordLength > 0) {
			loginButton.setEnabled(true);
		} else {
			loginButton.setEnabled(false);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_login);
		resizeLayout = (ResizeLayout) findViewById(R.id.accountLogin_resizeLayout);
		scrollView = (ScrollView) findViewById(R.id.accountLogin_scrollView);
		maskView = findViewById(R.id.scrollView_upperView);
		avatarView = (AvatarImageView) findViewById(R.id.accountLogin_personHead_imageView);
		phoneEdit = (EditText) findViewById(R.id.loginUserName_editText);
		passwordEdit = (EditText) findViewById(R.id.password_editText);
		loginButton = (Button) findViewById(R.id.login_button);
		loginProgress = (ProgressBar) findViewById(R.id.login_progressBar);
		registerButton = (Button) findViewById(R.id.register_button);
		accountListButton = (ImageButton) findViewById(R.id.accountList_imageButton);
		smsLoginText = (TextView) findViewById(R.id.smsLogin_textView);
		((HActionBar) findViewById(R.id.actionBar)).setOnActionBarClickListerner(this);
		loginButton.setOnClickListener(this);
		resizeLayout.setOnResizeLayoutSizeChangedListener(resizeListener);
		scrollView.setOnTouchListener(this);
		// The watchers are attached before the prefill below, and setText fires TextWatcher
		// callbacks, so prefilled text reaches them like typed input.
		phoneEdit.addTextChangedListener(phoneWatcher);
		passwordEdit.addTextChangedListener(passwordWatcher);
		accountListButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		smsLoginText.setOnClickListener(this);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		recentAccounts = RecentLoginAccountManager.getInstance().getRecentLoginAccounts();
		if (recentAccounts.size() > 0) {
			// The prefix is stripped so the field holds only the local number, which login
			// prefixes again.
			phoneEdit.setText(recentAccounts.get(0).getPhoneNum().replace("+86", ""));
			passwordEdit.setText(recentAccounts.get(0).getPwd());
			// getAccount() must be a decimal integer string, since Integer.valueOf throws
			// NumberFormatException otherwise; with no recent accounts, user id 0 is shown.
			showUserAvatar(Integer.valueOf(recentAccounts.get(0).getAccount()));
		} else {
			showUserAvatar(0);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	private void showUserAvatar(int userId) {
		DisplayParams displayParams = new DisplayParamsBuilder(userId).setAvatarView(avatarView).apply();
		UserInfoDisplayer.getInstance().display(displayParams);
	}

	@Override
	public boolean onActionBarClickListener(int viewId) {
		// The back action is ignored while logging in, and the method returns false in every case.
		if (loginProgress.getVisibility() != View.VISIBLE) {
			switch (viewId) {
			case HActionBar.FUNCTION_BACK: // 返回
				finish();
				break;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (loginProgress.getVisibility() != View.VISIBLE) {
			switch (v.getId()) {
			case R.id.login_button:
				phoneNum = phoneEdit.getText().toString().trim();
				boolean isPass = true;
				// Checks run in order: empty phone, then 11 numeric digits, then password length.
				// For example, 12345 fails as a format error; an 11-digit number with
				// passwordLength 4 shows the length error, and with 0 it shows the no-password
				// toast.
				if ("".equals(phoneNum)) {
					isPass = false;
					showToast(R.string.noPhoneNumberError);
				} else {
					if (CommonUtils.isNumeric(phoneNum) && phoneNum.length() == 11) {
						password = passwordEdit.getText().toString().trim();
						if (passwordLength < 6) {
							isPass = false;
							if (passwordLength == 0) {
								showToast(R.string.noPassword);
							} else {
								showToast(R.string.lengthError);
							}
						}
					} else {
						isPass = false;
						showToast(R.string.phoneNumberFormatError);
					}
				}
				// The network is checked only after the input passes, and returning here skips
				// hiding the keyboard.
				if(isPass){
					if(!NetStateReceiver.hasNet(HApplication.getAppApplicationContext())){
						showToast(R.string.network_error_reload);
						return;
					}
					// Showing the progress bar is what makes the other handlers ignore input.
					loginProgress.setVisibility(View.VISIBLE);
					loginButton.setText("");
					RegAndLoginManager.getInstance().login("+86" + phoneNum, password, loginCallback);
				}
				// Runs for failed validations and started logins alike.
				AppHelper.hideSoftPad(getActivity());
				break;
			case R.id.accountList_imageButton:
				// With no recent accounts, the button does nothing.
				if (recentAccounts.size() > 0) {
					View popupContentView = inflater.inflate(R.layout.popup_account_list, null);
					RelativeLayout accountList = (RelativeLayout) popupContentView.findViewById(R.id.account_list);
					ListView listView = (ListView) popupContentView.findViewById(R.id.account_list_detail_listView);
					listView.setDividerHeight(0);
					LoginSelectUserListAdapter adapter = new LoginSelectUserListAdapter(this, recentAccounts);
					adapter.setOnUserListItemClickListener(this);
					adapter.setOnDeleteBtnClickListener(this);
					listView.setAdapter(adapter);
					// The popup is focusable and outside-touchable and has a background drawable,
					// so touches outside it dismiss it; onDismiss then restores the button
					// background.
					accountPopup = new PopupWindow(accountList, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
					accountPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.popup_background_k));
					accountPopup.setOutsideTouchable(true);
					accountPopup.setFocusable(true);
					accountPopup.setOnDismissListener(this);
					accountPopup.showAsDropDown(findViewById(R.id.accountPwd_layout), 0, 0);
					accountListButton.setBackgroundResource(R.drawable.dropdown_border_selected);
				}
				break;
			case R.id.smsLogin_textView:
				Intent intent = new Intent(this, AccountSmsLoginUI.class);
				startActivity(intent);
				break;
			case R.id.register_button:
				// Reuses the variable declared in the previous case: switch cases share one scope,
				// and the variable is assigned here before use.
				intent = new Intent(this, AccountRegisterUI.class);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {

		boolean consumedEvent = false;
		// Returning true during login consumes touches so the scroll view stays still; otherwise
		// false lets scrolling proceed after the popup and keyboard close.
		if (loginProgress.getVisibility() == View.VISIBLE) {
			consumedEvent = true;
		} else {
			switch (v.getId()) {
			case R.id.accountLogin_scrollView:
				if (accountPopup != null && accountPopup.isShowing()) {
					accountPopup.dismiss();
				}
				CommonUtils.hideSoftPad(this);
				break;
			}
		}
		return consumedEvent;
	}

	@Override
	public void onDeleteBtnClicked(final int position) {
		// The popup closes before the dialog opens. The delete listener sits on the negative
		// button with the OK text, and the cancel listener on the positive one.
		accountPopup.dismiss();
		AlertDialog.Builder builder = new AlertDialog.Builder(AccountLoginUI.this);
		builder.setMessage(getString(R.string.deleteHistoryAccount));
		builder.setNegativeButton(getString(R.string.dialog_ok), new DeleteAccountListener(this, position));
		builder.setPositiveButton(getString(R.string.dialog_cancle), new DeleteCancelListener(this));
		builder.create();
		builder.show();
	}

	@Override
	public void onUserListItemClicked(int position) {
		RecentLoginAccount selectedAccount = recentAccounts.get(position);
		selectedPhone = selectedAccount.getPhoneNum();
		// The phone field holds the number without the country code prefix
		phoneEdit.setText(selectedPhone != null ? selectedPhone.replace("+86", "") : null);
		passwordEdit.setText(selectedAccount.getPwd());
		accountPopup.dismiss();
		// The same integer-parse precondition as in onCreate applies to getAccount().
		showUserAvatar(Integer.valueOf(selectedAccount.getAccount()));
	}

	@Override
	public void onDismiss() {
		accountListButton.setBackgroundResource(R.drawable.dropdown_border);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean consumedEvent = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is swallowed only while the progress bar shows; other keys and idle back
			// presses go to the default handler.
			if (loginProgress.getVisibility() == View.VISIBLE) {
				consumedEvent = true;
			}
		}
		return consumedEvent ? true : super.onKeyDown(keyCode, event);
	}
}
