/*
 * Shows one health measurement passed in through the intent, saves it and uploads it, then fills
 * the screen from the upload callbacks. onCreate reads the intent, writes the summary labels,
 * posts a connecting message to itself through MessageSender, and then either saves to the local
 * database first or goes straight to uploadResult. uploadResult picks the MesureDataSaveManager
 * upload for the record type and adds extra data rows, and each onSave...StateChanged callback
 * fills the health tip and range chart and posts a show-result message, or posts connect-failed
 * when requestType is not 0. The connecting, failed and result states are switched only inside
 * handleMessage, which also starts and ends the four looping arrow animators. For weight results
 * from a device, eight history queries fill a shared OtherDatas and its counters, and the extra
 * data list is rebuilt once all eight have answered with data.
 */
package cn.velmeria.health.ui.home.devicemeasure;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.entity.BGMeasureResult;
import cn.velmeria.health.entity.BMIInfo;
import cn.velmeria.health.entity.BMRInfo;
import cn.velmeria.health.entity.BPMeasureResult;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.entity.BoneInfo;
import cn.velmeria.health.entity.BraceletMeasureResult;
import cn.velmeria.health.entity.FatRateInfo;
import cn.velmeria.health.entity.HeartRateInfo;
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.entity.HeightMeasureResult;
import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.entity.MuscleRateInfo;
import cn.velmeria.health.entity.OtherDatas;
import cn.velmeria.health.entity.ProteinInfo;
import cn.velmeria.health.entity.SleepInfo;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.entity.VisceralFatInfo;
import cn.velmeria.health.entity.WaterInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.entity.WeightMeasureResult;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.manager.health.MeasureRecordManager;
import cn.velmeria.health.manager.warn.MeasureWarnManager;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.ui.old.SingleDepthReportUI;
import cn.velmeria.health.dialog.AgainMeasureDialog;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.TypeConvertUtil;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.common.ScreenUtils;
import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.chart.LineChartView;
import cn.velmeria.health.customView.chart.RangeView;

import java.util.ArrayList;

/**
 * Implements one save callback per record family plus the history callback; every upload in
 * uploadByType passes this activity as its callback, so upload results come back into the
 * onSave...StateChanged methods below, and results of the history queries come back into
 * onGetHistoricalMeasureRecordStateChanged.
 */
public class MeasureResultUI extends BaseActivity implements View.OnClickListener, MesureDataSaveManager.IOnSaveBGMesureResultCallback, MesureDataSaveManager.IOnSaveBPMesureResultCallback, MesureDataSaveManager.IOnSaveHeightMesureResultCallback,
		MesureDataSaveManager.IOnSaveSCMesureResultCallback, MesureDataSaveManager.IOnSaveSleepMesureResultCallback, MesureDataSaveManager.IOnSaveWeightMesureResultCallback, MeasureRecordManager.IOnGetHistoricalMeasureRecordCallback, HActionBar.OnActionBarClickListener {

	public static final String TAG = "MeasureResultUI";

	/**
	 * Intent key for the serialized MeasureResultBase. initData casts the extra, and
	 * showMeasureSummary and uploadByType cast it again to the subclass that recordType implies,
	 * so the sender must put in a subclass that matches its own record type or a
	 * ClassCastException follows.
	 */
	public static final String EXTRA_DATA_KEY_MEASURE_RESULT = "cn.velmeria.health.ui.extra_data_key_measure_result";

	/**
	 * Intent key for the boolean that decides whether startResultFlow saves to the local database
	 * before uploading; when the extra is absent it reads as true.
	 */
	public static final String EXTRA_DATA_KEY_NEED_SAVE_DB = "cn.velmeria.health.ui.MeasureResultUI.extra_data_key_need_save_db";

	/**
	 * Message what-code for this screen. String.hashCode is fixed by the language, so the value is
	 * the same on every run and for every instance; arg1 then carries one of the MSG_ sub-codes
	 * below.
	 */
	public static final int ID = MeasureResultUI.class.getName().hashCode();

	/**
	 * The four MSG_ values are arg1 sub-codes under what == ID and are dispatched only in
	 * handleMessage.
	 */
	private static final int MSG_CONNECTING = 5;

	private static final int MSG_CONNECT_FAILED = 8;

	private static final int MSG_SHOW_RESULT = 9;

	private static final int MSG_STOP_ANIMATIONS = 7;

	private static final int CONNECT_TIMEOUT_MS = 650;

	// 其他数据项类型：BMI、体脂率、肌肉率、基础代谢、水分、内脏脂肪、骨量、蛋白质
	public static final int[] OTHER_DATA_WEIGHT = { 10, 15, 14, 7, 8, 9, 16, 17 };

	/**
	 * Record type read from the result. It selects the branch in showMeasureSummary, uploadByType,
	 * showRangeChart and the save callbacks; 1, 2, 3, 4, 5, 11 and 12 are the values handled, and
	 * any other value leaves the summary strings null and uploads nothing.
	 */
	private int recordType;
	/**
	 * Device type read from the result. 0 is the value for which showResultDetails adds no rows
	 * and measure-again opens HandInputMeasureUI; every other value takes the device branches, and
	 * it is compared against the bound-device type in each measure-again check.
	 */
	private int deviceType;

	/**
	 * 测量时间
	 */
	private String measureTimeText;
	/**
	 * 测量值
	 */
	private String valueText;
	/**
	 * 测量类型
	 */
	private String typeNameText;
	/**
	 * 测量值单位
	 */
	private String unitText;

	private HActionBar actionBar;
	private ImageView pillImage;
	private TextView timeView;
	/**
	 * 测量类型
	 */
	private TextView typeView;
	/**
	 * 测量值
	 */
	private TextView valuesView;
	private TextView unitView;
	private TextView mealView;
	private TextView goalView;
	/**
	 * Made visible in showResult and filled by showRangeChart from the save callbacks.
	 */
	private RangeView rangeChart;

	/**
	 * Holds the cloud image, the two arrow images and the status text; showResult sets it to GONE,
	 * while showConnectFailed keeps it visible with the failure image.
	 */
	private RelativeLayout connectingLayout;
	private ImageView connectingImage, connectingUpImage, connectingDownImage;
	private TextView connectingText;

	private RelativeLayout healthTipsLayout;
	private TextView healthTipsText;

	private View line1View;

	private RelativeLayout otherDataHintLayout;
	private ImageView otherDataWarningImage;
	private TextView otherDataHint1Text, otherDataHint2Text, otherDataHint3Text, otherDataHint4Text;
	/**
	 * Container for the extra data rows appended by addOtherItemWithDesc. Several paths clear it
	 * with removeAllViews before refilling, so whichever filler runs last decides what is shown.
	 */
	private LinearLayout otherDataLayout;
	private Button askDoctorButton;
	/**
	 * Hidden by showResultDetails when a full weight breakdown is present.
	 */
	private RelativeLayout recentLayout;

	private LineChartView recentLineChart;
	private Button measureAgainButton;

	/**
	 * Cached in initData and used to inflate each extra data row.
	 */
	private LayoutInflater layoutInflater;
	/**
	 * The result passed in; it is not reassigned after initData and is cast to the subclass for
	 * recordType wherever its fields are read.
	 */
	private MeasureResultBase measureResult;
	private Object lastResult;

	// 再测一次dialog
	private AgainMeasureDialog againMeasureDialog;

	/**
	 * value animation
	 */
	private ObjectAnimator connectingUpAnimator, connectingUpAlphaAnimator, connectingDownAnimator, connectingDownAlphaAnimator;

	/**
	 * item表数据
	 */
	private OtherDatas otherDatas;

	/**
	 * 异常数据项的显示顺序
	 */
	private ArrayList<Integer> otherDataOrder;

	/**
	 * These five managers are annotated for HApplication; this class only reads the fields and
	 * never assigns them.
	 */
	@HApplication.Manager
	private PesUserManager userManager;
	@HApplication.Manager
	private DeviceManager deviceManager;
	@HApplication.Manager
	private MeasureWarnManager measureWarnManager;
	@HApplication.Manager
	private MesureDataSaveManager dataSaveManager;
	@HApplication.Manager
	private MeasureRecordManager recordManager;
	/**
	 * 是否需要保存到本地数据库
	 */
	private boolean needSaveDb = true;
	/**
	 * 其他数据被抓取的个数，抓取完毕后显示数据
	 */
	private int receivedOtherDataCount;
	/**
	 * 异常数据个数，大于0时显示个数提示
	 */
	private int abnormalOtherDataCount;

	/**
	 * Order matters here: initData must run before initViews, because initViews ends in
	 * showMeasureSummary, which reads measureResult and recordType; registerMessages runs before
	 * startResultFlow posts the first message under ID.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_measure_result_ui);

		initData();
		initViews();
		registerMessages();
		bindListeners();
		startResultFlow();
	}

	/**
	 * Ends the four infinitely repeating animators so they stop updating the arrow views once the
	 * activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		stopAnimations();
		super.onDestroy();
	}

	/**
	 * Reads the intent. If the result extra is missing, measureResult stays null and deviceType
	 * and recordType stay 0, and the first call on measureResult in showMeasureSummary throws
	 * NullPointerException.
	 */
	private void initData() {
		layoutInflater = getLayoutInflater();

		measureResult = (MeasureResultBase) getIntent().getSerializableExtra(EXTRA_DATA_KEY_MEASURE_RESULT);

		needSaveDb = getIntent().getBooleanExtra(EXTRA_DATA_KEY_NEED_SAVE_DB, true);

		if (measureResult != null) {
			deviceType = measureResult.getDeviceType();
			recordType = measureResult.getRecoderType();
		}
	}

	/**
	 * Binds the views, creates the measure-again dialog once so every save callback reuses the
	 * same instance, then writes the summary, which is why it needs initData to have run first.
	 */
	private void initViews() {
		actionBar = (HActionBar) findViewById(R.id.activity_measure_result_ui_actionbar);

		pillImage = (ImageView) findViewById(R.id.activity_measure_result_ui_pill);
		timeView = (TextView) findViewById(R.id.activity_measure_result_ui_time);
		typeView = (TextView) findViewById(R.id.activity_measure_result_ui_type);
		valuesView = (TextView) findViewById(R.id.activity_measure_result_ui_values);
		unitView = (TextView) findViewById(R.id.activity_measure_result_ui_unit);
		mealView = (TextView) findViewById(R.id.activity_measure_result_ui_meal);
		goalView = (TextView) findViewById(R.id.activity_measure_result_ui_goal);
		rangeChart = (RangeView) findViewById(R.id.activity_measure_result_ui_range_chart);
		connectingLayout = (RelativeLayout) findViewById(R.id.activity_measure_result_ui_connecting_anim_rl);
		connectingImage = (ImageView) findViewById(R.id.activity_measure_result_ui_connecting_anim_iv);
		connectingUpImage = (ImageView) findViewById(R.id.activity_measure_result_ui_connecting_anim_up_iv);
		connectingDownImage = (ImageView) findViewById(R.id.activity_measure_result_ui_connecting_anim_down_iv);
		connectingText = (TextView) findViewById(R.id.activity_measure_result_ui_connecting_anim_tv);

		line1View = findViewById(R.id.activity_measure_result_ui_line_1);

		healthTipsLayout = (RelativeLayout) findViewById(R.id.activity_measure_result_ui_health_tips_layout);
		healthTipsText = (TextView) findViewById(R.id.activity_measure_result_ui_health_tips_tv);

		otherDataHintLayout = (RelativeLayout) findViewById(R.id.activity_measure_result_ui_other_data_hint_rl);
		otherDataWarningImage = (ImageView) findViewById(R.id.activity_measure_result_ui_other_data_warning_iv);
		otherDataHint1Text = (TextView) findViewById(R.id.activity_measure_result_ui_other_data_hint_1_tv);
		otherDataHint2Text = (TextView) findViewById(R.id.activity_measure_result_ui_other_data_hint_2_tv);
		otherDataHint3Text = (TextView) findViewById(R.id.activity_measure_result_ui_other_data_hint_3_tv);
		otherDataHint4Text = (TextView) findViewById(R.id.activity_measure_result_ui_other_data_hint_4_tv);
		otherDataLayout = (LinearLayout) findViewById(R.id.activity_measure_result_ui_other_data_ll);

		askDoctorButton = (Button) findViewById(R.id.activity_measure_result_ui_ask_doctor_btn);
		recentLayout = (RelativeLayout) findViewById(R.id.activity_measure_result_ui_thisrecently_layout);
		recentLineChart = (LineChartView) findViewById(R.id.activity_measure_result_ui_recent_line_chart);

		measureAgainButton = (Button) findViewById(R.id.activity_measure_result_ui_measure_again_button);

		againMeasureDialog = new AgainMeasureDialog(getActivity());

		showMeasureSummary();
	}

	/**
	 * Registers the two what-codes that handleMessage acts on: ID for this screen's own state
	 * messages, and 20, which makes handleMessage call loadYesterdaySleep.
	 */
	private void registerMessages() {
		registMessage(ID);
		// 查询昨日睡眠的消息
		registMessage(20);
	}

	private void bindListeners() {
		healthTipsLayout.setOnClickListener(this);
		askDoctorButton.setOnClickListener(this);
		measureAgainButton.setOnClickListener(this);
		actionBar.setOnActionBarClickListener(this);
	}

	/**
	 * Builds the four summary strings from the subclass that recordType implies and writes them to
	 * the labels. Heart rate (4) reads the same BPMeasureResult type as blood pressure, and steps
	 * (11) and sleep (12) both read BraceletMeasureResult. The pill icon is shown only for types 1
	 * and 5 when the medication state is 1; otherwise it becomes INVISIBLE and keeps its space in
	 * the layout.
	 */
	private void showMeasureSummary() {
		// Default time text; cases 11 and 12 overwrite it with the DateUtils.millisecondToDate
		// format instead.
		measureTimeText = DateUtils.formatMillisecondToShowDt(measureResult.getMeasureDt());
		switch (recordType) {
			case 1: // 血压
				typeNameText = getString(R.string.myhealth_briereport_name_bloodpressure);
				BPMeasureResult bpResult = (BPMeasureResult) measureResult;
				// Systolic and diastolic values are joined with a slash into one value string
				// under one unit.
				valueText = bpResult.getSystolicPressure() + "/" + bpResult.getDiastolicPressure();
				unitText = getString(R.string.unit_bloodpresure);
				pillImage.setVisibility(bpResult.getMedicationState() == 1 ? View.VISIBLE : View.INVISIBLE);
				break;

			case 2: // 身高
				typeNameText = getString(R.string.myhealth_briereport_name_height);
				HeightMeasureResult heightResult = (HeightMeasureResult) measureResult;
				valueText = heightResult.getHeight() + "";
				unitText = getString(R.string.unit_height);
				break;
			case 3: // 体重
				WeightMeasureResult weightResult = (WeightMeasureResult) measureResult;
				typeNameText = getString(R.string.myhealth_briereport_name_weight);
				valueText = weightResult.getWeight() + "";
				unitText = getString(R.string.unit_weight);
				break;
			case 4: // 心率
				typeNameText = getString(R.string.myhealth_briereport_name_heartrate);
				BPMeasureResult hrResult = (BPMeasureResult) measureResult;
				valueText = hrResult.getHeartRate() + "";
				unitText = getString(R.string.unit_heartrate);
				break;
			case 5: // 血糖
				typeNameText = getString(R.string.myhealth_briereport_name_bloodglucose);
				BGMeasureResult bgResult = (BGMeasureResult) measureResult;
				valueText = bgResult.getBloodGlucose() + "";
				unitText = getString(R.string.unit_bloodglucose);
				pillImage.setVisibility(bgResult.getMedicationState() == 1 ? View.VISIBLE : View.INVISIBLE);
				// The meal label comes from the glucose result's user state and is set only for
				// this record type.
				mealView.setText(HealthDataPauseUtil.getUserEatStateDesc(bgResult.getUserState()));
				break;
			case 11: // 步数
				measureTimeText = DateUtils.millisecondToDate(measureResult.getMeasureDt());
				typeNameText = getString(R.string.myhealth_briereport_name_step);
				BraceletMeasureResult stepcountResult = (BraceletMeasureResult) measureResult;
				valueText = stepcountResult.getStepCount() + "";
				unitText = getString(R.string.unit_step);
				// Steps and sleep both show the same goal text and goal icon beside the value.
				goalView.setText(getResources().getString(R.string.myhealth_briereport_goal));
				goalView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_stepcount_goal), null, null, null);
				break;
			case 12: // 睡眠
				measureTimeText = DateUtils.millisecondToDate(measureResult.getMeasureDt());
				typeNameText = getString(R.string.myhealth_briereport_name_sleep);
				BraceletMeasureResult sleepResult = (BraceletMeasureResult) measureResult;
				valueText = sleepResult.getSleepTime() + "";
				unitText = getString(R.string.unit_hour);
				goalView.setText(getResources().getString(R.string.myhealth_briereport_goal));
				goalView.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_stepcount_goal), null, null, null);
				break;
		}
		// Applied after the switch, so a recordType outside the handled cases writes null value,
		// type and unit strings while the time is still set.
		timeView.setText(measureTimeText);
		valuesView.setText(valueText);
		typeView.setText(typeNameText);
		unitView.setText(unitText);
	}

	/**
	 * Posts MSG_CONNECTING so the animation starts from handleMessage, then either saves locally
	 * and lets the save callback call uploadResult, or calls uploadResult at once when needSaveDb
	 * is false.
	 */
	private void startResultFlow() {
		Message msg = new Message();
		msg.what = ID;
		msg.arg1 = MSG_CONNECTING;
		MessageSender.sendMessage(msg);

		if (needSaveDb) {
			saveMeasureResult();
		} else {
			uploadResult();
		}
	}

	/**
	 * Each animator runs 1300 ms over three evenly spaced values, so each segment lasts 650 ms.
	 * The up arrow moves from the 20 dp position to the 12 dp position and fades from 1 to 0 in
	 * the first 650 ms, then holds; the down arrow holds at 12 dp fully transparent for 650 ms,
	 * then moves to 20 dp while fading in. RESTART makes each cycle jump back to the first value.
	 */
	private void initAnimators() {
		float measureDistanceY = ScreenUtils.dpToPx(this, 20);
		float moveDistanceY = ScreenUtils.dpToPx(this, 12);

		connectingUpAnimator = ObjectAnimator.ofFloat(connectingUpImage, "Y", measureDistanceY, moveDistanceY, moveDistanceY);
		connectingUpAnimator.setDuration(1300);
		connectingUpAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		connectingUpAnimator.setRepeatMode(ObjectAnimator.RESTART);
		connectingUpAlphaAnimator = ObjectAnimator.ofFloat(connectingUpImage, "alpha", 1, 0, 0);
		connectingUpAlphaAnimator.setDuration(1300);
		connectingUpAlphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		connectingUpAlphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
		connectingDownAnimator = ObjectAnimator.ofFloat(connectingDownImage, "Y", moveDistanceY, moveDistanceY, measureDistanceY);
		connectingDownAnimator.setDuration(1300);
		connectingDownAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		connectingDownAnimator.setRepeatMode(ObjectAnimator.RESTART);
		connectingDownAlphaAnimator = ObjectAnimator.ofFloat(connectingDownImage, "alpha", 0, 0, 1);
		connectingDownAlphaAnimator.setDuration(1300);
		connectingDownAlphaAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		connectingDownAlphaAnimator.setRepeatMode(ObjectAnimator.RESTART);
	}

	/**
	 * Shows the cloud image, arrows and connecting text, then builds the animators on first use
	 * only; stopAnimations merely ends them, so later connecting messages restart the same four
	 * objects.
	 */
	private void startConnectingAnimation() {
		connectingImage.setImageResource(R.drawable.ic_offline_cloud);
		connectingText.setVisibility(View.VISIBLE);
		connectingText.setText(getString(R.string.connecting));
		connectingUpImage.setVisibility(View.VISIBLE);
		connectingDownImage.setVisibility(View.VISIBLE);

		if (connectingUpAnimator == null || connectingUpAlphaAnimator == null || connectingDownAnimator == null || connectingDownAlphaAnimator == null)
			initAnimators();

		connectingUpAnimator.start();
		connectingUpAlphaAnimator.start();
		connectingDownAnimator.start();
		connectingDownAlphaAnimator.start();
	}

	/**
	 * The null checks cover a stop that arrives before any connecting message ran, such as
	 * onDestroy right after launch. end() on an infinitely repeating animator jumps it to its end
	 * values and stops it.
	 */
	private void stopAnimations() {
		if (connectingUpAnimator != null)
			connectingUpAnimator.end();
		if (connectingUpAlphaAnimator != null)
			connectingUpAlphaAnimator.end();
		if (connectingDownAnimator != null)
			connectingDownAnimator.end();
		if (connectingDownAlphaAnimator != null)
			connectingDownAlphaAnimator.end();
	}

	/**
	 * Asks for the animators to stop by posting MSG_STOP_ANIMATIONS rather than calling
	 * stopAnimations directly, hides the arrows and switches to the failure image and text; unlike
	 * showResult it keeps the connecting area visible. It then sends an empty message with what 6
	 * through MessageSender.
	 */
	private void showConnectFailed() {
		Message message = new Message();
		message.what = ID;
		message.arg1 = MSG_STOP_ANIMATIONS;
		MessageSender.sendMessage(message);

		connectingUpImage.setVisibility(View.INVISIBLE);
		connectingDownImage.setVisibility(View.INVISIBLE);
		connectingImage.setImageResource(R.drawable.ic_offline_connect_fail);
		connectingText.setVisibility(View.VISIBLE);
		connectingText.setText(getString(R.string.connect_failed));

		MessageSender.sendEmptyMessage(6);
	}

	/**
	 * Posts the animator stop, hides the whole connecting area and reveals the tips, the divider
	 * and the range chart.
	 */
	private void showResult() {
		Message message = new Message();
		message.what = ID;
		message.arg1 = MSG_STOP_ANIMATIONS;
		MessageSender.sendMessage(message);

		connectingLayout.setVisibility(View.GONE);
		healthTipsLayout.setVisibility(View.VISIBLE);
		line1View.setVisibility(View.VISIBLE);
		rangeChart.setVisibility(View.VISIBLE);
		connectingText.setVisibility(View.GONE);
	}

	/**
	 * Calls the base handler first, then dispatches messages under ID by arg1; an unknown arg1 is
	 * ignored, what 20 reloads yesterday's sleep, and any other what-code does nothing here.
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == ID) {
			switch (msg.arg1) {
				case MSG_CONNECTING:
					startConnectingAnimation();
					break;

				case MSG_CONNECT_FAILED:
					showConnectFailed();
					break;

				case MSG_SHOW_RESULT:
					showResult();
					break;

				case MSG_STOP_ANIMATIONS:
					stopAnimations();
					break;
			}
		}else if (msg.what == 20) {
			loadYesterdaySleep();
		}
	}

	/**
	 * Every successful save callback uses this, so the switch to the result view happens in
	 * handleMessage rather than inside the callback itself.
	 */
	private void postResultReady() {
		Message msg = new Message();
		msg.what = ID;
		msg.arg1 = MSG_SHOW_RESULT;
		MessageSender.sendMessage(msg);
	}

	/**
	 * Used both when there is no network and when a save callback reports a requestType other than
	 * 0.
	 */
	private void postConnectFailed() {
		Message msg = new Message();
		msg.what = ID;
		msg.arg1 = MSG_CONNECT_FAILED;
		MessageSender.sendMessage(msg);
	}

	private void setHealthTips(String content) {
		healthTipsText.setText(content);
	}

	/**
	 * Saves locally with argument 0 and chains uploadResult from the callback, so the upload
	 * starts only after the local save reports back.
	 */
	private void saveMeasureResult() {
		dataSaveManager.saveMeasureResult(measureResult, 0, new MesureDataSaveManager.IOnSaveMeasureResultCallback() {

			@Override
			public void onSaveMeasureResultStateChanged() {
				uploadResult();
			}
		});
	}

	/**
	 * Uploads only when NetworkManager reports a connection and otherwise posts the failure state.
	 * showResultDetails runs in both cases, so the extra data rows built from the local result
	 * appear even offline.
	 */
	private void uploadResult() {
		if (NetworkManager.hasNet()) {
			uploadByType();
		} else {
			postConnectFailed();
		}
		showResultDetails(measureResult);
	}

	/**
	 * Each case casts measureResult to the same subclass that showMeasureSummary used and passes
	 * this activity as the callback. Types 1 and 4 make the identical call with all pressure and
	 * heart-rate fields, and onSaveBPMesureResultStateChanged later picks what to show by
	 * recordType.
	 */
	private void uploadByType() {
		switch (recordType) {
			case 1:
				// 保存获取结果
				BPMeasureResult bpResult = (BPMeasureResult) measureResult;
				dataSaveManager.uploadBPAndHRMeasureResult(bpResult.getSystolicPressure(), bpResult.getDiastolicPressure(), bpResult.getMedicationState(), bpResult.getHeartRate(),
						bpResult.getDeviceType(), bpResult.getMeasureDt(), MeasureResultUI.this);
				break;
			case 2:

				// 保存获取结果
				HeightMeasureResult heightResult = (HeightMeasureResult) measureResult;
				dataSaveManager.uploadHeightMeasureResult(heightResult.getHeight(), heightResult.getDeviceType(), heightResult.getMeasureDt(), MeasureResultUI.this);
				break;
			case 3:
				// 保存获取结果
				WeightMeasureResult weightResult = (WeightMeasureResult) measureResult;
				// The weight upload sends the body composition fields but not BMI or BMR; those
				// come back through the history queries instead.
				dataSaveManager.uploadWeightMeasureResult(weightResult.getWeight(), weightResult.getBoneMass(), weightResult.getWaterRate(), weightResult.getVisceralFat(),
						weightResult.getProtein(), weightResult.getFatRate(), weightResult.getMuscleRate(), weightResult.getDeviceType(), weightResult.getMeasureDt(), MeasureResultUI.this);
				break;
			case 4:
				// 保存获取结果
				BPMeasureResult hrResult = (BPMeasureResult) measureResult;
				dataSaveManager.uploadBPAndHRMeasureResult(hrResult.getSystolicPressure(), hrResult.getDiastolicPressure(), hrResult.getMedicationState(), hrResult.getHeartRate(),
						hrResult.getDeviceType(), hrResult.getMeasureDt(), MeasureResultUI.this);
				break;
			case 5:
				// 保存获取结果
				BGMeasureResult bgResult = (BGMeasureResult) measureResult;
				dataSaveManager.uploadBGMeasureResult(bgResult.getBloodGlucose(), bgResult.getMedicationState(), bgResult.getUserState(), bgResult.getDeviceType(), bgResult.getMeasureDt(),
						MeasureResultUI.this);
				break;
			case 11:
				// 保存获取结果
				BraceletMeasureResult stepCountResult = (BraceletMeasureResult) measureResult;
				// The step upload also sends the per-segment step data carried by the bracelet
				// result.
				dataSaveManager.uploadSCMeasureResult(stepCountResult.getStepCount(), stepCountResult.getStepSegmentDatas(), stepCountResult.getDeviceType(), stepCountResult.getMeasureDt(), MeasureResultUI.this);
				break;
			case 12:
				// 保存获取结果
				BraceletMeasureResult sleepResult = (BraceletMeasureResult) measureResult;
				dataSaveManager.uploadSleepMeasureResult(sleepResult.getSleepTime(), sleepResult.getDeepSleepTime(), sleepResult.getSleepStartDt(), sleepResult.getSleepEndDt(), sleepResult.getDeviceType(), sleepResult.getMeasureDt(), MeasureResultUI.this);
				break;
		}

	}

	private void loadRecentRecords() {
		recordManager.getMeasureRecordFromDb(TypeConvertUtil.measureType2RecordType(recordType), new MeasureRecordManager.IOnGetRecordFromDbCallback() {

			@Override
			public void onGetRecordFromDbStateChanged(int requestType, ArrayList<BaseMeasureResult> results) {
				if (deviceType == 0) {
					recentLayout.setVisibility(View.VISIBLE);
					LineChartView.setupLineChartView(recentLineChart, requestType, results);
				}
			}
		});
	}

	/**
	 * Adds extra data rows for device measurements only, that is when deviceType is not 0,
	 * choosing by the result's own record type; other record types add nothing.
	 */
	private void showResultDetails(MeasureResultBase results) {
		if (deviceType != 0) {
			otherDataLayout.setVisibility(View.VISIBLE);
			switch (results.getRecoderType()) {
				case 3:
					WeightMeasureResult measureResult = (WeightMeasureResult) results;
					// All seven body values must be non-zero; BMI is not part of the test. Any
					// zero shows the error hint and adds no rows.
					if (measureResult.getFatRate() != 0 && measureResult.getMuscleRate() != 0 && measureResult.getBmr() != 0 && measureResult.getWaterRate() != 0 && measureResult.getVisceralFat() != 0
							&& measureResult.getBoneMass() != 0 && measureResult.getProtein() != 0) {
						// These rows carry no range text; for device weight results,
						// fillOtherDataItems later clears them and rebuilds the list with ranges
						// once all eight history queries have returned data.
						addOtherItem(10, "" + measureResult.getBmi());
						addOtherItem(15, "" + measureResult.getFatRate());
						addOtherItem(14, "" + measureResult.getMuscleRate());
						// BMR is truncated to a whole number, for example 1523.7 is shown as 1523.
						addOtherItem(7, "" + ((int) measureResult.getBmr()));
						addOtherItem(8, "" + measureResult.getWaterRate());
						addOtherItem(9, "" + measureResult.getVisceralFat());
						addOtherItem(16, "" + measureResult.getBoneMass());
						addOtherItem(17, "" + measureResult.getProtein());
						showOtherDataNormal();
						recentLayout.setVisibility(View.GONE);
					} else {
						showOtherDataError();
					}
					break;
				case 1:
					// A plain heart-rate row that onSaveBPMesureResultStateChanged later replaces
					// through showHeartRateItem when recordType is 1.
					addOtherItem(4, "" + ((BPMeasureResult) results).getHeartRate());
					break;
				case 11:
					// For steps, yesterday's sleep is shown as the extra data row instead.
					loadYesterdaySleep();
					break;
			}
		}
	}

	/**
	 * @Title: loadYesterdaySleep
	 * @Description: 查询昨日睡眠
	 */
	private void loadYesterdaySleep() {
		// Queries only when the current time is at or after DateUtils.getTodayTime(12). The record
		// is used only if its insert time equals DateUtils.getYesterdayTime(12) exactly; a null
		// record or any other timestamp is ignored and the existing rows stay as they were.
		if (System.currentTimeMillis() >= DateUtils.getTodayTime(12)) {
			recordManager.getYesterDaySleepData(new MeasureRecordManager.IOnGetLastRecordFromDbCallback() {

				@Override
				public void onGetLastRecordFromDbStateChanged(int requestType, BaseMeasureResult lastRecord) {
					if (lastRecord!=null) {
						if (lastRecord.getInsertDt()==DateUtils.getYesterdayTime(12)) {
							SleepInfo sleepInfo = (SleepInfo) lastRecord;
							otherDataLayout.removeAllViews();
							if (sleepInfo.getColorValue() != 0) {
								// A non-zero colour value gives a row with range text and coloured
								// background, while 0 gives a plain row. The callback's
								// requestType is used as the row type, and 12 is the only sleep
								// type that addOtherItemWithDesc maps to an icon and names.
								addOtherItemWithDesc(requestType, sleepInfo.getSleepTime() + "", sleepInfo.getRangeDesc(), sleepInfo.getColorValue(), false);
							} else {
								addOtherItem(requestType, sleepInfo.getSleepTime() + "");
							}
						}
					}
				}
			});
		}
	}

	/**
	 * 显示其他数据项的提示信息
	 */
	private void showOtherDataHint() {
		// Shown once all history results are in. The count texts are made visible only when at
		// least one abnormal item was found, for example 3 abnormal items puts "3" in the third
		// hint text; with a count of 0 their visibility is left unchanged.
		otherDataHintLayout.setVisibility(View.VISIBLE);
		otherDataWarningImage.setVisibility(View.GONE);
		otherDataHint1Text.setText(getString(R.string.other_data_hint_1));
		if (abnormalOtherDataCount > 0) {
			otherDataHint2Text.setVisibility(View.VISIBLE);
			otherDataHint3Text.setVisibility(View.VISIBLE);
			otherDataHint3Text.setText(abnormalOtherDataCount + "");
			otherDataHint4Text.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Used for a complete weight breakdown from the local result; hides the warning and all three
	 * count texts.
	 */
	private void showOtherDataNormal() {
		otherDataHintLayout.setVisibility(View.VISIBLE);
		otherDataWarningImage.setVisibility(View.GONE);
		otherDataHint1Text.setText(getString(R.string.other_data_hint_1));
		otherDataHint2Text.setVisibility(View.GONE);
		otherDataHint3Text.setVisibility(View.GONE);
		otherDataHint4Text.setVisibility(View.GONE);
	}

	/**
	 * Shows the warning image and the retry text and leaves the count texts as they were.
	 */
	private void showOtherDataError() {
		otherDataHintLayout.setVisibility(View.VISIBLE);
		otherDataWarningImage.setVisibility(View.VISIBLE);
		otherDataHint1Text.setText(getString(R.string.no_other_data_try_again));
	}

	/**
	 * Plain row: isRangeDescEmpty is true, so the range label shows blank padding, and colour
	 * value 0 selects its background.
	 */
	private void addOtherItem(int type, String value) {
		addOtherItemWithDesc(type, value, "", 0, true);
	}

	/**
	 * Clears all rows first, so it replaces the plain heart-rate row from showResultDetails with
	 * one that carries range text and colour.
	 */
	private void showHeartRateItem(HeartRateInfo heartRateInfo) {
		otherDataLayout.removeAllViews();
		addOtherItemWithDesc(4, heartRateInfo.getHeartRateValue() + "", heartRateInfo.getRangeDesc(), heartRateInfo.getColorValue(), false);
	}

	/**
	 * Rebuilds the list from otherDatas: abnormal types first in otherDataOrder, then, in fixed
	 * order, each item whose colour value is 6, 12 or 13. onGetHistoricalMeasureRecordStateChanged
	 * puts every other colour value into otherDataOrder, so each of the eight types is added once.
	 * It reads all eight info getters of otherDatas and is only called after
	 * receivedOtherDataCount reaches eight.
	 */
	private void fillOtherDataItems() {
		otherDataLayout.removeAllViews();
		// 先按顺序显示异常数据项
		if (abnormalOtherDataCount > 0) {
			// otherDataOrder is non-null here, because abnormalOtherDataCount is only incremented
			// after the list has been created.
			for (int type : otherDataOrder) {
				switch (type) {
					case 10:
						addOtherItemWithDesc(10, otherDatas.getBmiInfo().getBmiValue() + "", otherDatas.getBmiInfo().getRangeDesc(), otherDatas.getBmiInfo().getColorValue(),
								false);
						break;
					case 15:
						addOtherItemWithDesc(15, otherDatas.getFatRateInfo().getFatRate() + "", otherDatas.getFatRateInfo().getRangeDesc(),
								otherDatas.getFatRateInfo().getColorValue(), false);
						break;
					case 14:
						addOtherItemWithDesc(14, otherDatas.getMuscleRateInfo().getMuscleRate() + "", otherDatas.getMuscleRateInfo().getRangeDesc(),
								otherDatas.getMuscleRateInfo().getColorValue(), false);
						break;
					case 7:
						addOtherItemWithDesc(7, otherDatas.getBmrInfo().getBmr() + "", otherDatas.getBmrInfo().getRangeDesc(), otherDatas.getBmrInfo().getColorValue(), false);
						break;
					case 8:
						addOtherItemWithDesc(8, otherDatas.getWaterInfo().getWaterRate() + "", otherDatas.getWaterInfo().getRangeDesc(),
								otherDatas.getWaterInfo().getColorValue(), false);
						break;
					case 9:
						addOtherItemWithDesc(9, otherDatas.getVisceralFatInfo().getVisceralFatRate() + "", otherDatas.getVisceralFatInfo().getRangeDesc(), otherDatas
								.getVisceralFatInfo().getColorValue(), false);
						break;
					case 16:
						addOtherItemWithDesc(16, otherDatas.getBoneInfo().getBoneValue() + "", otherDatas.getBoneInfo().getRangeDesc(), otherDatas.getBoneInfo()
								.getColorValue(), false);
						break;
					case 17:
						addOtherItemWithDesc(17, otherDatas.getProteinInfo().getProteinValue() + "", otherDatas.getProteinInfo().getRangeDesc(), otherDatas
								.getProteinInfo().getColorValue(), false);
						break;
				}
			}
		}

		// 再显示颜色值为6/12/13的数据项
		switch (otherDatas.getBmiInfo().getColorValue()) {
			case 6:
			case 12:
			case 13:
				addOtherItemWithDesc(10, otherDatas.getBmiInfo().getBmiValue() + "", otherDatas.getBmiInfo().getRangeDesc(), otherDatas.getBmiInfo().getColorValue(), false);
				break;
		}

		switch (otherDatas.getFatRateInfo().getColorValue()) {
			case 6:
			case 12:
			case 13:
				addOtherItemWithDesc(15, otherDatas.getFatRateInfo().getFatRate() + "", otherDatas.getFatRateInfo().getRangeDesc(), otherDatas.getFatRateInfo().getColorValue(),
						false);
				break;
		}

		switch (otherDatas.getMuscleRateInfo().getColorValue()) {
			case 6:
			case 12:
			case 13:
				addOtherItemWithDesc(14, otherDatas.getMuscleRateInfo().getMuscleRate() + "", otherDatas.getMuscleRateInfo().getRangeDesc(), otherDatas.getMuscleRateInfo()
						.getColorValue(), false);
				break;
		}

		switch (otherDatas.getBmrInfo().getColorValue()) {
			case 6:
			case 12:
			case 13:
				addOtherItemWithDesc(7, otherDatas.getBmrInfo().getBmr() + "", otherDatas.getBmrInfo().getRangeDesc(), otherDatas.getBmrInfo().getColorValue(), false);
				break;
		}

		switch (otherDatas.getWaterInfo().getColorValue()) {
			case 6:
			case 12:
			case 13:
				addOtherItemWithDesc(8, otherDatas.getWaterInfo().getWaterRate() + "", otherDatas.getWaterInfo().getRangeDesc(), otherDatas.getWaterInfo().getColorValue(),
						false);
				break;
		}

		switch (otherDatas.getVisceralFatInfo().getColorValue()) {
			case 6:
			case 12:
			case 13:
				addOtherItemWithDesc(9, otherDatas.getVisceralFatInfo().getVisceralFatRate() + "", otherDatas.getVisceralFatInfo().getRangeDesc(), otherDatas
						.getVisceralFatInfo().getColorValue(), false);
				break;
		}

		switch (otherDatas.getBoneInfo().getColorValue()) {
			case 6:
			case 12:
			case 13:
				addOtherItemWithDesc(16, otherDatas.getBoneInfo().getBoneValue() + "", otherDatas.getBoneInfo().getRangeDesc(), otherDatas.getBoneInfo().getColorValue(), false);
				break;
		}

		switch (otherDatas.getProteinInfo().getColorValue()) {
			case 6:
			case 12:
			case 13:
				addOtherItemWithDesc(17, otherDatas.getProteinInfo().getProteinValue() + "", otherDatas.getProteinInfo().getRangeDesc(), otherDatas.getProteinInfo()
						.getColorValue(), false);
				break;
		}
	}

	/**
	 * Inflates one row, picks the icon and both names by type and appends the row to
	 * otherDataLayout. Types missing from the switch keep iconResourceId -1 and empty names. The
	 * background of the range label comes from ColorUtil.getBgByNum(colorValue).
	 */
	private void addOtherItemWithDesc(int type, String value, String rangeDesc, int colorValue, boolean isRangeDescEmpty) {
		View item = layoutInflater.inflate(R.layout.item_other_result, null);

		ImageView iconImage = (ImageView) item.findViewById(R.id.type_icon_iv);
		TextView nameChnText = (TextView) item.findViewById(R.id.type_name_chn_tv);
		TextView nameEngText = (TextView) item.findViewById(R.id.type_name_eng_tv);
		TextView valuesText = (TextView) item.findViewById(R.id.value_tv);
		TextView rangeDescText = (TextView) item.findViewById(R.id.desc_Tv);

		int iconResourceId = -1;
		String chineseName = "";
		String englishName = "";

		switch (type) {
			case 10:
				iconResourceId = R.drawable.ic_bmi_white;
				chineseName = getString(R.string.myhealth_briereport_name_bmi);
				englishName = getString(R.string.myhealth_briereport_enname_bmi);
				break;
			case 7:
				iconResourceId = R.drawable.ic_bmr_white;
				chineseName = getString(R.string.myhealth_briereport_name_bmr);
				englishName = getString(R.string.myhealth_briereport_enname_bmr);
				break;
			case 15:
				iconResourceId = R.drawable.ic_fat_rate_white;
				chineseName = getString(R.string.myhealth_briereport_name_fatrate);
				englishName = getString(R.string.myhealth_briereport_enname_fatrate);
				break;
			case 14:
				iconResourceId = R.drawable.ic_muscle_rate_white;
				chineseName = getString(R.string.myhealth_briereport_name_musclerate);
				englishName = getString(R.string.myhealth_briereport_enname_musclerate);
				break;
			case 9:
				iconResourceId = R.drawable.ic_visceral_fat_rate_white;
				chineseName = getString(R.string.myhealth_briereport_name_visceralfat);
				englishName = getString(R.string.myhealth_briereport_enname_visceralfat);
				break;
			case 8:
				iconResourceId = R.drawable.ic_water_white;
				chineseName = getString(R.string.myhealth_briereport_name_water);
				englishName = getString(R.string.myhealth_briereport_enname_water);
				break;
			case 16:
				iconResourceId = R.drawable.ic_bone_white;
				chineseName = getString(R.string.myhealth_briereport_name_bone_mass);
				englishName = getString(R.string.myhealth_briereport_enname_bone_mass);
				break;
			case 17:
				iconResourceId = R.drawable.ic_protein_white;
				chineseName = getString(R.string.myhealth_briereport_name_protein);
				englishName = getString(R.string.myhealth_briereport_enname_protein);
				// Protein is shown scaled by 100 and truncated, for example "0.25" becomes "25"; a
				// value that is not a number makes Float.parseFloat throw NumberFormatException.
				value = (int) (Float.parseFloat(value) * 100) + "";
				break;
			case 4:
				iconResourceId = R.drawable.ic_heart_rate_white;
				chineseName = getString(R.string.myhealth_briereport_name_heartrate);
				englishName = getString(R.string.myhealth_briereport_enname_heartrate);
				break;
			case 12:
				iconResourceId = R.drawable.ic_sleep_orange;
				chineseName = getString(R.string.myhealth_briereport_name_sleep);
				englishName = getString(R.string.myhealth_briereport_enname_sleep);
				break;
		}

		iconImage.setImageResource(iconResourceId);
		nameChnText.setText(chineseName);
		nameEngText.setText(englishName);
		valuesText.setText(value);
		// Plain rows get eight spaces instead of range text, so the coloured range label is not
		// empty.
		rangeDescText.setText(isRangeDescEmpty ? "        " : rangeDesc);
		rangeDescText.setBackgroundResource(ColorUtil.getBgByNum(colorValue));

		otherDataLayout.addView(item);
	}

	/**
	 * Sets the chart's colour list, then its marker. For steps (recordType 11) the index and
	 * percentage come from the step value, the goal is drawn and colour value 6 is passed; every
	 * other type uses the info's own index, percentage, range text and colour value. When
	 * recordType is 11 the result must be a StepCountInfo or the cast throws ClassCastException;
	 * invalidate then redraws the chart.
	 */
	private void showRangeChart(BaseMeasureResult result, ArrayList<Integer> colorList) {
		rangeChart.setColor(colorList);
		if (recordType == 11) {
			rangeChart.setNeedDrawGoal(true);
			rangeChart.setIndex(ColorUtil.getStepCountIndexByStepValue(((StepCountInfo)result).getStepValue()), ColorUtil.getStepPerByStepValue(((StepCountInfo)result).getStepValue()),
					getString(R.string.singlereport_cursor_text), 6);
			rangeChart.invalidate();
			return;
		}
		rangeChart.setIndex(ColorUtil.getRangeViewIndexByInfo(result), result.getColorValuePer(), result.getRangeDesc(), result.getColorValue());
		rangeChart.invalidate();
	}

	private String buildAskDoctorText(Object lastResult) {
		String data = "";

		switch (recordType) {
			case 1:
				BloodPressureInfo bloodPressureInfo = (BloodPressureInfo) lastResult;
				data += String.format(getString(R.string.ask_doctor_blood_pressure_unusual_data_range), bloodPressureInfo.getRangeDesc());
				data += String.format(getString(R.string.ask_doctor_blood_pressure_unusual_data_sysValue), bloodPressureInfo.getSysValue() + "");
				data += String.format(getString(R.string.ask_doctor_blood_pressure_unusual_data_diavalue), bloodPressureInfo.getDiaValue() + "");
				break;

			case 4:
				HeartRateInfo heartRateInfo = (HeartRateInfo) lastResult;
				data += String.format(getString(R.string.ask_doctor_heart_rate_unusual_data_range), heartRateInfo.getRangeDesc());
				data += String.format(getString(R.string.ask_doctor_heart_rate_unusual_data_heartvalue), heartRateInfo.getHeartRateValue() + "");
				break;

			case 5:
				BloodSugarInfo bloodSugarInfo = (BloodSugarInfo) lastResult;
				String userState = getString(R.string.equipment_measure_bloodsugar_beforemeal);
				if (bloodSugarInfo.getUserState() == 5 || bloodSugarInfo.getUserState() == 7 || bloodSugarInfo.getUserState() == 9) {
					userState = getString(R.string.equipment_measure_bloodsugar_aftermeal);
				}
				userState += bloodSugarInfo.getRangeDesc();
				data += String.format(getString(R.string.ask_doctor_blood_sugar_unusual_data_range), userState);
				data += String.format(getString(R.string.ask_doctor_blood_sugar_unusual_data_value), bloodSugarInfo.getSugarValue() + "");
				break;
		}

		return data;
	}

	/**
	 * Branches either set intent, which is started at the end of the method, or start their own
	 * activity. Asking a doctor and opening the report both send a user who still needs to log in
	 * to login instead.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = null;
		Bundle bundle = new Bundle();
		switch (v.getId()) {
			case R.id.activity_measure_result_ui_ask_doctor_btn:// 问医生
				if (userManager.isNeedLogin()) {
					// 跳转到登录
					ActivitySwitcher.triggerLogin(this, -1);
				} else {
					// 跳转到问医生
					InquiryFrom inquiryFrom = new InquiryFrom(getString(R.string.measure_ui_actionbar_title), "1.6");
					GZDoctorListUI.startActivity(getContext(), "", inquiryFrom);
				}
				break;
			case R.id.activity_measure_result_ui_health_tips_layout:// 进入单项报告
				if (userManager.isNeedLogin()) {
					ActivitySwitcher.triggerLogin(this, -1);
				} else {
					// Opens the single report for the record family derived from recordType
					// through TypeConvertUtil.measureType2RecordType.
					intent = new Intent(getActivity(), SingleDepthReportUI.class);
					bundle.putInt("cn.velmeria.health.ui.extra_key_enter_type", TypeConvertUtil.measureType2RecordType(recordType));
					intent.putExtras(bundle);
				}
				break;
			case R.id.activity_measure_result_ui_measure_again_button:
				// Manual entry (deviceType 0) reopens the input screen for the same record type.
				// finish() runs before the intent is started below; the activity only closes after
				// this handler returns, so the start still goes through.
				if (deviceType == 0) {
					intent = new Intent(MeasureResultUI.this, HandInputMeasureUI.class);
					intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_type", recordType);
					finish();
				} else if (deviceType == -1) {
					finish();
				} else if (deviceType == 2 || deviceType == 1) {
					Intent deviceIntent = new Intent(MeasureResultUI.this, DeviceMeasureUI.class);
					deviceIntent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", deviceType);
					startActivity(deviceIntent);
					finish();
				} else {// 绑定设备测量
					// Other types look up the user's bound device of that type; if none is found
					// the callback returns and the screen stays open.
					deviceManager.getBindDevicesFromDb(userManager.getUid(), deviceType, new DeviceManager.IOnGetBindDeviceCallback() {

						@Override
						public void onGetBindDeviceStateChanged(BindDeviceInfo device) {
							if (device == null)
								return;
							Intent deviceIntent = new Intent(MeasureResultUI.this, DeviceMeasureUI.class);
							deviceIntent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", device.getDeviceId());
							deviceIntent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device", device);
							startActivity(deviceIntent);
							finish();
						}
					});

				}
				break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Only the back action is handled, and the method returns false for every action.
	 */
	@Override
	public boolean onActionBarClickListener(int actionID) {
		switch (actionID) {
			case HActionBar.FUNCTION_BACK:
				finish();
				break;
		}
		return false;
	}

	/**
	 * 血压告警
	 */
	@Override
	public void onSaveBPMesureResultStateChanged(int requestType, final BloodPressureInfo bloodPressureInfo, HeartRateInfo heartRateInfo) {
		if (requestType == 0) {
			if (recordType == 1) {
				lastResult = bloodPressureInfo;
				setHealthTips(bloodPressureInfo.getShortDesc());
				showRangeChart(bloodPressureInfo, ColorUtil.getBloodPressureRangeColor());
				switch (bloodPressureInfo.getColorValue()) {
					case 2:
					case 9:
					case 10:
					case 11:
						askDoctorButton.setVisibility(View.VISIBLE);
						break;
				}
				if (deviceType != 0) {
					showHeartRateItem(heartRateInfo);
				}
			} else {
				lastResult = heartRateInfo;
				setHealthTips(heartRateInfo.getShortDesc());
				showRangeChart(heartRateInfo, ColorUtil.getHeartRateRangeColor());
				switch (heartRateInfo.getColorValue()) {
					case 3:
					case 9:
						askDoctorButton.setVisibility(View.VISIBLE);
						break;
				}
			}
			// Posted after the tip and chart are filled, so showResult reveals views that already
			// hold their content.
			postResultReady();
			// 查询设备类型为1的绑定设备
			deviceManager.getBindDevicesFromDb(userManager.getUid(), 1, new DeviceManager.IOnGetBindDeviceCallback() {

				@Override
				public void onGetBindDeviceStateChanged(BindDeviceInfo device) {
					int value = 0;
					// The null check lets value default to 0, which passes the 2/6/7 test below.
					if (null != bloodPressureInfo) {
						value = bloodPressureInfo.getColorValue();
					}

					// 颜色值不为2/6/7且为该设备测量时提示再测一次
					if (value != 2 && value != 6 && value != 7 && deviceType == 1) {

						// 判断再测一次弹框是否已经弹出
						Boolean b_measureWarn = HealthPreferences.getBooleanValue("is_measure_warn_bp", false);
						// Both lookups share the "is_measure_warn_bp" flag, which is set before
						// the dialog is shown and never cleared in this class, so from here the
						// dialog appears at most once.
						if (b_measureWarn)
							return;

						// 设置已经弹出的标志
						HealthPreferences.setBooleanValue("is_measure_warn_bp", true);

						againMeasureDialog.show();
						againMeasureDialog.setTitle(getString(R.string.again_measure_bloodprssure_title));
						againMeasureDialog.setContent(getString(R.string.again_measure_bloodprssure_content));
						againMeasureDialog.setTip(getString(R.string.again_measure_bloodprssure_tip));
						// Resized to 95% of the screen width after show().
						adjustDialogWidth(againMeasureDialog);
						againMeasureDialog.setOnYesClickListener(new AgainMeasureDialog.OnYesClickListener() {

							@Override
							public void onYseClick() {
								// Yes starts a measure-warning timer for this record and device
								// type, then closes the dialog.
								measureWarnManager.createTimer(recordType, deviceType);
								againMeasureDialog.dismiss();
							}
						});
					}
				}
			});
			// 查询设备类型为5的绑定设备
			deviceManager.getBindDevicesFromDb(userManager.getUid(), 5, new DeviceManager.IOnGetBindDeviceCallback() {

				// Same check as the type-1 lookup but for deviceType 5; neither lookup reads the
				// device it was given.
				@Override
				public void onGetBindDeviceStateChanged(BindDeviceInfo device) {
					int value = 0;
					if (null != bloodPressureInfo) {
						value = bloodPressureInfo.getColorValue();
					}

					// 颜色值不为2/6/7且为该设备测量时提示再测一次
					if (value != 2 && value != 6 && value != 7 && deviceType == 5) {

						// 判断再测一次弹框是否已经弹出
						Boolean b_measureWarn = HealthPreferences.getBooleanValue("is_measure_warn_bp", false);
						if (b_measureWarn)
							return;

						// 设置已经弹出的标志
						HealthPreferences.setBooleanValue("is_measure_warn_bp", true);
						againMeasureDialog.show();
						againMeasureDialog.setTitle(getString(R.string.again_measure_bloodprssure_title));
						againMeasureDialog.setContent(getString(R.string.again_measure_bloodprssure_content));
						againMeasureDialog.setTip(getString(R.string.again_measure_bloodprssure_tip));
						adjustDialogWidth(againMeasureDialog);
						againMeasureDialog.setOnYesClickListener(new AgainMeasureDialog.OnYesClickListener() {

							@Override
							public void onYseClick() {
								measureWarnManager.createTimer(recordType, deviceType);
								againMeasureDialog.dismiss();
							}
						});
					}
				}
			});
		} else {
			postConnectFailed();
		}
	}

	/**
	 * @Description: 获取历史记录
	 * @param recordDt
	 *            : 其他数据项查询的时间戳
	 */
	private void loadHistoricalRecords(long recordDt) {
		// Starts one query per entry of OTHER_DATA_WEIGHT with start and end both set to recordDt,
		// each answering in onGetHistoricalMeasureRecordStateChanged. It replaces otherDatas but
		// leaves receivedOtherDataCount, abnormalOtherDataCount and otherDataOrder as they are.
		otherDatas = new OtherDatas();
		for (int i = 0; i < OTHER_DATA_WEIGHT.length; i++) {
			recordManager.getHistoricalMeasureRecords(OTHER_DATA_WEIGHT[i], recordDt, recordDt, 2, this);
		}
	}

	@Override
	public void onSaveBGMesureResultStateChanged(int requestType, final BloodSugarInfo bloodSugarInfo) {
		if (requestType == 0) {
			lastResult = bloodSugarInfo;
			setHealthTips(bloodSugarInfo.getShortDesc());
			showRangeChart(bloodSugarInfo, ColorUtil.getBloodGlucoseRangeColor());
			postResultReady();
			switch (bloodSugarInfo.getColorValue()) {
				case 3:
				case 5:
				case 7:
				case 9:
					askDoctorButton.setVisibility(View.VISIBLE);
					break;
			}
			// 查询设备类型为7的绑定设备
			deviceManager.getBindDevicesFromDb(userManager.getUid(), 7, new DeviceManager.IOnGetBindDeviceCallback() {

				@Override
				public void onGetBindDeviceStateChanged(BindDeviceInfo device) {
					int value = bloodSugarInfo.getColorValue();

					// 颜色值不为2/6/7且为该设备测量时提示再测一次
					if (null != device && value != 2 && value != 6 && value != 7 && deviceType == 7) {

						// 判断再测一次弹框是否已经弹出
						Boolean b_measureWarn = HealthPreferences.getBooleanValue("is_measure_warn_bg", false);
						if (b_measureWarn)
							return;

						// 设置已经弹出的标志
						HealthPreferences.setBooleanValue("is_measure_warn_bg", true);

						againMeasureDialog.show();
						againMeasureDialog.setTitle(getString(R.string.again_measure_bloodsugar_title));
						againMeasureDialog.setContent(getString(R.string.again_measure_bloodsugar_content));
						againMeasureDialog.setTip(getString(R.string.again_measure_bloodsugar_tip));
						adjustDialogWidth(againMeasureDialog);
						againMeasureDialog.setOnYesClickListener(new AgainMeasureDialog.OnYesClickListener() {

							@Override
							public void onYseClick() {
								measureWarnManager.createTimer(recordType, deviceType);
								againMeasureDialog.dismiss();
							}
						});
					}

				}
			});
		} else {
			postConnectFailed();
		}
	}

	@Override
	public void onSaveHeightMesureResultStateChanged(int requestType, HeightInfo heightResult) {
		if (requestType == 0) {
			setHealthTips(heightResult.getShortDesc());
			showRangeChart(heightResult, ColorUtil.getHeightRangeColor());
			postResultReady();
		} else {
			postConnectFailed();
		}
	}

	@Override
	public void onSaveWeightMesureResultStateChanged(int requestType, final WeightInfo weightResult, BMIInfo bmiInfo, FatRateInfo fatRateInfo, MuscleRateInfo muscleRateInfo, BMRInfo bmrInfo,
			WaterInfo waterInfo, VisceralFatInfo visceralFatInfo, BoneInfo boneInfo, ProteinInfo proteinInfo) {

	}

	@Override
	public void onSaveWeightMesureResultStateChanged(int requestType, final WeightInfo weightResult) {
		if (requestType == 0) {
			setHealthTips(weightResult.getShortDesc());
			showRangeChart(weightResult, ColorUtil.getBMIRangeColor());
			postResultReady();
			if (deviceType != 0) {
                loadHistoricalRecords(weightResult.getInsertDt());
			}
			// 查询设备类型为2的绑定设备
			deviceManager.getBindDevicesFromDb(userManager.getUid(), 2, new DeviceManager.IOnGetBindDeviceCallback() {

				@Override
				public void onGetBindDeviceStateChanged(BindDeviceInfo device) {
					int value = weightResult.getColorValue();
					// 颜色值不为2/6/7且为该设备测量时提示再测一次
					if (value != 2
							&& value != 6
							&& value != 7) {

						// The same device-type test as the type-6 lookup, written here as an early
						// return.
						if (deviceType != 2)
							return;

						// 判断再测一次弹框是否已经弹出
						Boolean b_measureWarn = HealthPreferences.getBooleanValue("is_measure_warn_weight", false);
						if (b_measureWarn)
							return;

						// 设置已经弹出的标志
						HealthPreferences.setBooleanValue("is_measure_warn_weight", true);

						againMeasureDialog.show();
						againMeasureDialog.setTitle(getString(R.string.again_measure_weight_title));
						againMeasureDialog.setContent(getString(R.string.again_measure_weight_content));
						againMeasureDialog.setTip(getString(R.string.again_measure_weight_tip));
						adjustDialogWidth(againMeasureDialog);
						againMeasureDialog.setOnYesClickListener(new AgainMeasureDialog.OnYesClickListener() {

							@Override
							public void onYseClick() {
								measureWarnManager.createTimer(recordType, deviceType);
								againMeasureDialog.dismiss();
							}
						});
					}

				}
			});
			// 查询设备类型为6的绑定设备
			deviceManager.getBindDevicesFromDb(userManager.getUid(), 6, new DeviceManager.IOnGetBindDeviceCallback() {

				@Override
				public void onGetBindDeviceStateChanged(BindDeviceInfo device) {
					int value = weightResult.getColorValue();
					// 颜色值不为2/6/7且为该设备测量时提示再测一次
					if (value != 2
							&& value != 6
							&& value != 7	&& deviceType == 6){

						// 判断再测一次弹框是否已经弹出
						Boolean b_measureWarn = HealthPreferences.getBooleanValue("is_measure_warn_weight", false);
						if (b_measureWarn)
							return;

						// 设置已经弹出的标志
						HealthPreferences.setBooleanValue("is_measure_warn_weight", true);
						againMeasureDialog.show();
						againMeasureDialog.setTitle(getString(R.string.again_measure_weight_title));
						againMeasureDialog.setContent(getString(R.string.again_measure_weight_content));
						againMeasureDialog.setTip(getString(R.string.again_measure_weight_tip));
						adjustDialogWidth(againMeasureDialog);
						againMeasureDialog.setOnYesClickListener(new AgainMeasureDialog.OnYesClickListener() {

							@Override
							public void onYseClick() {
								measureWarnManager.createTimer(recordType, deviceType);
								againMeasureDialog.dismiss();
							}
						});
					}

				}
			});
		} else {
			postConnectFailed();
		}
	}

	@Override
	public void onSaveSCMesureResultStateChanged(int requestType, final StepCountInfo stepcountResult) {
		if (requestType == 0) {
			setHealthTips(stepcountResult.getShortDesc());
			showRangeChart(stepcountResult, ColorUtil.getStepCountRangeColor());
			postResultReady();
		} else {
			postConnectFailed();
		}
	}

	@Override
	public void onSaveSleepMesureResultStateChanged(int requestType, final SleepInfo sleepResult) {
		if (requestType == 0) {
			setHealthTips(sleepResult.getShortDesc());
			showRangeChart(sleepResult, ColorUtil.getSleepRangeColor());
			postResultReady();
		} else {
			postConnectFailed();
		}
	}

	/**
	 * Sets the dialog width to 95% of the display width, for example 1080 px gives 1026 px after
	 * the int cast, and lets the height wrap its content.
	 */
	private void adjustDialogWidth(Dialog dialog) {
		WindowManager m = getWindowManager();
		Window d = dialog.getWindow(); // 获取对话框窗口
		Display display = m.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams params = d.getAttributes(); // 获取对话框当前的参数值
		params.width = (int) (display.getWidth() * 0.95); // 新宽度为屏幕宽度的95%
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		d.setAttributes(params); // 设置生效

	}

	/**
	 * @Description: 查询历史记录中的其他item数据回调
	 */
	@Override
	public void onGetHistoricalMeasureRecordStateChanged(int requestType, int recordType, long startDt, long endDt, int pageIndex, ArrayList<BaseMeasureResult> baseMeasureResult) {
		if (this.isActivityDestroyed() || otherDatas == null || baseMeasureResult == null) {
			return;
		}
		if (baseMeasureResult.size() > 0) {
			// Counts only answers holding at least one record, so the list is rebuilt only if all
			// eight types return data; the first record of each list is the one stored.
			receivedOtherDataCount++;
			switch (recordType) {
			case 10:
				otherDatas.setBmiInfo((BMIInfo) baseMeasureResult.get(0));
				break;
			case 15:
				otherDatas.setFatRateInfo((FatRateInfo) baseMeasureResult.get(0));
				break;
			case 14:
				otherDatas.setMuscleRateInfo((MuscleRateInfo) baseMeasureResult.get(0));
				break;
			case 7:
				otherDatas.setBmrInfo((BMRInfo) baseMeasureResult.get(0));
				break;
			case 8:
				otherDatas.setWaterInfo((WaterInfo) baseMeasureResult.get(0));
				break;
			case 9:
				otherDatas.setVisceralFatInfo((VisceralFatInfo) baseMeasureResult.get(0));
				break;
			case 16:
				otherDatas.setBoneInfo((BoneInfo) baseMeasureResult.get(0));
				break;
			case 17:
				otherDatas.setProteinInfo((ProteinInfo) baseMeasureResult.get(0));
				break;
			}
			// 异常数据按OTHER_DATA_WEIGHT中的顺序排列
			int colorValue = baseMeasureResult.get(0).getColorValue();
			// Colour values other than 6, 12 and 13 count as abnormal and are kept in
			// otherDataOrder sorted by position in OTHER_DATA_WEIGHT.
			if (colorValue != 6 && colorValue != 12 && colorValue != 13) {
				if (otherDataOrder == null) {
					otherDataOrder = new ArrayList<Integer>();
				}
				// Insertion example: order [15, 9] holds positions 1 and 5; type 8 has position 4,
				// which is not below 1 but is below 5, so it goes in at index 1, giving [15, 8,
				// 9]. With no smaller position found it is appended.
				boolean isSort = false;
				if (otherDataOrder.size() > 0) {
					for (int i = 0; i < otherDataOrder.size(); i++) {
						int previousType = otherDataOrder.get(i);
						int previousIndex = indexOfOtherData(previousType);
						int currentIndex = indexOfOtherData(recordType);
						if (currentIndex < previousIndex) {
							otherDataOrder.add(i, recordType);
							isSort = true;
							break;
						}
					}
				}
				if (!isSort) {
					otherDataOrder.add(recordType);
				}
				abnormalOtherDataCount++;
			}
			// True when the eighth non-empty answer arrives; the destroyed and null checks repeat
			// the guard at the top of the method.
			if (receivedOtherDataCount == OTHER_DATA_WEIGHT.length && !this.isActivityDestroyed() && otherDatas != null) {
				// 填充其他数据
				fillOtherDataItems();
				showOtherDataHint();
			}
		}
	}

	/**
	 * Linear scan for the type's position in OTHER_DATA_WEIGHT, for example 14 gives 2. The
	 * entries are distinct, so at most one matches; an unknown type returns 0, the same as type
	 * 10.
	 */
	private int indexOfOtherData(int type) {
		int index = 0;
		for (int i = 0; i < OTHER_DATA_WEIGHT.length; i++) {
			if (type == OTHER_DATA_WEIGHT[i]) {
				index = i;
			}
		}
		return index;
	}
}
