/*
 * Lets the user edit the name from a BusinessCard passed in the launching intent and save it
 * through UserPropertyManger. onCreate looks up the views, attaches listeners, then loads the
 * card, finishing at once if none was passed. Edits update a character counter and have newlines
 * stripped. The action bar's right text checks the length and calls saveAlias. saveAlias uploads
 * only a changed name behind a progress dialog and, on success, returns it to the caller under the
 * same extra key it arrived with.
 */
package cn.velmeria.health.ui.mine.about;

import android.content.Context;
import android.content.Intent;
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
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.dialog.CustomProgressDialog;
import cn.velmeria.health.customView.HActionBar;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置姓名的页面
 */
public class SettingAliasUI extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnKeyListener, View.OnTouchListener, HActionBar.OnActionBarClickListener {
	public static final String ENTERTYPE = "entertype";
	public static final int ENTERTYPE_FROMSETTING = 0;
	public static final int ENTERTYPE_FROMCOMMENT = 1;
	/**
	 * Name read from the card at load time; saveAlias compares the trimmed input against it to
	 * decide whether anything changed.
	 */
	private String originalAlias;

	private InputMethodManager inputMethodManager;
	private HActionBar actionBar;
	private RelativeLayout rootLayout;
	private EditText aliasEditText;
	private TextView inputNumText;
	/**
	 * Unit text appended after the counter's number; it is read from a string resource in
	 * loadBusinessCard.
	 */
	private String countSuffix;
	private CustomProgressDialog uploadingDialog;

	private BusinessCard businessCard;

	private ImageButton deleteButton;

	@HApplication.Manager
	private UserPropertyManger userPropertyManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_aliasui);
		initViews();
		bindListeners();
		loadBusinessCard();
	}

	private void initViews() {
		rootLayout = (RelativeLayout) findViewById(R.id.setting_aliasui_alllayout);
		aliasEditText = (EditText) findViewById(R.id.setting_alias_nameet_content);
		inputNumText = (TextView) findViewById(R.id.setting_aliasui_inputnumtv);
		actionBar = (HActionBar) findViewById(R.id.setting_aliasui_actionbar);
		deleteButton = (ImageButton) findViewById(R.id.setting_alias_delete_btn);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	/**
	 * The activity's own counter watcher is attached here, before loadBusinessCard sets the
	 * initial text, so that setText call already reaches it.
	 */
	private void bindListeners() {
		actionBar.setOnActionBarClickListener(this);
		aliasEditText.addTextChangedListener(this);
		aliasEditText.setOnKeyListener(this);
		rootLayout.setOnTouchListener(this);
		deleteButton.setOnClickListener(this);

	}

	private void loadBusinessCard() {
		businessCard = (BusinessCard) getIntent().getSerializableExtra("cn.velmeria.health.ui.extradata_key_setnickname");
		if (businessCard == null) {
			finish();
			return;
		}
		originalAlias = businessCard.getName();
		if (originalAlias != null && !"".equals(originalAlias)) {
			aliasEditText.setText(originalAlias);
			// Places the cursor after the last character so typing continues at the end of the
			// existing name.
			aliasEditText.setSelection(aliasEditText.getText().length());
		}
		countSuffix = getResources().getString(R.string.aliasuinum);
		// Written once countSuffix has been read. A null or empty name gives 0, and a
		// four-character name shows 4 followed by the suffix.
		inputNumText.setText((originalAlias == null ? 0 : originalAlias.length()) + countSuffix);
		addNewlineFilter();
	}

	/**
	 * Kept in a field so removeListeners can detach this same watcher instance when the activity
	 * is destroyed.
	 */
	private TextWatcher newlineFilter;

	private void addNewlineFilter() {
		aliasEditText.addTextChangedListener(newlineFilter = new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				String str = s.toString();
				// Each pass deletes the first remaining newline and rereads the text, so pasted
				// "a\nb\n" becomes "ab" after two passes. The loop ends when indexOf finds no
				// newline.
				while (true) {
					int pos = str.indexOf("\n");
					if (pos >= 0) {
						s.delete(pos, pos + 1);
						str = s.toString();
					} else
						break;
				}
			}
		});
	}

	/**
	 * Undoes the registrations made in bindListeners and addNewlineFilter, so no watcher or action
	 * bar callback outlives the activity.
	 */
	private void removeListeners() {
		aliasEditText.removeTextChangedListener(this);
		aliasEditText.removeTextChangedListener(newlineFilter);
		actionBar.setOnActionBarClickListener(null);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		inputNumText.setText(s.length() + countSuffix);
	}

	@Override
	protected void onDestroy() {
		removeListeners();
		super.onDestroy();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Consumes only the key-down of Enter, so a hardware Enter never inserts a line break. The
		// key-up and every other key pass through with false.
		if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {// 避开按键输入回车
			return true;
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes at once without saving or asking, discarding any edit.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 返回键按下直接退出
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 保存昵称
	private void saveAlias() {
		// Trimmed, so surrounding spaces neither count toward the 1 to 12 limit nor get saved.
		final String alias = aliasEditText.getText().toString().trim();
		if (alias.length() > 0 && alias.length() <= 12) {
			Map<String, Object> map = new HashMap<String, Object>();
			// An unchanged name leaves the map empty, which leads to the no-change toast instead
			// of an upload.
			if (!alias.equals(originalAlias)) {
				map.put("name", alias);
			}
			if (map.size() != 0) {
				showUploadingDialog();
				userPropertyManager.saveUserProperty(this, map, null, businessCard.getGender(), new UserPropertyManger.OnSaveUserPropertiesCallback() {
					@Override
					public void onSaveUserPropertiesStateChanged(int state) {
						// The dialog is closed whatever the outcome. State 0 returns the new name
						// as the result and finishes, while any other state shows a failure toast
						// and keeps the screen open for another try.
						dismissUploadingDialog();
						if (state == 0) {
							showToast(R.string.set_userpropeties_success);
							Intent intent = new Intent();
							intent.putExtra("cn.velmeria.health.ui.extradata_key_setnickname", alias);
							setResult(4, intent);
							finish();
						} else {
							showToast(R.string.set_userpropeties_failed);
						}
					}
				});
			} else {
				showToast(R.string.input_info_userpropertiessave_no_change);
			}
		} else if (alias.length() == 0)
			Toast.makeText(this, R.string.alias_null, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onActionBarClickListener(int viewId) {
		switch (viewId) {
		case HActionBar.FUNCTION_BACK:
			finish();
			break;
		case HActionBar.FUNCTION_RIGHT_TEXT:
			// Checks the untrimmed length, so "  ab  " (6 characters) passes here and saveAlias
			// then trims it to "ab". Input made only of spaces also passes here and is rejected in
			// saveAlias as empty.
			if (aliasEditText.length() > 12) {
				Toast.makeText(this, getString(R.string.aliasuinumtolong), Toast.LENGTH_LONG).show();
			} else if (aliasEditText.length() == 0) {
				Toast.makeText(this, getString(R.string.alias_null), Toast.LENGTH_LONG).show();
			} else {
				saveAlias();
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Any touch on the root layout hides the soft keyboard. Returning false leaves the touch
		// for other handlers.
		if (inputMethodManager != null && inputMethodManager.isActive() && getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.setting_alias_delete_btn) {
			aliasEditText.setText("");
		}

	}

	public void showUploadingDialog() {
		// Created on the first save and reused for later ones.
		if (uploadingDialog == null) {
			uploadingDialog = CustomProgressDialog.createDialog(this);
		}
		uploadingDialog.show();
	}

	public void dismissUploadingDialog() {
		// The save callback can arrive after the activity is destroyed, in which case the dialog
		// is left untouched.
		if (isActivityDestroyed()) {
			return;
		}
		if (uploadingDialog != null && uploadingDialog.isShowing()) {
			uploadingDialog.cancel();
		}
	}

}
