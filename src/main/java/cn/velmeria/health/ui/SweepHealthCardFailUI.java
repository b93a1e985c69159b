/*
 * Lets the user type a health card number by hand after a scan fails, and submit it to become a
 * VIP member. A TextWatcher regroups the digits into blocks of four as they are typed, keeping
 * flags and the previous pass's values in fields. The sure button checks the network and the
 * input, shows a progress dialog, and sends the text with the user's uid to UpdateToVIPManager.
 * Its callback either opens the success screen and broadcasts a reload, or shows a toast. Both
 * action bar buttons reopen the scanner in health-card mode.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.entity.UserVIPInfo;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.UpdateToVIPManager;
import cn.velmeria.health.manager.account.PesLoginManager;

/**
 * 健康卡扫描失败页面
 * 
 */
public class SweepHealthCardFailUI extends BaseActivity implements TextWatcher, View.OnClickListener,
		HActionBar.OnActionBarClickListerner, UpdateToVIPManager.OnUpdateToVIPCallback {

	private HActionBar hActionBar;
	private Button sureBtn;
	private EditText inputHealthCardNumberEdt; // 输入健康卡的ID

	/**
	 * Set when afterTextChanged rewrites the field, so the nested call caused by that setText only
	 * records the digit count and clears the flag instead of regrouping again.
	 */
	private boolean insert = false;
	/**
	 * Digit count, spaces removed, from the previous pass; comparing with it tells typing from
	 * deletion.
	 */
	private int lastLength = 0;
	/**
	 * Field text before the current regrouping, read to place the cursor after a deletion.
	 */
	private String lastEdit = "";
	/**
	 * Selection end measured in the text before regrouping.
	 */
	private int cursorEnd = 0;
	private StringBuilder strB = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sweep_health_card_fail);

		initViews();
		initData();
		bindListeners();
	}

	private void initViews() {
		hActionBar = (HActionBar) findViewById(R.id.activity_sweep_health_card_fail_actionbar);
		sureBtn = (Button) findViewById(R.id.sweep_fail_sure_btn);
		inputHealthCardNumberEdt = (EditText) findViewById(R.id.sweep_health_card_fail_input);
	}

	private void initData() {
	}

	private void bindListeners() {
		hActionBar.setOnActionBarClickListerner(this);
		sureBtn.setOnClickListener(this);
		inputHealthCardNumberEdt.addTextChangedListener(this);
	}

	@Override
	public boolean onActionBarClickListener(int id) {
		switch (id) {
		case HActionBar.FUNCTION_BACK:
			// Back finishes and, with no break, goes on to start the scanner as well, so both
			// buttons lead back to SweepUI.
			finish();
			// falls through: the scanner is reopened as well
		case HActionBar.FUNCTION_RIGHT_TEXT:
			Intent intent = new Intent(getActivity(), SweepUI.class);
			intent.putExtra(SweepUI.EXTRA_KEY_CODE_TYPE, SweepUI.CODE_TYPE_HEALTH_CARD);
			intent.putExtra("userId", PesLoginManager.getInstance().getUid());
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sweep_fail_sure_btn:
			submitHealthCard();
			break;
		default:
			break;
		}
	}

	private void submitHealthCard() {
		if (!NetworkManager.hasNet()) {
			showToast(getResources().getString(R.string.net_nonet_tip));
			return;
		}
		// Only a completely empty field is refused here; the value sent is trimmed of outer blanks
		// but keeps the grouping spaces the watcher adds.
		if ("".equals(inputHealthCardNumberEdt.getText().toString())) {
			showToast(getResources().getString(R.string.set_input_health_card_number));
			return;
		}
		
		// OnUpdateToVIPChange dismisses this dialog first, whatever the outcome.
		showIndeterminateProgressDialog(R.string.set_dialog_load_data); // 显示对话框
		UpdateToVIPManager.getInstance().updateToVIPInfo(inputHealthCardNumberEdt.getText().toString().trim(), PesLoginManager.getInstance().getUid(), this);
	}

	@Override
	public void OnUpdateToVIPChange(int errorCode, int HealthVIPID, int threeQuestionNumber, long healthVipEndDate, UserVIPInfo userVIPInfo) {
		dismissIndeterminateProgressDialog();
		if (errorCode == 0 && userVIPInfo != null) {
			Intent intent = new Intent(getActivity(), VIPSuccessActivity.class);
			// Dividing by 86400, the seconds in a day, gives whole days; e.g. 172800 becomes 2.
			intent.putExtra("health_vip_end_date", healthVipEndDate / 86400L);
			intent.putExtra("health_vip_get_three_question_number", threeQuestionNumber);
			startActivity(intent);
			// reload user vip information
			Intent reloadVipInfoIntent = new Intent("com.health.action.reload.vip.info");
			sendBroadcast(reloadVipInfoIntent);
			finish();
		} else {
			Toast.makeText(this, getResources().getString(R.string.set_health_card_invalid), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (insert) {
			lastLength = inputHealthCardNumberEdt.getText().toString().replaceAll(" ", "").length();
			insert = false;
		} else {
			strB = new StringBuilder();
			cursorEnd = inputHealthCardNumberEdt.getSelectionEnd();
			String current = inputHealthCardNumberEdt.getText().toString().replaceAll(" ", "");
			strB.append(current);
			int currentLength = current.length();
			int count = 0;
			// Typing branch: a space goes after every fourth digit, but only when another digit
			// follows, since the loop stops one short of the last index; e.g. 12345 becomes 1234
			// 5, 1234 stays as it is, and 123456789 becomes 1234 5678 9.
			if (currentLength >= lastLength) {
				lastEdit = inputHealthCardNumberEdt.getText().toString();
				lastLength = currentLength;
				for (int i = 0; i < currentLength-1; i++) {
					if (i == 3 || i == 7 || i == 11 || i == 15) {
						count++;
						strB.insert(i + count, " ");
						insert = true;
					}
				}
				if (insert) {
					inputHealthCardNumberEdt.setText(strB.toString());
					// The cursor index comes from the old text; if the character before it in the
					// new text is a space, the cursor moves one further. E.g. typing 5 after 1234
					// gives cursor 5, index 4 is a space, so the cursor lands at 6, the end of
					// 1234 5.
					if (strB.charAt(cursorEnd - 1) == ' ')
						inputHealthCardNumberEdt.setSelection(cursorEnd + 1);
					else
						inputHealthCardNumberEdt.setSelection(cursorEnd);
				}
			} else {
				lastEdit = inputHealthCardNumberEdt.getText().toString();
				lastLength = currentLength;

				// With exactly four digits left no space is inserted, but insert is forced so the
				// field is rewritten without its trailing space and the cursor set to 4; e.g.
				// deleting 5 from 1234 5 leaves 1234 with the cursor at its end.
				if (currentLength == 4) {
					insert = true;
					cursorEnd = 4;
				} else {
					for (int i = 0; i < currentLength-1; i++) {
						if (i == 3 || i == 7 || i == 11 || i == 15) {
							count++;
							strB.insert(i + count, " ");
							insert = true;
						}
					}
				}
				if (insert) {
					inputHealthCardNumberEdt.setText(strB.toString());
					// After a deletion the cursor steps back over a space that preceded it in the
					// old text; e.g. deleting 9 from 1234 5678 9 leaves 1234 5678 plus a space
					// with cursor 10, which regroups to 1234 5678 with the cursor at 9.
					if (cursorEnd > 0 && lastEdit.charAt(cursorEnd - 1) == ' ')
						inputHealthCardNumberEdt.setSelection(cursorEnd - 1);
					else
						inputHealthCardNumberEdt.setSelection(cursorEnd);
				}

			}
		}
	}
}
