/*
 * Tells the user that a doctor replied to their topic, with the doctor's name from the intent
 * placed before the message. The check-now button opens UserQuestionListUI. After either button is
 * clicked, this screen closes.
 */
package cn.velmeria.health.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeria.health.R;

public class DoctorReplyTipUI extends Activity implements View.OnClickListener {

	private TextView tipTextView;

	private Button immediateButton;

	private Button laterButton;

	private String doctorName;

	public static final String EXTRA_KEY_DOCTOR_NAME = "cn.velmeria.health.ui.extra_key_doctor_name";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doctor_reply_tip);

		readIntentExtras();
		initViews();
		bindListeners();
	}

	private void readIntentExtras() {
		doctorName = getIntent().getStringExtra(EXTRA_KEY_DOCTOR_NAME);
	}

	private void initViews() {
		tipTextView = (TextView) findViewById(R.id.activity_doctor_reply_tip_contenttv);
		immediateButton = (Button) findViewById(R.id.activity_doctor_reply_tip_check_immediatelybtn);
		laterButton = (Button) findViewById(R.id.activity_doctor_reply_tip_check_laterbtn);

		// A missing name becomes "" so the text never starts with "null".
		doctorName = doctorName == null ? "" : doctorName;
		tipTextView.setText(doctorName + getString(R.string.ask_doctor_reply_your_topic));
	}

	private void bindListeners() {
		immediateButton.setOnClickListener(this);
		laterButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_doctor_reply_tip_check_immediatelybtn:
				// 跳转被回复界面
				Intent intent = new Intent(DoctorReplyTipUI.this, UserQuestionListUI.class);
				startActivity(intent);
				break;
		}
		// Runs after every click, so the later button just closes the screen.
		finish();
	}
}
