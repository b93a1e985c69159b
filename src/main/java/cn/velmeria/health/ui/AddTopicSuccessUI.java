/*
 * Shows the result screen after a question to a doctor is posted, upgraded or marked unhelpful;
 * the enter-type extra picks the title, tip text and visible buttons. onCreate reads the extras,
 * builds the views, asks UserVIPManager for VIP info and registers a broadcast receiver that
 * onDestroy unregisters. VIP info arrives through OnQueryVIPInfoChange, which fills in the
 * remaining advanced-question count; until then the count shows 0. Tapping advanced ask either
 * shows a tip dialog, when no count is known or it is zero, or shows a progress dialog and sends
 * the request through DoctorManager.
 */
package cn.velmeria.health.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.dialog.AdvancedAskTipDialog;
import cn.velmeria.health.dialog.CustomProgressDialog;
import cn.velmeria.health.entity.UserVIPInfo;
import cn.velmeria.health.manager.UserVIPManager;
import cn.velmeria.health.manager.doctor.DoctorManager;

public class AddTopicSuccessUI extends BaseActivity implements View.OnClickListener, HActionBar.OnActionBarClickListerner, UserVIPManager.OnQueryVIPInfoCallback {
	/**
	 * Intent keys and enter types set by the launcher. A missing enter type falls back to
	 * ENTER_TYPE_ADD_TOPIC_SUCCESS, and missing ids fall back to 0.
	 */
	public static final String EXTRA_ENTER_TYPE = "cn.velmeria.health.ui.extra_enter_type";
	public static final int ENTER_TYPE_ADD_TOPIC_SUCCESS = 0;
	public static final int ENTER_TYPE_ADVANCE_TOPIC_SUCCESS = 1;
	public static final int ENTER_TYPE_ANSWER_NO_HELP = 2;
	public static final String EXTRA_DATA_DOCOTOR_ID = "cn.velmeria.health.ui.extra_data_docotor_id";
	public static final String EXTRA_DATA_TOPIC_DESC = "cn.velmeria.health.ui.extra_data_topic_desc";
	public static final String EXTRA_DATA_TOPIC_ID = "cn.velmeria.health.ui.extra_data_topic_id";
	private final String TAG = AddTopicSuccessUI.class.getSimpleName();
	private int doctorId;
	private String topicDesc;
	private int topicId;
	private int enterType;
	HActionBar actionBar;
	RelativeLayout advancedAskLayout;
	TextView tipTv;
	UserVIPInfo vipInfo;
	private TextView residueDegreeTv;
	private Button askAgainButton;
	private Button relatedTopicButton;
	private Button checkTopicButton;

	/**
	 * Format strings read once in readIntentExtras and filled with the advanced-question count,
	 * which is 0 at first and the VIP value later.
	 */
	private String residueDegreeFormat;
	String advancedAskTipFormat;

	private AdvancedAskTipDialog advancedAskTipDialog;
	private CustomProgressDialog uploadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_topic_success);
		readIntentExtras();
		initViews();
		bindListeners();
		// The VIP query starts before the receiver is registered; its answer goes to
		// OnQueryVIPInfoChange.
		UserVIPManager.getInstance().queryVIPInfo(this);
		registerReplyReceiver();
	}

	private void readIntentExtras() {
		doctorId = getIntent().getIntExtra(EXTRA_DATA_DOCOTOR_ID, 0);
		topicDesc = getIntent().getStringExtra(EXTRA_DATA_TOPIC_DESC);
		enterType = getIntent().getIntExtra(EXTRA_ENTER_TYPE, ENTER_TYPE_ADD_TOPIC_SUCCESS);
		topicId = getIntent().getIntExtra(EXTRA_DATA_TOPIC_ID, 0);

		residueDegreeFormat = getString(R.string.ask_doctor_use_residue_degree);
		advancedAskTipFormat = getString(R.string.ask_doctor_advanced_ask_success_tip);
	}

	private void initViews() {
		actionBar = (HActionBar) findViewById(R.id.activity_add_topic_success_actionbar);
		advancedAskLayout = (RelativeLayout) findViewById(R.id.activity_add_topic_success_use_advanced_askbtn);
		tipTv = (TextView) findViewById(R.id.activity_add_topic_success_tiptv);
		residueDegreeTv = (TextView) findViewById(R.id.activity_add_topic_success_residue_degreetv);

		residueDegreeTv.setText(String.format(residueDegreeFormat, 0));
		askAgainButton = (Button) findViewById(R.id.activity_add_topic_success_ask_againbtn);
		relatedTopicButton = (Button) findViewById(R.id.activity_add_topic_success_related_topicbtn);
		checkTopicButton = (Button) findViewById(R.id.activity_add_topic_success_check_topic);

		// Each enter type sets its own title and visibility. An unknown value leaves the layout's
		// defaults and sets no title.
		if (enterType == ENTER_TYPE_ADD_TOPIC_SUCCESS) {
			actionBar.setTitleText(R.string.ask_doctor_add_topic_success);
			advancedAskLayout.setVisibility(View.VISIBLE);
			askAgainButton.setVisibility(View.GONE);
			checkTopicButton.setVisibility(View.VISIBLE);
		} else if (enterType == ENTER_TYPE_ADVANCE_TOPIC_SUCCESS) {
			actionBar.setTitleText(R.string.ask_doctor_advanced_ask_success);
			tipTv.setText(String.format(advancedAskTipFormat, 0));
			advancedAskLayout.setVisibility(View.GONE);
			askAgainButton.setVisibility(View.GONE);
			checkTopicButton.setVisibility(View.VISIBLE);
		} else if (enterType == ENTER_TYPE_ANSWER_NO_HELP) {
			actionBar.setTitleText(R.string.ask_doctor_continue_ask);
			tipTv.setText(R.string.ask_doctor_is_answer_useless);
			askAgainButton.setVisibility(View.VISIBLE);
			advancedAskLayout.setVisibility(View.GONE);
			checkTopicButton.setVisibility(View.GONE);
		}
	}

	private void bindListeners() {
		advancedAskLayout.setOnClickListener(this);
		askAgainButton.setOnClickListener(this);
		relatedTopicButton.setOnClickListener(this);
		actionBar.setOnActionBarClickListerner(this);
		checkTopicButton.setOnClickListener(this);
	}

	/**
	 * Built with a reference to this activity and registered in onCreate.
	 */
	private BroadcastReceiver replyReceiver = new ReplyReceiver(this);

	/**
	 * Listens for two actions, a VIP info reload and a new doctor reply.
	 */
	private void registerReplyReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.health.action.reload.vip.info");
		intentFilter.addAction("com.health.action.action.new.doctor.reply");
		registerReceiver(replyReceiver, intentFilter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		unregisterReceiver(replyReceiver);
	}

	/**
	 * Starts at -1, so the check below blocks only a topic whose id equals this field's current
	 * value.
	 */
	int repliedTopicId = -1;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_add_topic_success_use_advanced_askbtn:
			// A topic that matches repliedTopicId gets a toast, and no request is sent.
			if (topicId == repliedTopicId) {
				showToast(getString(R.string.ask_doctor_topic_is_replyed));
				break;
			}
			// With no VIP info yet, or zero advanced questions left, only the tip dialog appears
			// and no request is sent.
			if (vipInfo == null || vipInfo.getAdvQuestionNumber() == 0) {
				showAdvancedAskTip();
				return;
			}
			sendAdvanceQuestion();
			break;

		case R.id.activity_add_topic_success_ask_againbtn:
			openAskDoctor();
			break;

		case R.id.activity_add_topic_success_check_topic:
			openUserQuestions();
			break;
		case R.id.activity_add_topic_success_related_topicbtn:
			openRelatedTopics();
			break;
		default:
			break;
		}
	}

	private void sendAdvanceQuestion() {
		// The progress dialog is shown before the request starts, and AdvanceQuestionCallback is
		// given this activity.
		showUploadingDialog();
		DoctorManager.getInstance().advanceQuestion(topicId, new AdvanceQuestionCallback(this));
	}

	/**
	 * Opens a new question to the same doctor and closes this screen, so back does not return
	 * here.
	 */
	private void openAskDoctor() {
		Intent intent = new Intent(this, AskDoctorUI.class);
		intent.putExtra("cn.velmeria.health.ui.extra_data_doctor_id", doctorId);
		startActivity(intent);
		finish();
	}

	/**
	 * topicDesc is sent under both hot-word keys with enter type 0, and then this screen closes.
	 */
	private void openRelatedTopics() {
		Intent intent = new Intent(this, RelatedTopicListUI.class);
		intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_app_name", topicDesc);
		intent.putExtra("cn.velmeria.health.ui.extras_key_hot_word_net_name", topicDesc);
		intent.putExtra("cn.velmeria.health.ui.extra_key_enter_type", 0);
		startActivity(intent);
		finish();
	}

	/**
	 * Unlike the two methods above, this leaves the screen open, so back returns to it.
	 */
	private void openUserQuestions() {
		Intent intent = new Intent(this, UserQuestionListUI.class);
		startActivity(intent);
	}

	private void showAdvancedAskTip() {
		// Created on first use and reused afterwards.
		if (advancedAskTipDialog == null) {
			advancedAskTipDialog = new AdvancedAskTipDialog(this);
		}
		advancedAskTipDialog.show();
	}

	public void showUploadingDialog() {
		if (uploadingDialog == null) {
			uploadingDialog = CustomProgressDialog.createDialog(this);
			// Shown with an empty message, unlike the profile wizard's dialog.
			uploadingDialog.setMessage("");
		}
		uploadingDialog.show();
	}

	public void dismissUploadingDialog() {
		// Does nothing if the activity is destroyed, the dialog was never created or it is already
		// hidden.
		if (!isActivityDestroyed() && uploadingDialog != null && uploadingDialog.isShowing()) {
			uploadingDialog.cancel();
		}
	}

	@Override
	public boolean onActionBarClickListener(int id) {
		// Every action bar function closes the screen, whatever the id.
		finish();
		return false;
	}

	@Override
	public void OnQueryVIPInfoChange(UserVIPInfo info) {
		// A null info is ignored, which keeps the previous vipInfo and text. The count goes only
		// into the view that the current enter type uses.
		if (info != null) {
			vipInfo = info;
			if (enterType == ENTER_TYPE_ADD_TOPIC_SUCCESS) {
				residueDegreeTv.setText(String.format(residueDegreeFormat, vipInfo.getAdvQuestionNumber()));
			} else if (enterType == ENTER_TYPE_ADVANCE_TOPIC_SUCCESS) {
				tipTv.setText(String.format(advancedAskTipFormat, vipInfo.getAdvQuestionNumber()));
			}
		}
	}
}
