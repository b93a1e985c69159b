/*
 * Runs a four-step profile wizard: the user picks a gender, then sets height, weight and age on
 * rulers, and the last Next saves the profile. The current step lives in currentStep. Click
 * handlers and the action bar's back function call goToStep, which swaps the visible layouts and
 * moves currentStep one step forward or back. onRulerValueChange writes each ruler value into the
 * field for whatever step is current. Height and weight are held as digit strings, and age is held
 * only as a yyyyMMdd birthday integer; the final Next shows the upload dialog before saveUserInfo
 * runs.
 */
package cn.velmeria.health.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.RulerView;
import cn.velmeria.health.dialog.CustomProgressDialog;
import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.manager.account.UserPropertyManger;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class AccountInputInfoUI extends BaseActivity implements View.OnClickListener, HActionBar.OnActionBarClickListerner, RulerView.OnRulerValueChangeListener {
	/**
	 * Intent extra keys read in initViews. The gender extra is an int that is narrowed to a byte,
	 * and its default of -1 means no gender is chosen.
	 */
	public static final String TAG_USER_GENDER = "tag_user_gender";
	public static final String TAG_USER_NAME = "tag_user_name";

	private final String TAG = AccountInputInfoUI.class.getSimpleName();
	HActionBar actionBar;
	private TextView manTv;
	private TextView womanTv;
	private TextView heightValueTv;
	private TextView weightValueTv;
	private TextView ageTv;

	private ImageView genderBodyHeightIv;
	private ImageView genderBodyWeightIv;
	private ImageView genderBodyAgeIv;

	private RulerView heightRuler;
	private RulerView weightRuler;
	private RulerView ageRuler;

	private LinearLayout genderLayout;
	private RelativeLayout otherLayout;
	private RelativeLayout heightLayout;
	private RelativeLayout weightLayout;
	private RelativeLayout ageLayout;
	private Button preButton;
	private Button nextButton;

	/**
	 * Holds one of the STEP_ constants. It is set in initViews, showHeightStep and goToStep, and
	 * the click and ruler callbacks read it to decide what an input means.
	 */
	private int currentStep;
	private final int STEP_GENDER = 0;
	private final int STEP_HEIGHT = 1;
	private final int STEP_WEIGHT = 2;
	private final int STEP_AGE = 3;
	/**
	 * 0 after the man choice and 1 after the woman choice; otherwise -1 or the launching intent's
	 * value.
	 */
	private byte gender = -1;
	/**
	 * Birthday as a yyyyMMdd integer built by calculateBirthday, not an age.
	 */
	private int birthday;
	String userName;
	/**
	 * Kept as digit strings that mirror the text views; uploadHeightResult and uploadWeightResult
	 * parse them back to numbers.
	 */
	private String heightValue;
	private String weightValue;

	private CustomProgressDialog uploadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_input_info);
		initViews();

		bindListeners();
	}

	private void initViews() {
		actionBar = (HActionBar) findViewById(R.id.account_input_info_actionbar);
		manTv = (TextView) findViewById(R.id.activity_account_input_info_man_tv);
		womanTv = (TextView) findViewById(R.id.activity_account_input_info_woman_tv);
		heightValueTv = (TextView) findViewById(R.id.activity_account_input_info_height_value_tv);
		heightRuler = (RulerView) findViewById(R.id.activity_account_input_info_height_ruler_rv);
		genderBodyHeightIv = (ImageView) findViewById(R.id.activity_account_input_info_gender_body_iv);
		weightValueTv = (TextView) findViewById(R.id.activity_account_input_info_weight_value_tv);
		weightRuler = (RulerView) findViewById(R.id.activity_account_input_info_weight_ruler_rv);
		genderBodyWeightIv = (ImageView) findViewById(R.id.activity_account_input_info_gender_body_weight_iv);
		ageTv = (TextView) findViewById(R.id.activity_account_input_info_age_tv);
		ageRuler = (RulerView) findViewById(R.id.activity_account_input_info_age_ruler_rv);
		genderBodyAgeIv = (ImageView) findViewById(R.id.activity_account_input_info_gender_body_age_iv);

		genderLayout = (LinearLayout) findViewById(R.id.activity_account_input_info_gender_ll);
		otherLayout = (RelativeLayout) findViewById(R.id.activity_account_input_info_other_rl);
		heightLayout = (RelativeLayout) findViewById(R.id.activity_account_input_info_height_rl);
		weightLayout = (RelativeLayout) findViewById(R.id.activity_account_input_info_weight_rl);
		ageLayout = (RelativeLayout) findViewById(R.id.activity_account_input_info_age_rl);

		preButton = (Button) findViewById(R.id.activity_account_input_info_pre_btn);
		nextButton = (Button) findViewById(R.id.activity_account_input_info_next_btn);

		// The gender step comes first, so the back function stays hidden until showHeightStep adds
		// it.
		actionBar.removeFunction(HActionBar.FUNCTION_BACK);
		currentStep = STEP_GENDER;

		// The start values go to both the labels and the fields below, so the saved profile
		// matches what is shown even if no ruler is moved.
		heightValueTv.setText("165");
		weightValueTv.setText("50");
		ageTv.setText("25");

		heightValue = "165";
		weightValue = "50";
		// The default age of 25 is stored at once as a birthday, since age itself is not kept.
		birthday = calculateBirthday(25);
		userName = getIntent().getStringExtra(TAG_USER_NAME);
		if (TextUtils.isEmpty(userName)) {
			userName = getString(R.string.input_info_default_nickname);
		}

		// Without the extra, gender stays -1; an int outside byte range is truncated by the cast.
		gender = (byte) getIntent().getIntExtra(TAG_USER_GENDER, -1);
	}

	private void bindListeners() {
		actionBar.setOnActionBarClickListerner(this);
		manTv.setOnClickListener(this);
		womanTv.setOnClickListener(this);
		heightRuler.setOnRulerValueChangeListener(this);
		weightRuler.setOnRulerValueChangeListener(this);
		ageRuler.setOnRulerValueChangeListener(this);
		preButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);
	}

	/**
	 * Reached only from the gender buttons, not from Next. goToStep does nothing for STEP_GENDER,
	 * so the wizard cannot move on until a gender is picked.
	 */
	private void showHeightStep() {
		actionBar.addFunction(HActionBar.FUNCTION_BACK);
		genderLayout.setVisibility(View.GONE);
		otherLayout.setVisibility(View.VISIBLE);
		heightLayout.setVisibility(View.VISIBLE);
		currentStep = STEP_HEIGHT;
	}

	/**
	 * Moves one step from step_from, forward when isNext is true and back otherwise, by hiding the
	 * old step's layout and showing the neighbour's. Going back from height restores the gender
	 * layout, hides otherLayout and removes the back function again. Reaching age relabels Next,
	 * and leaving age backwards restores that label. Next on the age step is the only path that
	 * saves.
	 */
	private void goToStep(int step_from, boolean isNext) {
		switch (step_from) {
		case STEP_GENDER:
			break;
		case STEP_HEIGHT:
			if (!isNext) {
				genderLayout.setVisibility(View.VISIBLE);
				otherLayout.setVisibility(View.GONE);
				heightLayout.setVisibility(View.GONE);
				currentStep = STEP_GENDER;
				actionBar.removeFunction(HActionBar.FUNCTION_BACK);
			} else {
				heightLayout.setVisibility(View.GONE);
				weightLayout.setVisibility(View.VISIBLE);
				currentStep = STEP_WEIGHT;
			}
			break;
		case STEP_WEIGHT:
			if (!isNext) {
				heightLayout.setVisibility(View.VISIBLE);
				weightLayout.setVisibility(View.GONE);
				currentStep = STEP_HEIGHT;
			} else {
				weightLayout.setVisibility(View.GONE);
				ageLayout.setVisibility(View.VISIBLE);
				currentStep = STEP_AGE;
				nextButton.setText(getString(R.string.input_info_start_physical));
			}
			break;
		case STEP_AGE:
			if (!isNext) {
				weightLayout.setVisibility(View.VISIBLE);
				ageLayout.setVisibility(View.GONE);
				currentStep = STEP_WEIGHT;
				nextButton.setText(getString(R.string.measure_next_step));
			} else {
				// uploadStarted is never reset, so repeated taps on the final Next start only one
				// save.
				if (!uploadStarted) {
					uploadStarted = true;
					showUploadingDialog();
					saveUserInfo();
				}
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Back is consumed, so it cannot leave the wizard; other keys get their default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * All three step layouts show the same body image, so it is set on each at once.
	 */
	private void setGenderBodyImage(int resId) {
		genderBodyHeightIv.setBackgroundResource(resId);
		genderBodyWeightIv.setBackgroundResource(resId);
		genderBodyAgeIv.setBackgroundResource(resId);
	}

	/**
	 * The map holds the nickname, the yyyyMMdd birthday and the gender byte, and gender is also
	 * passed as a separate argument. The result goes to a UserPropertySaveCallback that holds this
	 * activity.
	 */
	private void saveUserInfo() {
		Map<String, Object> userPropertyMap = new HashMap<String, Object>();
		userPropertyMap.put("name", userName);
		userPropertyMap.put("birthday", birthday);
		userPropertyMap.put("gender", gender);
		UserPropertyManger.getInstance().saveUserProperty(this, userPropertyMap, null, gender, new UserPropertySaveCallback(this));
	}

	boolean uploadStarted = false;

	/**
	 * 上传身高
	 */
	final void uploadHeightResult() {
		// Integer.valueOf throws NumberFormatException on a non-numeric string. Here heightValue
		// only holds the default or an int written by the ruler callback. The current time is
		// passed as the measure time.
		MesureDataSaveManager.getInstance().uploadHeightMeasureResult(Integer.valueOf(heightValue), 0,
				System.currentTimeMillis(), new HeightUploadCallback(this));
	}

	/**
	 * 上传体重
	 */
	final void uploadWeightResult() {
		// The ruler writes whole numbers, so a value such as "50" parses to 50.0.
		MesureDataSaveManager.getInstance().uploadWeightMeasureResult(Float.valueOf(weightValue), 0, System.currentTimeMillis(),
				new WeightUploadCallback(this));
	}

	public void showUploadingDialog() {
		// Created once and reused; later calls only show it again.
		if (uploadingDialog == null) {
			uploadingDialog = CustomProgressDialog.createDialog(this);
			uploadingDialog.setMessage(getResources().getString(R.string.set_userpropeties_uploading));
		}
		uploadingDialog.show();
	}

	public void dismissUploadingDialog() {
		// Does nothing if the activity is destroyed, the dialog was never created or it is already
		// hidden, so calling it more than once is harmless.
		if (!isActivityDestroyed() && uploadingDialog != null && uploadingDialog.isShowing()) {
			uploadingDialog.cancel();
		}
	}

	/**
	 * 年龄转生日
	 */
	private int calculateBirthday(int age) {
		// Subtracts age from the current year, keeps today's month and day, and packs them as
		// yyyyMMdd. With age 25 on month 3, day 7, the result is the current year minus 25
		// followed by 0307. Calendar months are zero-based, hence the +1.
		Calendar cal = Calendar.getInstance();
		int intYear = cal.get(Calendar.YEAR);
		int intMonth = cal.get(Calendar.MONTH) + 1;
		int intDay = cal.get(Calendar.DAY_OF_MONTH);
		return Integer.parseInt(String.format("%04d%02d%02d", intYear - age, intMonth, intDay));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_account_input_info_man_tv:
			setGenderBodyImage(R.drawable.ic_account_info_male_body);
			showHeightStep();
			gender = 0;
			break;
		case R.id.activity_account_input_info_woman_tv:
			setGenderBodyImage(R.drawable.ic_account_info_female_body);
			showHeightStep();
			gender = 1;
			break;

		// Previous and Next both pass the current step to goToStep; only the direction differs.
		case R.id.activity_account_input_info_pre_btn:
			goToStep(currentStep, false);
			break;
		case R.id.activity_account_input_info_next_btn:
			goToStep(currentStep, true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRulerValueChange(int value) {
		// A ruler reports no step of its own, so the value is routed by currentStep. A value
		// during the gender step is dropped.
		switch (currentStep) {
		case STEP_GENDER:

			break;
		case STEP_HEIGHT:
			heightValueTv.setText(value + "");
			heightValue = value + "";
			break;
		case STEP_WEIGHT:
			weightValueTv.setText(value + "");
			weightValue = value + "";
			break;
		case STEP_AGE:
			ageTv.setText(value + "");
			// The age is only displayed; the stored value is the birthday derived from it.
			birthday = calculateBirthday(value);
			break;

		default:
			break;
		}
	}

	@Override
	public boolean onActionBarClickListener(int id) {
		switch (id) {
		case HActionBar.FUNCTION_BACK:
			goToStep(currentStep, false);
			break;

		default:
			break;
		}
		// Returns false for every id after handling back.
		return false;
	}

}
