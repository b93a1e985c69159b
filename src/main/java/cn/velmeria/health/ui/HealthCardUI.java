/*
 * Lets the signed-in user turn a health card number into VIP status, either by typing it or by
 * opening the scan screen. Typed digits are regrouped into blocks of four as they change.
 * Submitting from the action bar strips the spaces and passes the number to UpdateToVIPManager.
 * Its callback on this activity closes the progress dialog; on success it opens the success
 * screen, sets new-tip flags, broadcasts a reload and finishes.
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
import cn.velmeria.health.preference.HealthPreferences;

public class HealthCardUI extends BaseActivity implements TextWatcher,View.OnClickListener,HActionBar.OnActionBarClickListerner,UpdateToVIPManager.OnUpdateToVIPCallback{
	
	/** 健康卡号不正确 */
	public static final int HEALTH_CARD_IS_ILLEGAL = 1030045;
	public static final int HEALTH_CARD_IS_INVALID = 1030046;
	
	private HActionBar actionBar;
	private EditText cardNumberInput;
	private Button sweepButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_card);
		
		initViews();
		bindLinsteners();
	}

	private void initViews(){
		actionBar = (HActionBar)findViewById(R.id.activity_health_card_actionbar);
		cardNumberInput = (EditText)findViewById(R.id.health_card_num_input);
		sweepButton = (Button)findViewById(R.id.health_card_sweep_btn);
	}
	
	private void bindLinsteners(){
		actionBar.setOnActionBarClickListerner(this);
		sweepButton.setOnClickListener(this);
		cardNumberInput.addTextChangedListener(this);
	}
	
	@Override
	public void onClick(View view) {

		Intent intent = null;
		switch(view.getId()){
		case R.id.health_card_sweep_btn:
			intent = new Intent(getActivity(), SweepUI.class);
			intent.putExtra("cn.velmeria.health.ui.extra_key_code_type", 1);
			intent.putExtra("userId", PesLoginManager.getInstance().getUid());
			break;
		}
		
		if(intent != null){
			startActivity(intent);
		}
	}

	@Override
	public boolean onActionBarClickListener(int buttonId) {
		switch(buttonId){
		case HActionBar.FUNCTION_BACK:
			finish();
			break;
		case HActionBar.FUNCTION_RIGHT_TEXT:
			submitHealthCard();
			break;
		}
		return false;
	}
	
	private void submitHealthCard(){
		// Both checks run before the dialog is shown, so an early return never leaves a progress
		// dialog open.
		if(!NetworkManager.hasNet()){
			showToast(getResources().getString(R.string.net_nonet_tip));
			return;
		}
		if("".equals(cardNumberInput.getText().toString())){
			showToast(getResources().getString(R.string.set_input_health_card_number));
			return;
		}
		showIndeterminateProgressDialog(R.string.set_dialog_load_data);
		// The spaces added by the formatter are removed before sending; the dialog is dismissed in
		// OnUpdateToVIPChange.
		UpdateToVIPManager.getInstance().updateToVIPInfo(cardNumberInput.getText().toString().replace(" ", ""), PesLoginManager.getInstance().getUid(), this);
	}

	@Override
	public void OnUpdateToVIPChange(int resultCode, int vipLevel,int getThreeQuestionNumber, long vipEndTime,
			UserVIPInfo info) {
		
		dismissIndeterminateProgressDialog();
		// Success needs both a zero result code and a non-null info. The day count below uses
		// integer division, so 1727999 seconds gives 19 days.
		if(resultCode == 0 && info != null){
			Intent intent = new Intent(getActivity(), VIPSuccessActivity.class);
			// seconds to days
			intent.putExtra("health_vip_end_date", vipEndTime/86400L);
			intent.putExtra("health_vip_get_adv_question_number", info.getGetAdvQuestionNumber());
			intent.putExtra("health_vip_get_three_question_number", getThreeQuestionNumber);
			startActivity(intent);
			
			Intent broadIntent = new Intent("com.health.action.reload.vip.info");
			HealthPreferences.setBooleanValue("me_ui_show_new_tip_" + PesLoginManager.getInstance().getUid(), true);
			HealthPreferences.setBooleanValue("account_info_show_new_tip_" + PesLoginManager.getInstance().getUid(), true);
			sendBroadcast(broadIntent);
			
			finish();
		} else{
			Toast.makeText(HealthCardUI.this, getResources().getString(R.string.set_health_card_invalid), Toast.LENGTH_LONG).show();
		}
	}
	
	// 格式控制
	private boolean formatPending = false;
	// 上次输入框的数字个数
	private int lastLength = 0;
	// 储存上次输入框的字符
	private String lastString = "";
	// 光标位置
	private int selectionIndex = 0;
	// 新建的字符对象
	private StringBuilder sb = null;

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable arg) {
		// setText below calls this method again; formatPending makes that nested call only record
		// the digit count and return, so formatting does not loop.
		if (formatPending) {
			lastLength = cardNumberInput.getText().toString().replaceAll(" ", "").length();
			formatPending = false;
			return;
		}

		int lengthTmp = 0;
		sb = new StringBuilder();
		selectionIndex = cardNumberInput.getSelectionEnd();
		// Work is done on the digits without spaces; a digit count that did not drop below
		// lastLength is treated as typing.
		String result = cardNumberInput.getText().toString().replaceAll(" ", "");
		sb.append(result);
		lengthTmp = sb.length();
		if (lengthTmp >= lastLength) {            // 添加字符
			lastString = cardNumberInput.getText().toString();
			lastLength = lengthTmp;
			// k counts the spaces already inserted, so a space goes after the 4th, 8th, 12th and
			// 16th digits but never at the end; for example, 123456789 becomes 1234 5678 9.
			for (int i=0, k=0; i<(lengthTmp-1); i++) {
				if (i==3||i==7||i==11||i==15) {
					sb.insert(i+(++k), " ");
					formatPending = true;
				}
			}

			if (formatPending) {
				cardNumberInput.setText(sb.toString());
				// A cursor that lands just after an inserted space skips past it; for example,
				// typing a fifth digit with the cursor at 5 gives 1234 5 with the cursor at 6.
				if (sb.charAt(selectionIndex-1)==' ') {
					cardNumberInput.setSelection(selectionIndex+1);
				} else {
					cardNumberInput.setSelection(selectionIndex);
				}
			}
		} else {                    // 删除字符
			lastString = cardNumberInput.getText().toString();
			lastLength = lengthTmp;
			// With exactly four digits left, the text is rewritten with no spaces, which drops a
			// trailing space; the cursor goes to 4.
			if (lengthTmp==4) {
				formatPending = true;
				selectionIndex = 4;
			} else {
				for (int i=0, k=0; i<(lengthTmp-1); i++) {
					if (i==3||i==7||i==11||i==15) {
						sb.insert(i+(++k), " ");
						formatPending = true;
					}
				}
			}

			if (formatPending) {
				cardNumberInput.setText(sb.toString());
				// If the character before the cursor in the unformatted text is a space, the
				// cursor steps back one.
				if (selectionIndex>0&&lastString.charAt(selectionIndex-1)==' ') {
					cardNumberInput.setSelection(selectionIndex-1);
				} else {
					cardNumberInput.setSelection(selectionIndex);
				}
			}
		}
	}
}
