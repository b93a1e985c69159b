/*
 * Lets the user edit the name on a BusinessCard passed in from SettingPersonalInfoUI, with a live
 * character count and a 12-character limit. onCreate wires the views and listeners, then loadAlias
 * fills the field from the card and attaches a second text watcher. Saving from the action bar
 * first checks the raw length. submitAlias then sends only a changed, trimmed name to
 * UserPropertyManger, together with an AliasSaveCallback holding the new alias, while a progress
 * dialog is shown. The listeners are detached in onDestroy.
 */
package cn.velmeria.health.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.dialog.CustomProgressDialog;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.manager.account.UserPropertyManger;

import java.util.HashMap;
import java.util.Map;

public class SettingAliasUI extends BaseActivity implements TextWatcher,
		View.OnClickListener, View.OnKeyListener,View.OnTouchListener ,HActionBar.OnActionBarClickListerner {
	private RelativeLayout rootLayout;
	private EditText aliasEdit;
	private HActionBar actionBar;
	private TextView countTipView;
	private ImageButton clearButton;
	/**
	 * Name read from the card when the screen opened; submitAlias compares against it to skip
	 * saves that change nothing.
	 */
	private String originalAlias;
	/**
	 * Resource text appended after the count. For example, a 5-character name shows 5 followed by
	 * this suffix.
	 */
	private String countSuffix;
	private InputMethodManager inputMethodManager;
	private BusinessCard businessCard;
	private AliasTextWatcher aliasWatcher;
	
	private CustomProgressDialog progressDialog;

	public static final String ENTERTYPE = "entertype";
	public static final int ENTERTYPE_FROMCOMMENT = 1;
	public static final int ENTERTYPE_FROMSETTING = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_aliasui);

		initViews();
		setListeners();
		loadAlias();
	}

	private void initViews() {
		rootLayout = (RelativeLayout) this
				.findViewById(R.id.setting_aliasui_alllayout);
		aliasEdit = (EditText) this.findViewById(R.id.setting_alias_nameet_content);
		countTipView = (TextView) this
				.findViewById(R.id.setting_aliasui_inputnumtv);
		actionBar = (HActionBar) this
				.findViewById(R.id.setting_aliasui_actionbar);
		clearButton = (ImageButton) this.findViewById(R.id.setting_alias_delete_btn);
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	private void setListeners() {
		actionBar.setOnActionBarClickListerner(this);
		aliasEdit.addTextChangedListener(this);
		aliasEdit.setOnKeyListener(this);
		rootLayout.setOnTouchListener(this);
		clearButton.setOnClickListener(this);
	}

	private void loadAlias() {
		// The card must be in the Intent under SettingPersonalInfoUI's nickname key. It is used
		// right away, and its gender is sent again when saving.
		businessCard = (BusinessCard) getIntent().getSerializableExtra(SettingPersonalInfoUI.EXTRADATA_KEY_SETNICKNAME);
		originalAlias = businessCard.getName();
		// A null or empty name leaves the field blank and the counter at 0. Otherwise the cursor
		// is placed after the prefilled text.
		if (originalAlias != null && !"".equals(originalAlias)) {
			aliasEdit.setText(originalAlias);
			aliasEdit.setSelection(originalAlias.length());
		}
		countSuffix = this.getResources().getString(R.string.aliasuinum);
		countTipView.setText((originalAlias == null ? 0 : originalAlias.length()) + countSuffix);
		// Registered after the prefill, so AliasTextWatcher only sees changes made after loading.
		addAliasWatcher();
	}
	
	private void addAliasWatcher() {
		aliasWatcher = new AliasTextWatcher(this);
		aliasEdit.addTextChangedListener(aliasWatcher);
	}

	private void removeListeners() {
		aliasEdit.removeTextChangedListener(this);
		aliasEdit.removeTextChangedListener(aliasWatcher);
		actionBar.setOnActionBarClickListerner(null);
	}

	@Override
	public void afterTextChanged(Editable s) {

		// Counts raw characters, spaces included. The 12-character limit is enforced on save, not
		// here.
		countTipView.setText(s.length() + countSuffix);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	protected void onDestroy() {
		removeListeners();
		super.onDestroy();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {

		// Consuming the Enter key-down keeps it from reaching the field. Other keys and the key-up
		// go to default handling.
		if (keyCode == KeyEvent.KEYCODE_ENTER
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back closes the screen at once, without saving.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			this.finish();
			result = true;
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	private void submitAlias() {
		String alias = aliasEdit.getText().toString().trim();
		// The check uses the trimmed text, so "  ab  " is sent as "ab". Whitespace-only input
		// passes the action bar's raw-length check, trims to length 0 and gets the empty-name
		// toast.
		if (alias.length() > 0 && alias.length() <= 12) {

			Map<String, Object> params = new HashMap<String, Object>();
			if(!alias.equals(originalAlias))
				params.put("name", alias);
			// An unchanged name leaves params empty, so nothing is sent and a no-change toast
			// appears instead.
			if(params.size() != 0){
				this.showUploadingDialog();
				// No bitmap is passed, so only the name can change. The gender comes from the card
				// as loaded.
				UserPropertyManger.getInstance().saveUserProperty(this, params, null,businessCard.getGender(), new AliasSaveCallback(this,alias));
			}else{
				this.showToast(R.string.input_info_userpropertiessave_no_change);
			}
		} else if (alias.length() == 0) {
			Toast.makeText(this, R.string.alias_null, Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	public boolean onActionBarClickListener(int viewId) {
		switch (viewId) {
		case HActionBar.FUNCTION_BACK:
			this.finish();
			break;
		case HActionBar.FUNCTION_RIGHT_TEXT:
			// aliasEdit.length() counts the raw text. For example, 13 characters get the too-long
			// toast, 0 get the empty toast, and 1 to 12 go on to submitAlias.
			if (aliasEdit.length() > 12) {
				Toast.makeText(this, getString(R.string.aliasuinumtolong),
						Toast.LENGTH_LONG).show();
			} else {
				if (aliasEdit.length() == 0) {
					Toast.makeText(this, getString(R.string.alias_null),
							Toast.LENGTH_LONG).show();
				} else {
					submitAlias();
				}
			}
			break;
		default:
			break;
		}
		// Returns false for every view id.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching the background hides the soft keyboard from the focused view. Returning false
		// lets the touch carry on.
		if(inputMethodManager != null && inputMethodManager.isActive()){
			if(getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.setting_alias_delete_btn:
			// Clearing the text fires afterTextChanged, which resets the counter to 0.
			aliasEdit.setText("");
			break;
		}
		
	}
	
	public void showUploadingDialog(){
		// The dialog is created on first use and reused after that.
		if(progressDialog == null){
			progressDialog = CustomProgressDialog.createDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.set_userpropeties_uploading));
		}
		progressDialog.show();
	}
	
	public void dismissUploadingDialog(){
		// Guarded so that a call arriving after the activity is destroyed does nothing.
		if(!isActivityDestroyed()){
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.cancel();
			}
		}
	}
}
