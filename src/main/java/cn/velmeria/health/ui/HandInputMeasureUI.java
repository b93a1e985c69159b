/*
 * An activity that lets the user type in one health measurement by hand, with the kind of
 * measurement chosen by an int extra in the launching intent. onCreate runs four steps in a fixed
 * order: it loads user state, finds the views, shows or hides inputs for the kind, and then binds
 * click, touch and resize handlers. When the user confirms, submitInput sends control to a method
 * for that kind. That method checks the typed text against fixed ranges. For blood pressure,
 * height and weight it also compares the value with the user's latest stored value and asks for
 * confirmation in a dialog when the two differ by more than 10%. Every accepted value ends in
 * openResultPage, which stamps the chosen measure time, starts MeasureResultUI and closes this
 * screen. The picker, dialog and resize listeners are built with this activity and sit in the same
 * package, so they can reach its fields that are not private.
 */
package cn.velmeria.health.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.IconButton;
import cn.velmeria.health.customView.ResizeLayout;
import cn.velmeria.health.customView.picker.DatePickerTime;
import cn.velmeria.health.customView.picker.DateTimePicker;
import cn.velmeria.health.dialog.HealthTimePickerDialog;
import cn.velmeria.health.dialog.UserStateDialog;
import cn.velmeria.health.entity.BGMeasureResult;
import cn.velmeria.health.entity.BPMeasureResult;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BraceletMeasureResult;
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.entity.HeightMeasureResult;
import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.entity.WeightMeasureResult;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.util.AppHelper;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.SetTextViewImg;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 手动输入数据的界面
 * 
 */
public class HandInputMeasureUI extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
	/**
	 * Fields not marked private, such as measureTimeValue, sleepHours, isMedication, userEatState
	 * and unusualDialog, can be reached by the listener classes in this package.
	 */
	private final String tag = HandInputMeasureUI.class.getSimpleName();
	/** 测量类型 */
	public static final String EXTRA_DATA_KEY_MEASURE_TYPE = "cn.velmeria.health.ui.extra_data_key_measure_type";
	/** 第一个输入框 */
	private EditText firstInput;
	/** 第二个输入框，只用于血压 */
	private EditText secondInput;
	/** 血糖、体重输入框 */
	EditText bloodSugarInput;
	/** 保存按钮 */
	private Button confirmButton;
	/** 测量时间文本 */
	TextView measureTimeText;
	/** 关闭按钮 */
	private Button closeButton;
	/** 标题 */
	private TextView titleTextIcon;
	/** 放弃按钮 */
	private Button giveUpButton;
	/** 确定按钮 */
	private Button confirmUnusualButton;
	/** 不正常的数据文本 */
	private TextView unusualTipsText;
	/** 不正常的数据值文本 */
	private TextView unusualValueText;
	/** 第二输入布局，只用于血压输入 */
	private RelativeLayout secondInputLayout;
	/** 第二个提示文本，只用于血压 */
	private TextView secondTipsText;
	/** 第二个不正常的数据值文本，只用于血压 */
	private TextView secondValueText;
	/** 进度条 */
	private ProgressBar confirmProgressBar;
	/** 开始睡眠时间文本 */
	TextView sleepStartText;
	/** 结束睡眠时间文本 */
	TextView sleepEndText;
	/** 选择服药状态、用户状态布局 */
	private LinearLayout medicationEatStateLayout;
	/** 服药状态按钮 */
	IconButton medicationButton;
	/** 用户状态分隔线 */
	private View userStateDivider;
	/** 用户状态 */
	IconButton eatStateButton;
	/** 是否服药 */
	boolean isMedication;
	/** 用户状态 */
	int userEatState = 1;
	/** 滚动控件 */
	ScrollView scrollView;
	/** 大布局 */
	ResizeLayout resizeLayout;
	/** 监听大布局的改变 */
	ResizeLayout.OnResizeLayoutSizeChangedListener sizeChangedListener = new HandInputResizeListener(this);
	/** 容器 */
	View container;
	/** 不正常对话框 */
	Dialog unusualDialog;
	/** 测量时间的日期选择器 */
	private DatePickerTime measureDateTime;
	/** 测量的时间值 */
	String measureTimeValue = "";
	/** 睡眠时长 */
	float sleepHours;
	/** 是/否选项 */
	private String[] yesNoOptions;
	/** 用户状态选项 */
	String[] eatStateOptions;
	int pendingValue;
	/** 测量类型 */
	int measureType;
	/** 用户ID */
	int userId;

	/**
	 * The four setup steps depend on each other in order, so they must not be reordered.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.handinput_measureui);

		// initData has to run before initViews, because initViews reads isMedication and
		// userEatState to label the medication and eating-state buttons.
		initData();
		initViews();
		// This step needs the views found in initViews and also userEatState, which it uses for
		// the blood-glucose hint.
		setupMeasureTypeViews();
		// bindListeners dereferences every view found in initViews, so it must come after it.
		bindListeners();
	}

	private void initData() {
		userId = PesLoginManager.getInstance().getUid();
		// A missing extra gives 0, which matches no case in setupMeasureTypeViews or submitInput,
		// so the screen shows its layout defaults and confirm does nothing.
		measureType = getIntent().getIntExtra(EXTRA_DATA_KEY_MEASURE_TYPE, 0);
		// Only kinds 1 and 5 load a medication flag. The preference key has the user id appended,
		// so accounts on one device keep separate answers. Every other kind leaves isMedication
		// false.
		if (measureType == 1) {
			isMedication = HealthPreferences.getBooleanValue("blood_pressure_is_medication_" + userId,
					false);
		} else if (measureType == 5) {
			isMedication = HealthPreferences.getBooleanValue("blood_glucose_is_medication_" + userId,
					false);
		}
		yesNoOptions = new String[] { getString(R.string.yes), getString(R.string.no) };
		eatStateOptions = getResources().getStringArray(R.array.user_eat_states);
		// Replaces the field's initial value of 1 with the stored eating state, which
		// isBloodGlucoseValid and the glucose hint both depend on.
		userEatState = HealthDataPauseUtil.getUserEatState();
	}

	private void initViews() {
		closeButton = (Button) findViewById(R.id.measureclassify_close_button);
		titleTextIcon = (TextView) findViewById(R.id.measureclassify_titletext_icon);
		measureTimeText = (TextView) findViewById(R.id.measure_time);
		firstInput = (EditText) findViewById(R.id.measure_first_input);
		secondInput = (EditText) findViewById(R.id.measure_second_input);
		bloodSugarInput = (EditText) findViewById(R.id.measure_bloodsugar_input);
		sleepStartText = (TextView) findViewById(R.id.sleep_time_start);
		sleepEndText = (TextView) findViewById(R.id.sleep_time_end);
		confirmButton = (Button) findViewById(R.id.measure_sure_inputdata);
		confirmProgressBar = (ProgressBar) findViewById(R.id.measure_sure_inputdata_pb);
		scrollView = (ScrollView) findViewById(R.id.handinput_ui_scrollview);
		resizeLayout = (ResizeLayout) findViewById(R.id.handinput_ui_all);
		container = findViewById(R.id.handinput_ui_container);
		medicationEatStateLayout = (LinearLayout) findViewById(R.id.measure_medication_eat_state_layout);
		medicationButton = (IconButton) findViewById(R.id.measure_ismedication_btn);
		userStateDivider = findViewById(R.id.measure_user_state_divider);
		eatStateButton = (IconButton) findViewById(R.id.measure_iseat_btn);

		// One Calendar snapshot feeds the label, the stored value and the picker default, so all
		// three show the same instant.
		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				getString(R.string.measure_manualmeasure_time_format), Locale.getDefault());
		measureTimeText.setText(getString(R.string.measure_manualmeasure_time) + simpleDateFormat.format(calendar.getTime()));
		// measureTimeValue keeps the formatted time without the label prefix; openResultPage
		// parses this string, not the label text.
		measureTimeValue = simpleDateFormat.format(calendar.getTime());
		// Calendar.MONTH is zero-based, so it is shifted by one. For example, March reads as 2 and
		// is passed as 3, which matches the 1-based months used in calls such as new
		// DatePickerTime(1900, 1, 1, 0, 0).
		measureDateTime = new DatePickerTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
		if (isMedication) {
			medicationButton.setText(getString(R.string.measure_medication));
		} else {
			medicationButton.setText(getString(R.string.measure_unmedication));
		}
		eatStateButton.setText(HealthDataPauseUtil.getUserEatStateDesc(userEatState));
	}
	
	/**
	 * Each case changes only the views that differ for its kind; any view a case leaves alone
	 * keeps the visibility set in the layout. Height, step count and heart rate read firstInput.
	 * Weight (case 3) and glucose (case 5) read bloodSugarInput, and blood pressure reads both
	 * firstInput and secondInput.
	 */
	private void setupMeasureTypeViews() {
		switch (measureType) {
			case 1:
				titleTextIcon.setText(R.string.measureclassify_bloodpressure_title);
				titleTextIcon.setCompoundDrawables(null,
						SetTextViewImg.setUploadImg(getActivity(), R.drawable.ic_measure_eject_input_bloodpressure), null,
						null);
				firstInput.setHint(R.string.measureclassify_bloodpressure_hint1);
				secondInput.setHint(R.string.measureclassify_bloodpressure_hint2);
				medicationEatStateLayout.setVisibility(View.VISIBLE);
				medicationButton.setVisibility(View.VISIBLE);
				break;
			case 2:
				titleTextIcon.setCompoundDrawables(null,
						SetTextViewImg.setUploadImg(getActivity(), R.drawable.ic_measure_eject_input_height), null,
						null);
				titleTextIcon.setText(R.string.measureclassify_height_title);
				bloodSugarInput.setVisibility(View.GONE);
				firstInput.setHint(R.string.measureclassify_input_height);
				secondInput.setVisibility(View.GONE);
				firstInput.setVisibility(View.VISIBLE);
				break;
			case 11:
				titleTextIcon.setCompoundDrawables(null,
						SetTextViewImg.setUploadImg(getActivity(), R.drawable.ic_measure_eject_input_stepcount), null,
						null);
				titleTextIcon.setText(R.string.measureclassify_stepcount_title);
				firstInput.setHint(R.string.measureclassify_input_stepcount);
				secondInput.setVisibility(View.GONE);
				break;
			case 3:
				titleTextIcon.setCompoundDrawables(null,
						SetTextViewImg.setUploadImg(getActivity(), R.drawable.ic_measure_eject_input_weight), null,
						null);
				titleTextIcon.setText(R.string.measureclassify_weight_title);
				bloodSugarInput.setHint(R.string.measureclassify_input_weight);
				bloodSugarInput.setVisibility(View.VISIBLE);
				secondInput.setVisibility(View.GONE);
				firstInput.setVisibility(View.GONE);
				break;
			case 4:
				titleTextIcon.setText(R.string.measureclassify_heartrate_title);
				titleTextIcon.setCompoundDrawables(null,
						SetTextViewImg.setUploadImg(getActivity(), R.drawable.ic_measure_eject_input_heartrate), null,
						null);
				firstInput.setHint(R.string.measureclassify_input_heart);
				secondInput.setVisibility(View.GONE);
				break;
			case 5:
				titleTextIcon.setText(R.string.measureclassify_bloodsugar_title);
				titleTextIcon.setCompoundDrawables(null,
						SetTextViewImg.setUploadImg(getActivity(), R.drawable.ic_measure_eject_input_bloodsugar), null,
						null);
				// The glucose hint is the description of the current eating state followed by a
				// fixed suffix, so it is built from userEatState as loaded in initData.
				bloodSugarInput.setHint(HealthDataPauseUtil.getUserEatStateDesc(userEatState)
						+ getString(R.string.measure_lood_glucose_hint_suffix));
				bloodSugarInput.setVisibility(View.VISIBLE);
				firstInput.setVisibility(View.GONE);
				secondInput.setVisibility(View.GONE);
				medicationEatStateLayout.setVisibility(View.VISIBLE);
				medicationButton.setVisibility(View.VISIBLE);
				userStateDivider.setVisibility(View.VISIBLE);
				eatStateButton.setVisibility(View.VISIBLE);
				break;
			case 12:
				titleTextIcon.setCompoundDrawables(null,
						SetTextViewImg.setUploadImg(getActivity(), R.drawable.ic_measure_eject_input_sleep), null,
						null);
				titleTextIcon.setText(R.string.measureclassify_sleep_title);
				firstInput.setVisibility(View.GONE);
				secondInput.setVisibility(View.GONE);
				sleepStartText.setVisibility(View.VISIBLE);
				sleepEndText.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}
	}
	
	private void bindListeners() {
		closeButton.setOnClickListener(this);
		measureTimeText.setOnClickListener(this);
		scrollView.setOnTouchListener(this);
		confirmButton.setOnClickListener(this);
		sleepStartText.setOnClickListener(this);
		sleepEndText.setOnClickListener(this);
		medicationButton.setOnClickListener(this);
		eatStateButton.setOnClickListener(this);
		// The resize listener was created in the field initializer with this activity, so it is
		// only attached here, once the layout has been found.
		resizeLayout.setOnResizeLayoutSizeChangedListener(sizeChangedListener);
	}

	/**
	 * Each id here belongs to a view that bindListeners registered with this activity.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.measureclassify_close_button:
				finish();
				break;
			case R.id.measure_time:// 测量时间
				showMeasureTimePicker();
				break;
			case R.id.sleep_time_start:// 开始睡眠时间
				showSleepStartPicker();
				break;
			case R.id.sleep_time_end:// 结束睡眠时间
				showSleepEndPicker();
				break;
			case R.id.measure_ismedication_btn:// 选择服药状态
				showMedicationDialog();
				break;
			case R.id.measure_iseat_btn:// 选择用户状态
				showEatStateDialog();
				break;
			case R.id.measure_sure_inputdata:
				// The soft keyboard is hidden before validation, because a valid entry leads
				// straight into openResultPage, which leaves the screen.
				AppHelper.hideSoftPad(getActivity());
				submitInput();
				break;
			default:
				break;
		}
	}

	private void showMeasureTimePicker() {
		final HealthTimePickerDialog timepickerdialog = new HealthTimePickerDialog(this);
		DateTimePicker datetimepicker = timepickerdialog.getDatePicker();
		// The current label text is handed over together with the cancel listener, captured before
		// any change the picker makes.
		timepickerdialog.setDatePickerCancleBtnClickListener(new MeasureTimeCancelListener(this),
				measureTimeText.getText().toString());
		timepickerdialog.setDatePickerSaveBtnClickListener(new MeasureTimeSaveListener(this));
		// The selectable range runs from 1900-01-01 00:00 to the current minute, so a measure time
		// in the future cannot be picked.
		datetimepicker.setStartDate(new DatePickerTime(1900, 1, 1, 0, 0));
		Calendar calendar = Calendar.getInstance();
		datetimepicker.setEndDate(new DatePickerTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
		// The picker opens on measureDateTime, which initViews set to the moment the screen was
		// created.
		datetimepicker.setCurrentDate(measureDateTime);
		datetimepicker.setOnDatePickerChangeListener(new MeasureTimeChangeListener(this));
		timepickerdialog.show();
	}

	private void showSleepStartPicker() {
		HealthTimePickerDialog timepickerdialog = new HealthTimePickerDialog(this);
		DateTimePicker datetimepicker = timepickerdialog.getDatePicker();
		timepickerdialog.setDatePickerCancleBtnClickListener(new SleepStartCancelListener(this),
				sleepStartText.getText().toString());
		timepickerdialog.setDatePickerSaveBtnClickListener(new SleepStartSaveListener(this));
		Calendar calendar = Calendar.getInstance();
		// Sleep start and end share the same window: from 2008-01-01 to the current minute.
		datetimepicker.setStartDate(new DatePickerTime(2008, 1, 1, 0, 0));
		datetimepicker.setEndDate(new DatePickerTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
		// The label still holds its placeholder string when no start has been chosen. In that case
		// the picker defaults to 22:00 on the previous day and writes that default into the label.
		if (getResources().getString(R.string.measureclassify_input_begin_sleeptime).equals(sleepStartText.getText())) {
			// 24 * 60 * 60 * 1000 = 86,400,000 ms, one day. This fits in an int (the limit is
			// about 2.147 billion), so the product does not overflow before it is subtracted from
			// the long.
			long newtime = System.currentTimeMillis() - 24 * 60 * 60 * 1000;
			Date date = new Date(newtime);
			calendar.setTime(date);
			datetimepicker.setCurrentDate(new DatePickerTime(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 22, 0));
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			String dateString = formatter.format(date);
			// The cancel listener already received the label text from before this default was
			// written.
			sleepStartText.setText(dateString + " 22:00:00");
		} else {
			// Parses a label of the form the branch above writes, "yyyy-MM-dd HH:mm:ss". Splitting
			// on the space and then on '-' and ':' gives year, month, day, hour and minute; the
			// seconds are dropped.
			String[] dateTime = sleepStartText.getText().toString().split(" ");
			String[] day = dateTime[0].split("-");
			String[] time = dateTime[1].split(":");
			datetimepicker.setCurrentDate(new DatePickerTime(Integer.valueOf(day[0]), Integer.valueOf(day[1]), Integer
					.valueOf(day[2]), Integer.valueOf(time[0]), Integer.valueOf(time[1])));
		}
		// Converts the millisecond gap between end and start into hours by dividing by 3,600,000.
		// For example, 22:00 to 07:00 the next day is 32,400,000 ms, which gives 9.0. The value is
		// recomputed here because the default start may have just been written.
		sleepHours = (float) ((DateUtils.formatedateToLong(sleepEndText.getText().toString()) - DateUtils
				.formatedateToLong(sleepStartText.getText().toString()))
				/ 60.0 / 60.0 / 1000.0);
		datetimepicker.setOnDatePickerChangeListener(new SleepStartChangeListener(this));
		timepickerdialog.show();
	}

	private void showSleepEndPicker() {
		HealthTimePickerDialog timepickerdialog = new HealthTimePickerDialog(this);

		DateTimePicker datetimepicker = timepickerdialog.getDatePicker();
		timepickerdialog.setDatePickerCancleBtnClickListener(new SleepEndCancelListener(this),
				sleepEndText.getText().toString());
		timepickerdialog.setDatePickerSaveBtnClickListener(new SleepEndSaveListener(this));
		Calendar calendar = Calendar.getInstance();

		datetimepicker.setStartDate(new DatePickerTime(2008, 1, 1, 0, 0));
		datetimepicker.setEndDate(new DatePickerTime(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1,
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE)));
		// 当前文本是否为获取着哪个结束时间(如果是就默认设置)
		if (getResources().getString(R.string.measureclassify_input_end_sleeptime).equals(sleepEndText.getText())) {
			datetimepicker.setCurrentDate(new DatePickerTime(calendar.get(Calendar.YEAR),
					calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH), 7, 0));
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			String dateString = formatter.format(date);
			sleepEndText.setText(dateString + " 07:00:00");
		} else {
			String[] dateTime = sleepEndText.getText().toString().split(" ");
			String[] day = dateTime[0].split("-");
			String[] time = dateTime[1].split(":");
			datetimepicker.setCurrentDate(new DatePickerTime(Integer.valueOf(day[0]), Integer.valueOf(day[1]), Integer
					.valueOf(day[2]), Integer.valueOf(time[0]), Integer.valueOf(time[1])));
		}
		sleepHours = (float) ((DateUtils.formatedateToLong(sleepEndText.getText().toString()) - DateUtils
				.formatedateToLong(sleepStartText.getText().toString()))
				/ 60.0 / 60.0 / 1000.0);
		datetimepicker.setOnDatePickerChangeListener(new SleepEndChangeListener(this));
		timepickerdialog.show();
	}
	
	private void showMedicationDialog() {
		// yesNoOptions lists "yes" before "no"; MedicationChoiceListener receives the user's pick
		// from these two entries.
		new UserStateDialog(this, getString(R.string.measure_is_medication), yesNoOptions, new MedicationChoiceListener(this))
			.show();
	}
	
	private void showEatStateDialog() {
		// eatStateOptions comes from the user_eat_states array loaded in initData.
		new UserStateDialog(this, getString(R.string.measure_choice_user_state), eatStateOptions, new EatStateChoiceListener(this))
			.show();
	}
	
	private void submitInput() {
		// The cases match those in setupMeasureTypeViews, so each submit method reads the inputs
		// that its kind made visible.
		switch (measureType) {
			case 11:
				submitStepCount();
				break;
			case 12:
				submitSleep();
				break;
			case 3:
				submitWeight();
				break;
			case 2:
				submitHeight();
				break;
			case 1:
				submitBloodPressure();
				break;
			case 4:
				submitHeartRate();
				break;
			case 5:
				submitBloodGlucose();
				break;
			default:
				break;
		}
	}
	
	private void submitBloodPressure() {
		String systolicText = firstInput.getText().toString().trim();
		String dyastoleText = secondInput.getText().toString().trim();
		if ("".equals(systolicText) || "".equals(dyastoleText)) {
			showToast(R.string.measureclassify_pleseinputdata);
			return;
		}
		// Both strings are known to be non-empty here, and Integer.valueOf parses them as whole
		// numbers.
		int systolic = Integer.valueOf(systolicText);
		int dyastole = Integer.valueOf(dyastoleText);
		// 收缩压, 60-280; 舒张压, 20-190; 且舒张压不得超过收缩压减10, 否则输入错误
		if (systolic < 60 || systolic > 280 || dyastole < 20 || dyastole > 190 || dyastole > systolic - 10) {
			showToast(R.string.measureclassify_inputtext_error);
			return;
		}
		BloodPressureInfo bloodPressureInfo = DBManager.getInstance().getHealthDBHelper().getDbBloodPressure()
				.getLatestBloodPressureInfo(userId);
		// Without an earlier reading, the value is saved directly. With one, a band of 10% on each
		// side applies. For example, a latest reading of 120/80 allows systolic 108–132 and
		// diastolic 72–88, so an entry of 135/80 opens the dialog.
		if (bloodPressureInfo != null) { // 有最近一次血压数据, 判断是否异常
			int latestSys = bloodPressureInfo.getSysValue();
			int latestDia = bloodPressureInfo.getDiaValue();
			if (systolic > latestSys + latestSys * 0.1 || systolic < latestSys - latestSys * 0.1
					|| dyastole > latestDia + latestDia * 0.1 || dyastole < latestDia - latestDia * 0.1) {
				// 数据异常弹出异常提示
				unusualDialog = new Dialog(this, R.style.dialog_fullscreen);
				unusualDialog.setContentView(R.layout.measure_resultdata_unusual_dialog_ui);
				giveUpButton = (Button) unusualDialog.findViewById(R.id.meassure_resultdata_unusual_gaveup_button);
				confirmUnusualButton = (Button) unusualDialog.findViewById(R.id.meassure_resultdata_unusual_isme_button);
				unusualTipsText = (TextView) unusualDialog.findViewById(R.id.meassure_result_unusual_inputdata_tips);
				unusualValueText = (TextView) unusualDialog
						.findViewById(R.id.meassure_result_unusual_inputdata_tips_value);

				secondInputLayout = (RelativeLayout) unusualDialog.findViewById(R.id.second_inputtext_layout);
				// Only blood pressure shows the second row, which carries the diastolic value.
				secondInputLayout.setVisibility(View.VISIBLE);
				secondTipsText = (TextView) unusualDialog
						.findViewById(R.id.meassure_result_unusual_inputdata_secondValuetips);
				secondValueText = (TextView) unusualDialog
						.findViewById(R.id.meassure_result_unusual_inputdata_tips_secondvalue);

				unusualTipsText.setText(getResources().getString(R.string.measureclassify_bloodpressure_hint1));
				secondTipsText.setText(getResources().getString(R.string.measureclassify_bloodpressure_hint2));
				secondValueText.setText("" + dyastole);
				unusualValueText.setText("" + systolic);

				// The confirm listener holds the validated pair, so it can save the values without
				// reading the inputs again.
				confirmUnusualButton.setOnClickListener(new UnusualBloodPressureConfirmListener(this, systolic,
						dyastole));
				giveUpButton.setOnClickListener(new UnusualBloodPressureGiveUpListener(this));
				unusualDialog.show();
			} else { // 没有异常直接保存
				saveBloodPressure(systolic, dyastole);
			}
		} else {
			saveBloodPressure(systolic, dyastole);
		}
	}

	/**
	 * 保存血压数据
	 * 
	 * @param systolic
	 *            收缩压
	 * @param dyastole
	 *            舒张压
	 */
	final void saveBloodPressure(int systolic, int dyastole) {
		BPMeasureResult measureResult = new BPMeasureResult();
		// Record type 1 matches this kind. Heart rate is set to 0 because this screen takes no
		// pulse along with the pressure.
		measureResult.setRecoderType(1);
		measureResult.setSystolicPressure(systolic);
		measureResult.setDiastolicPressure(dyastole);
		measureResult.setHeartRate(0);
		// The flag is stored as 1 for medicated and 0 for not.
		measureResult.setMedicationState(isMedication ? 1 : 0);
		openResultPage(measureResult);
	}
	
	private void submitHeartRate() {
		String heartRateText = firstInput.getText().toString().trim();
		if ("".equals(heartRateText)) {
			showToast(R.string.measureclassify_pleseinputdata);
			return;
		}
		int heartRate = Integer.valueOf(heartRateText);
		// The accepted range is 19 to 290 inclusive. For example, 18 is rejected and 290 is
		// accepted.
		if (heartRate < 19 || heartRate > 290) {
			showToast(R.string.measureclassify_inputtext_error);
			return;
		}
		// Heart rate reuses the blood-pressure entity with record type 4 and both pressures set to
		// zero.
		BPMeasureResult measureResult = new BPMeasureResult();
		measureResult.setRecoderType(4);
		measureResult.setSystolicPressure(0);
		measureResult.setDiastolicPressure(0);
		measureResult.setHeartRate(heartRate);
		openResultPage(measureResult);
	}
	
	private void submitBloodGlucose() {
		String bgText = bloodSugarInput.getText().toString().trim();
		if ("".equals(bgText)) {
			showToast(R.string.measureclassify_pleseinputdata);
			return;
		}
		DecimalFormat decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));// 构造方法的字符格式这里如果小数不足1位,会以0补足.
		// DecimalFormatSymbols with Locale.US gives '.' as the decimal separator, so Float.valueOf
		// can parse the formatted string whatever the device locale. For example, 5.66 becomes
		// "5.7" and then 5.7f.
		float bgf = Float.valueOf(bgText);
		String bg = decimalFormat.format(bgf);
		// The range is checked on the unrounded value bgf. For example, 40.04 passes and is stored
		// as 40.0.
		if (!isBloodGlucoseValid(bgf)) {
			showToast(R.string.measureclassify_inputtext_error);
			return;
		}
		BGMeasureResult bgMeasureResult = new BGMeasureResult();
		bgMeasureResult.setRecoderType(5);
		bgMeasureResult.setBloodGlucose(Float.valueOf(bg));
		bgMeasureResult.setMedicationState(isMedication ? 1 : 0);
		// The eating state is saved with the reading, and it also chose the range that
		// isBloodGlucoseValid applied.
		bgMeasureResult.setUserState(userEatState);
		openResultPage(bgMeasureResult);
	}
	
	/**
	 * Both bounds are inclusive. For example, 2.5 is accepted in state 1 but rejected in state 2,
	 * where the minimum is 3.
	 */
	private boolean isBloodGlucoseValid(float bloodGlucose) {
		// 用户状态 1、3、4、6、8、10 的取值范围为 1-40, 其余为 3-50
		if (userEatState == 1
				|| userEatState == 3
				|| userEatState == 4
				|| userEatState == 6
				|| userEatState == 8
				|| userEatState == 10) {
			return bloodGlucose >= 1 && bloodGlucose <= 40;
		} else {
			return bloodGlucose >= 3 && bloodGlucose <= 50;
		}
	}
	
	private void submitStepCount() {
		String stepCountText = firstInput.getText().toString().trim();
		if ("".equals(stepCountText)) {
			showToast(R.string.measureclassify_pleseinputdata);
			return;
		}
		// Text of six or more characters, such as "123456", is rejected before parsing, which also
		// keeps Integer.valueOf away from strings too long for an int.
		if (stepCountText.length() >= 6) {
			showToast(R.string.measureclassify_inputtext_error);
			return;
		}
		int stepCount = Integer.valueOf(stepCountText);
		// "00000" passes the length check but parses to 0 and is rejected here, so the accepted
		// range is 1 to 99999.
		if (stepCount <= 0 || stepCount > 99999) {
			showToast(R.string.measureclassify_inputtext_error);
			return;
		}
		BraceletMeasureResult measureResult = new BraceletMeasureResult();
		measureResult.setRecoderType(11);
		measureResult.setStepCount(stepCount);
		openResultPage(measureResult);
	}
	
	private void submitSleep() {
		DecimalFormat decimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));// 构造方法的字符格式这里如果小数不足1位,会以0补足.
		// sleepHours is 0 if neither sleep picker was ever opened, so that case falls into the <=
		// 0 rejection below. Rounding to one decimal turns, for example, 8.96 into 9.0.
		String sleepHoursString = decimalFormat.format(sleepHours);
		sleepHours = Float.valueOf(sleepHoursString);
		if (sleepHours <= 0) {
			showToast(R.string.measureclassify_inputtext_error);
			return;
		}
		// The upper bound is exclusive: 24.0 hours is rejected.
		if (sleepHours >= 24) {
			showToast(R.string.measureclassify_inputtext_error);
			return;
		}
		BraceletMeasureResult measureResult = new BraceletMeasureResult();
		measureResult.setRecoderType(12);
		measureResult.setSleepStartDt(sleepStartText.getText().toString().trim());
		measureResult.setSleepEndDt(sleepEndText.getText().toString().trim());
		measureResult.setSleepTime(sleepHours);
		// Deep sleep is set to a fixed quarter of the total. For example, 9.0 hours gives 2.25.
		measureResult.setDeepSleepTime(sleepHours * 0.25f);
		openResultPage(measureResult);
	}
	
	private void submitHeight() {
		String heightStr = firstInput.getText().toString().trim();
		if ("".equals(heightStr)){
			showToast(R.string.measureclassify_pleseinputdata);
			return;
		}
		// The text was checked as non-empty above and is parsed as a whole number of the unit used
		// by the height hint.
		int height = Integer.valueOf(firstInput.getText().toString());
		// The accepted range is 30 to 300 inclusive.
		if (height < 30 || height > 300) {
			showToast(R.string.measureclassify_inputtext_error);
			return;
		} 
		HeightInfo heightInfo = DBManager.getInstance().getHealthDBHelper().getDbHeight().getLastHeightInfo(userId);
		if (heightInfo != null) {
			int lastHeight = heightInfo.getHeight();
			// This uses the same 10% band as blood pressure. For example, a last height of 170
			// allows 153 to 187, so an entry of 190 opens the dialog.
			if (height > lastHeight + lastHeight * 0.1|| height < lastHeight - lastHeight * 0.1) {
				//数据异常弹出异常提示
				unusualDialog = new Dialog(this, R.style.dialog_fullscreen);
				unusualDialog.setContentView(R.layout.measure_resultdata_unusual_dialog_ui);
				giveUpButton = (Button) unusualDialog.
						findViewById(R.id.meassure_resultdata_unusual_gaveup_button);
				confirmUnusualButton = (Button) unusualDialog
						.findViewById(R.id.meassure_resultdata_unusual_isme_button);
				unusualTipsText = (TextView) unusualDialog
						.findViewById(R.id.meassure_result_unusual_inputdata_tips);
				unusualValueText = (TextView) unusualDialog
						.findViewById(R.id.meassure_result_unusual_inputdata_tips_value);
				
				unusualTipsText.setText(getResources().getString(R.string.measureclassify_input_height));
				unusualValueText.setText(""+height);
				
				giveUpButton.setOnClickListener(new UnusualHeightGiveUpListener(this));
				// The confirm listener holds the checked height, so saving does not read the input
				// again.
				confirmUnusualButton.setOnClickListener(new UnusualHeightConfirmListener(this, height));
				unusualDialog.show();
			} else {//没有异常,直接保存
				saveHeight(height);
			}
		} else {
			saveHeight(height);
		}
	}
	
	void saveHeight(int height){
		HeightMeasureResult measureResult = new HeightMeasureResult();
		// Record type 2 matches the height case in submitInput.
		measureResult.setRecoderType(2);
		measureResult.setHeight(height);
		openResultPage(measureResult);
	}
	
	private void submitWeight() {
		String string = bloodSugarInput.getText().toString().trim();
		if ("".equals(string)) {
			showToast(R.string.measureclassify_pleseinputdata);
			return;
		}
		// The pattern "#.0" rounds to one decimal. For example, 65.46 becomes "65.5", which parses
		// back to 65.5f. Locale.US keeps '.' as the separator.
		DecimalFormat decimalFormat = new DecimalFormat("#.0", new DecimalFormatSymbols(Locale.US));// 构造方法的字符格式这里如果小数不足1位,会以0补足.
		float weight = Float.valueOf(decimalFormat.format(Float.valueOf(string)));
		// The range is checked after rounding, and both 1 and 500 are accepted.
		if (weight > 500 || weight < 1) {
			showToast(R.string.measureclassify_inputtext_error);
			return;
		}
		WeightInfo lastWeightInfo = DBManager.getInstance().getHealthDBHelper()
				.getDbWeight().getLastWeightInfo(userId);
		if (lastWeightInfo != null){
			float latestWeight = lastWeightInfo.getWeight();
			// For example, a last weight of 60.0 allows 54.0 to 66.0, so 67.0 opens the dialog.
			if (weight > latestWeight + latestWeight * 0.1|| weight < latestWeight - latestWeight * 0.1) {
				//数据异常,弹出提示
				unusualDialog = new Dialog(this, R.style.dialog_fullscreen);
				unusualDialog.setContentView(R.layout.measure_resultdata_unusual_dialog_ui);
				giveUpButton = (Button) unusualDialog.
						findViewById(R.id.meassure_resultdata_unusual_gaveup_button);
				confirmUnusualButton = (Button) unusualDialog
						.findViewById(R.id.meassure_resultdata_unusual_isme_button);
				unusualTipsText = (TextView) unusualDialog
						.findViewById(R.id.meassure_result_unusual_inputdata_tips);
				unusualValueText = (TextView) unusualDialog
						.findViewById(R.id.meassure_result_unusual_inputdata_tips_value);

				unusualTipsText.setText(getResources().getString(R.string.measureclassify_input_weight));
				unusualValueText.setText(""+weight);
				
				giveUpButton.setOnClickListener(new UnusualWeightGiveUpListener(this));
				// The confirm listener holds the rounded weight, and that is the value it saves.
				confirmUnusualButton.setOnClickListener(new UnusualWeightConfirmListener(this, weight));
				unusualDialog.show();
			} else {//没有异常,正常保存
				saveWeight(weight);
			}
		} else {//之前没有测量过,正常保存
			saveWeight(weight);
		}
	}
	
	final void saveWeight(float weight) {
		WeightMeasureResult measureResult = new WeightMeasureResult();
		// Record type 3 matches the weight case in submitInput.
		measureResult.setRecoderType(3);
		measureResult.setWeight(weight);
		openResultPage(measureResult);
	}
	
	private void openResultPage(MeasureResultBase resultBase) {
		// All hand-entered results carry device type 0. The measure time comes from parsing
		// measureTimeValue, not from the label.
		resultBase.setDeviceType(0);
		resultBase.setMeasureDt(DateUtils.formatMeasureDtToLong(measureTimeValue));
		Intent intent = new Intent(this, MeasureResultUI.class);
		// FLAG_ACTIVITY_CLEAR_TOP is set, and the finish() that follows removes this screen, so
		// Back from the result page does not return to the filled-in form.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_result", resultBase);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Any touch on the scroll view hides the keyboard. Returning false leaves the event
		// unconsumed, so the ScrollView still scrolls.
		CommonUtils.hideSoftPad(this);
		return false;
	}
}
