/*
 * Confirms a completed VIP purchase by showing its end date and two question allowances read from
 * intent extras, then sends the user to the tab host. initViews reads the extras stored under the
 * three public key constants, each defaulting to 0 when absent, and formats them into three text
 * views. Both the action bar's right text and the experience button call goToTabHost, which opens
 * TabHostAct with the argument 2 and closes this screen.
 */
package cn.velmeria.health.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.ui.tab.TabHostAct;

public class VIPSuccessActivity extends BaseActivity implements View.OnClickListener, HActionBar.OnActionBarClickListerner {
	/**
	 * These are the extra keys a caller sets: the end date as a long and the two counts as ints.
	 */
	public final static String HEALTH_VIP_END_DATE = "health_vip_end_date";
	public final static String HEALTH_VIP_GET_ADV_QUESTION_NUMBER = "health_vip_get_adv_question_number";
	public final static String HEALTH_VIP_GET_THREE_QUESTION_NUMBER = "health_vip_get_three_question_number";
	private HActionBar actionBar;
	private Button experienceButton;
	private TextView dateTipView, highAskTimeView, threeAskTimeView;
	private long endDate;
	// 高级问答次数
	private int advQuestionCount;
	// 三次问答次数
	private int threeQuestionCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vip_success_ui);
		initViews();
		bindListeners();
	}

	private void initViews() {
		// 获取数据
		endDate = getIntent().getLongExtra(HEALTH_VIP_END_DATE, 0L);
		advQuestionCount = getIntent().getIntExtra(HEALTH_VIP_GET_ADV_QUESTION_NUMBER, 0);
		threeQuestionCount = getIntent().getIntExtra(HEALTH_VIP_GET_THREE_QUESTION_NUMBER, 0);
		dateTipView = (TextView) findViewById(R.id.set_you_get_vip_date_tips);
		actionBar = (HActionBar) findViewById(R.id.vip_success_actionbar);
		highAskTimeView = (TextView) findViewById(R.id.activity_vip_susscess_high_ask_time);
		experienceButton = (Button) findViewById(R.id.vip_success_to_experience_btn);
		highAskTimeView = (TextView) findViewById(R.id.activity_vip_susscess_high_ask_time);
		threeAskTimeView = (TextView) findViewById(R.id.activity_vip_susscess_three_ask_time);
		// The long endDate is passed unchanged as a format argument, so the resource's placeholder
		// decides how it appears.
		dateTipView.setText(String.format(getString(R.string.set_you_get_three_vip), endDate));
		threeAskTimeView.setText(String.format(getString(R.string.set_three_after_ask_privilege), threeQuestionCount));
		highAskTimeView.setText(String.format(getString(R.string.set_three_high_ask_use_coupons), advQuestionCount));
	}

	private void bindListeners() {
		actionBar.setOnActionBarClickListerner(this);
		experienceButton.setOnClickListener(this);
	}

	/**
	 * Only FUNCTION_RIGHT_TEXT is handled, and false is returned for every id.
	 */
	@Override
	public boolean onActionBarClickListener(int viewId) {
		switch (viewId) {
		case HActionBar.FUNCTION_RIGHT_TEXT:
			goToTabHost();
			break;
		default:
			break;
		}
		return false;
	}

	private void goToTabHost() {
		TabHostAct.startActivity(getContext(), 2);
		// finish removes this screen from the back stack, so pressing back in the tab host does
		// not return to the confirmation.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.vip_success_to_experience_btn:
			goToTabHost();
			break;
		default:
			break;
		}
	}

}
