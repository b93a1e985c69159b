/*
 * Shows the result of one health measurement passed in the launching intent, saves it locally or
 * uploads it, and then fills in the health tip, range chart and extra indicator rows as callbacks
 * report back. initData reads the intent, initViews fills the header through showResultInfo, and
 * saveOrUploadResult starts the connecting animation and picks the save or upload path. The save
 * and upload callbacks are implemented here and move the screen to a result or failure state,
 * posting messages that handleMessage turns into animation and view changes. For weighed results,
 * eight historical-record queries fill the shared fields otherDatas, sortedTypes, otherCount and
 * receivedCount, and the eighth non-empty reply draws the indicator list. Button clicks lead to
 * login, the depth report, the ask-doctor screen or a new measurement.
 */
package cn.velmeria.health.ui;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.chart.LineChartView;
import cn.velmeria.health.customView.chart.RangeView;
import cn.velmeria.health.dialog.AgainMeasureDialog;
import cn.velmeria.health.entity.BGMeasureResult;
import cn.velmeria.health.entity.BMIInfo;
import cn.velmeria.health.entity.BMRInfo;
import cn.velmeria.health.entity.BPMeasureResult;
import cn.velmeria.health.entity.BaseMeasureResult;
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
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.health.MeasureRecordManager;
import cn.velmeria.health.ui.tab.TabHostAct;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.TypeConvertUtil;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.util.common.ScreenUtils;
import cn.velmeria.health.util.handler.MessageSender;

import java.util.ArrayList;

/**
 * Implements one save-callback interface per result kind plus the historical-record callback, so
 * the manager singletons report straight back to this activity. The upload calls pass this as the
 * listener, and queryHistoricalData passes it as well.
 */
public class MeasureResultUI extends BaseActivity implements View.OnClickListener, HActionBar.OnActionBarClickListerner, MesureDataSaveManager.IOnSaveBGMesureResultCallback,
        MesureDataSaveManager.IOnSaveBPMesureResultCallback, MesureDataSaveManager.IOnSaveHeightMesureResultCallback, MesureDataSaveManager.IOnSaveSCMesureResultCallback,
        MesureDataSaveManager.IOnSaveSleepMesureResultCallback, MesureDataSaveManager.IOnSaveWeightMesureResultCallback, MeasureRecordManager.IOnGetHistoricalMeasureRecordCallback {

    public static final String TAG = MeasureResultUI.class.getSimpleName();
    /**
     * Derived from the fully qualified class name, so the value stays the same across runs and
     * builds as long as the class is not renamed or moved. handleMessage uses it as the message
     * what, and arg1 then selects the sub-command.
     */
    public static final int    ID = MeasureResultUI.class.getName().hashCode();

    /**
     * Read in initData with a default of true, so callers that omit the extra get the local-save
     * path.
     */
    public static final String EXTRA_DATA_KEY_NEED_SAVE_DB    = "cn.velmeria.health.ui.MeasureResultUI.extra_data_key_need_save_db";

    /**
     * Must hold a Serializable MeasureResultBase; initData casts it without a check, and a missing
     * extra leaves measureResult null, so the getDeviceType call right after it throws.
     */
    public static final String EXTRA_DATA_KEY_MEASURE_RESULT = "cn.velmeria.health.ui.extra_data_key_measure_result";

    /**
     * Fixed order of the eight extra body-composition types. queryHistoricalData issues one query
     * per entry, and indexOfOtherWeight uses the position in this array as the sort key for
     * sortedTypes. Changing the length changes the number of replies that
     * onGetHistoricalMeasureRecordStateChanged must count before it draws the list.
     */
    public static final int OTHER_DATA_WEIGHT[] = new int[]{10, 15, 14, 7,
            8, 9, 16, 17};

    /**
     * Sub-commands carried in arg1 of messages whose what is ID; handleMessage dispatches on them.
     */
    private static final int MSG_CONNECTING        = 5;
    private static final int MSG_STOP_ANIM         = 7;
    private static final int MSG_CONNECT_FAILED    = 8;
    private static final int MSG_SHOW_RESULT       = 9;

    private static final int RESULT_DELAY_MS = 650;

    private HActionBar actionBar;
    private ImageView pillIcon;
    private TextView timeText, typeText, valuesText, unitView, mealText, goalText;
    private RangeView rangeChart;
    private RelativeLayout connectingLayout;
    private ImageView connectingIcon, connectingUpIcon, connectingDownIcon;
    private TextView connectingText;
    private View divider;
    private RelativeLayout healthTipsLayout;
    private TextView healthTipsText;
    private RelativeLayout otherDataHintLayout;
    private ImageView otherDataWarningIcon;
    private TextView otherDataHint1, otherDataHint2, otherDataHint3, otherDataHint4;
    LinearLayout otherDataLayout;
    private Button askDoctorButton;
    RelativeLayout recentLayout;
    LineChartView recentLineChart;
    private Button measureAgainButton;

    int deviceType;
    int recorderType;

    private LayoutInflater inflater;

    /**
     * Set once in initData from the intent. Its concrete subclass must match recorderType, because
     * showResultInfo and uploadMeasureResult cast it by that type without checking.
     */
    private MeasureResultBase measureResult;
    /**
     * Detail object from the last blood-pressure, heart-rate or blood-sugar save callback.
     * buildAskDoctorDesc casts it according to recorderType when the ask-doctor button is pressed.
     */
    private Object selectedInfo;
    AgainMeasureDialog againDialog;

    private ObjectAnimator upAnimY, upAnimAlpha, downAnimY, downAnimAlpha;

    /**
     * Number of extra data types whose first record has a color value other than 6, 12 or 13; that
     * count is shown in the hint text and is the length of sortedTypes.
     */
    private int otherCount;
    /**
     * Counts non-empty historical replies. The list is drawn when it reaches exactly 8, which
     * matches the length of OTHER_DATA_WEIGHT.
     */
    private int receivedCount;
    /**
     * Recreated by queryHistoricalData before the queries go out, then filled one setter at a time
     * as each reply arrives.
     */
    private OtherDatas otherDatas;
    /**
     * Measure types of the extra data whose colors are not 6, 12 or 13, kept in OTHER_DATA_WEIGHT
     * order by insertion. It is created lazily on the first such reply.
     */
    private ArrayList<Integer> sortedTypes;

    private String dateText, valueText, typeName, unit;
    /**
     * Chooses between saveMeasureResult (true) and uploadOrSaveResult (false) in
     * saveOrUploadResult.
     */
    private boolean needSaveDb = true;

    /**
     * Runs for each message this activity registered in registerMessages. Messages with what equal
     * to ID are routed by arg1 to the animation and result-view helpers; what 20 triggers the
     * sleep lookup. Unknown arg1 values are ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == ID) {
            switch (msg.arg1) {
                case MSG_CONNECTING:
                    startConnectingAnim();
                    break;
                case MSG_CONNECT_FAILED:
                    showConnectFailed();
                    break;
                case MSG_STOP_ANIM:
                    stopConnectingAnim();
                    break;
                case MSG_SHOW_RESULT:
                    showResultView();
                    break;
            }
        } else if (msg.what == 20) {
            // Re-runs the time-gated sleep lookup. It does nothing before the hour checked in
            // loadYesterdaySleep.
            loadYesterdaySleep();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_result_ui);

        // initData must run before initViews, because initViews ends in showResultInfo, which
        // reads measureResult, recorderType and the inflater.
        initData();
        initViews();
        // Messages are registered before saveOrUploadResult posts the first ID message, and
        // listeners are attached before the save or upload starts reporting back.
        registerMessages();
        setListeners();

        saveOrUploadResult();
    }

    @Override
    protected void onDestroy() {
        // Ends any running infinite animators before the activity goes away; each end() is skipped
        // when the animator was never created.
        stopConnectingAnim();
        super.onDestroy();
    }

    private void initData() {
        inflater = getLayoutInflater();

        measureResult = (MeasureResultBase) getIntent().getSerializableExtra(EXTRA_DATA_KEY_MEASURE_RESULT);
        needSaveDb = getIntent().getBooleanExtra(EXTRA_DATA_KEY_NEED_SAVE_DB, true);
        // These two values drive almost every later branch: deviceType 0 marks manual input
        // elsewhere in the code, and recorderType selects the label, the cast, the upload call and
        // the range colors.
        deviceType = measureResult.getDeviceType();
        recorderType = measureResult.getRecoderType();
    }

    private void initViews() {
        actionBar = (HActionBar) findViewById(R.id.activity_measure_result_ui_actionbar);
        pillIcon = (ImageView) findViewById(R.id.activity_measure_result_ui_pill);
        timeText = (TextView) findViewById(R.id.activity_measure_result_ui_time);
        typeText = (TextView) findViewById(R.id.activity_measure_result_ui_type);
        valuesText = (TextView) findViewById(R.id.activity_measure_result_ui_values);
        unitView = (TextView) findViewById(R.id.activity_measure_result_ui_unit);
        mealText = (TextView) findViewById(R.id.activity_measure_result_ui_meal);
        goalText = (TextView) findViewById(R.id.activity_measure_result_ui_goal);
        rangeChart = (RangeView) findViewById(R.id.activity_measure_result_ui_range_chart);

        connectingLayout = (RelativeLayout) findViewById(R.id.activity_measure_result_ui_connecting_anim_rl);
        connectingIcon = (ImageView) findViewById(R.id.activity_measure_result_ui_connecting_anim_iv);
        connectingUpIcon = (ImageView) findViewById(R.id.activity_measure_result_ui_connecting_anim_up_iv);
        connectingDownIcon = (ImageView) findViewById(R.id.activity_measure_result_ui_connecting_anim_down_iv);
        connectingText = (TextView) findViewById(R.id.activity_measure_result_ui_connecting_anim_tv);
        divider = findViewById(R.id.activity_measure_result_ui_line_1);

        healthTipsLayout = (RelativeLayout) findViewById(R.id.activity_measure_result_ui_health_tips_layout);
        healthTipsText = (TextView) findViewById(R.id.activity_measure_result_ui_health_tips_tv);

        otherDataHintLayout = (RelativeLayout) findViewById(R.id.activity_measure_result_ui_other_data_hint_rl);
        otherDataWarningIcon = (ImageView) findViewById(R.id.activity_measure_result_ui_other_data_warning_iv);
        otherDataHint1 = (TextView) findViewById(R.id.activity_measure_result_ui_other_data_hint_1_tv);
        otherDataHint2 = (TextView) findViewById(R.id.activity_measure_result_ui_other_data_hint_2_tv);
        otherDataHint3 = (TextView) findViewById(R.id.activity_measure_result_ui_other_data_hint_3_tv);
        otherDataHint4 = (TextView) findViewById(R.id.activity_measure_result_ui_other_data_hint_4_tv);
        otherDataLayout = (LinearLayout) findViewById(R.id.activity_measure_result_ui_other_data_ll);
        askDoctorButton = (Button) findViewById(R.id.activity_measure_result_ui_ask_doctor_btn);

        recentLayout = (RelativeLayout) findViewById(R.id.activity_measure_result_ui_thisrecently_layout);
        recentLineChart = (LineChartView) findViewById(R.id.activity_measure_result_ui_recent_line_chart);

        measureAgainButton = (Button) findViewById(R.id.activity_measure_result_ui_measure_again_button);
        againDialog = new AgainMeasureDialog(getActivity());

        // Fills the header at view creation, before any save or upload result exists, so the
        // value, unit and time are visible while the connecting animation plays.
        showResultInfo();
    }

    private void registerMessages() {
        registMessage(ID);
        registMessage(20);
    }

    private void setListeners() {
        healthTipsLayout.setOnClickListener(this);
        askDoctorButton.setOnClickListener(this);
        measureAgainButton.setOnClickListener(this);
        actionBar.setOnActionBarClickListerner(this);
    }

    private void showResultInfo() {
        // Default timestamp text. Step and sleep results replace it below with a date-only form
        // from millisecondToDate.
        dateText = DateUtils.formatMillisecondToShowDt(measureResult.getMeasureDt());
        // Supported record types are 1, 2, 3, 4, 5, 11 and 12. Any other value leaves dateText as
        // set above and typeName, valueText and unit null, and the setText calls at the end then
        // receive null.
        switch (recorderType) {
            case 1:
                typeName = getString(R.string.myhealth_briereport_name_bloodpressure);
                BPMeasureResult bpMeasureResult = (BPMeasureResult) measureResult;
                valueText = bpMeasureResult.getSystolicPressure() + "/" + bpMeasureResult.getDiastolicPressure();
                unit = getString(R.string.unit_bloodpresure);
                // The pill icon is shown only when the medication state equals 1; any other value
                // hides it but keeps its space (INVISIBLE, not GONE).
                pillIcon.setVisibility(bpMeasureResult.getMedicationState() == 1 ? View.VISIBLE : View.INVISIBLE);
                break;
            case 2:
                typeName = getString(R.string.myhealth_briereport_name_height);
                valueText = "" + ((HeightMeasureResult) measureResult).getHeight();
                unit = getString(R.string.unit_height);
                break;
            case 3:
                typeName = getString(R.string.myhealth_briereport_name_weight);
                valueText = "" + ((WeightMeasureResult) measureResult).getWeight();
                unit = getString(R.string.unit_weight);
                break;
            case 4:
                typeName = getString(R.string.myhealth_briereport_name_heartrate);
                // Type 4 reads the heart rate from a BPMeasureResult, so a heart-rate result must
                // arrive as that subclass or the cast throws.
                valueText = "" + ((BPMeasureResult) measureResult).getHeartRate();
                unit = getString(R.string.unit_heartrate);
                break;
            case 5:
                typeName = getString(R.string.myhealth_briereport_name_bloodglucose);
                BGMeasureResult bgMeasureResult = (BGMeasureResult) measureResult;
                valueText = "" + bgMeasureResult.getBloodGlucose();
                unit = getString(R.string.unit_bloodglucose);
                pillIcon.setVisibility(bgMeasureResult.getMedicationState() == 1 ? View.VISIBLE : View.INVISIBLE);
                mealText.setText(HealthDataPauseUtil.getUserEatStateDesc(bgMeasureResult.getUserState()));
                break;
            case 11:
                // Both bracelet types 11 and 12 show a date instead of a date and time, and add
                // the goal text with its icon to the left of the text.
                dateText = DateUtils.millisecondToDate(measureResult.getMeasureDt());
                typeName = getString(R.string.myhealth_briereport_name_step);
                valueText = "" + ((BraceletMeasureResult) measureResult).getStepCount();
                unit = getString(R.string.unit_step);
                goalText.setText(getResources().getString(R.string.myhealth_briereport_goal));
                goalText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_stepcount_goal), null, null, null);
                break;
            case 12:
                dateText = DateUtils.millisecondToDate(measureResult.getMeasureDt());
                typeName = getString(R.string.myhealth_briereport_name_sleep);
                valueText = "" + ((BraceletMeasureResult) measureResult).getSleepTime();
                unit = getString(R.string.unit_hour);
                goalText.setText(getResources().getString(R.string.myhealth_briereport_goal));
                goalText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_stepcount_goal), null, null, null);
                break;
        }
        // Shared tail for every branch: whatever the switch left in the four fields is written to
        // the header views.
        timeText.setText(dateText);
        valuesText.setText(valueText);
        typeText.setText(typeName);
        unitView.setText(unit);
    }

    private void saveOrUploadResult() {
        // 显示连接或上传中状态的动画
        Message connectingMsg = new Message();
        connectingMsg.what = ID;
        connectingMsg.arg1 = MSG_CONNECTING;
        MessageSender.sendMessage(connectingMsg);

        // Either path ends in a save callback that replaces the connecting state with the result
        // view or the failure state.
        if (needSaveDb) {
            // 1 保存数据
            saveMeasureResult();
        } else {
            // 2 上传数据
            uploadOrSaveResult();
        }
    }

    private void initAnimators() {
        // The two offsets come from density-independent values, so the motion distance looks the
        // same on screens of different density: 20dp is the low point and 12dp the high point.
        float end = ScreenUtils.dpToPx(this, 20f);
        float start = ScreenUtils.dpToPx(this, 12f);
        // Three keyframes over 1300 ms give two 650 ms halves. The up icon moves from 20dp to 12dp
        // in the first half and holds for the second half, then restarts, so each loop looks like
        // a single upward stroke.
        upAnimY = ObjectAnimator.ofFloat(connectingUpIcon, "Y", end, start, start);
        upAnimY.setDuration(1300);
        upAnimY.setRepeatCount(ValueAnimator.INFINITE);
        upAnimY.setRepeatMode(ValueAnimator.RESTART);
        // Fades the up icon from fully visible to transparent during the first half and keeps it
        // hidden in the second, so it disappears as it finishes rising.
        upAnimAlpha = ObjectAnimator.ofFloat(connectingUpIcon, "alpha", 1f, 0f, 0f);
        upAnimAlpha.setDuration(1300);
        upAnimAlpha.setRepeatCount(ValueAnimator.INFINITE);
        upAnimAlpha.setRepeatMode(ValueAnimator.RESTART);

        // Mirror of the up animation: the down icon holds at 12dp for the first half and moves to
        // 20dp in the second half, so the two icons take turns.
        downAnimY = ObjectAnimator.ofFloat(connectingDownIcon, "Y", start, start, end);
        downAnimY.setDuration(1300);
        downAnimY.setRepeatCount(ValueAnimator.INFINITE);
        downAnimY.setRepeatMode(ValueAnimator.RESTART);
        // The down icon stays transparent during the first half and fades in during the second,
        // the reverse of the up icon's fade.
        downAnimAlpha = ObjectAnimator.ofFloat(connectingDownIcon, "alpha", 0f, 0f, 1f);
        downAnimAlpha.setDuration(1300);
        downAnimAlpha.setRepeatCount(ValueAnimator.INFINITE);
        downAnimAlpha.setRepeatMode(ValueAnimator.RESTART);
    }

    private void startConnectingAnim() {
        connectingIcon.setImageResource(R.drawable.ic_offline_cloud);
        connectingText.setText(getString(R.string.connecting));
        connectingUpIcon.setVisibility(View.VISIBLE);
        connectingDownIcon.setVisibility(View.VISIBLE);
        // Animators are built lazily on the first start and reused afterwards; a later start
        // replays the same objects.
        if (upAnimY == null || upAnimAlpha == null || downAnimY == null || downAnimAlpha == null)
            initAnimators();
        upAnimY.start();
        upAnimAlpha.start();
        downAnimY.start();
        downAnimAlpha.start();
    }

    private void stopConnectingAnim() {
        // end() rather than cancel() jumps each animator to its final keyframe, leaving the up
        // icon transparent and the down icon at 20dp and fully visible. The null checks cover a
        // stop that comes before any start.
        if (upAnimY != null)
            upAnimY.end();
        if (upAnimAlpha != null)
            upAnimAlpha.end();
        if (downAnimY != null)
            downAnimY.end();
        if (downAnimAlpha != null)
            downAnimAlpha.end();
    }

    private void showConnectFailed() {
        // stop动画
        Message stopAnim = new Message();
        stopAnim.what = ID;
        stopAnim.arg1 = MSG_STOP_ANIM;
        // The stop is posted as a message rather than called directly, so it goes through
        // handleMessage like the other connecting-state changes. The icon and text change below
        // happen right away.
        MessageSender.sendMessage(stopAnim);

        connectingUpIcon.setVisibility(View.INVISIBLE);
        connectingDownIcon.setVisibility(View.INVISIBLE);
        connectingIcon.setImageResource(R.drawable.ic_offline_connect_fail);
        connectingText.setText(getString(R.string.connect_failed));

        MessageSender.sendEmptyMessage(6);
    }

    private void showResultView() {
        // stop动画
        Message stopAnim = new Message();
        stopAnim.what = ID;
        stopAnim.arg1 = MSG_STOP_ANIM;
        MessageSender.sendMessage(stopAnim);

        // The connecting area is removed from layout (GONE), so the result views take its place
        // instead of leaving a gap.
        connectingLayout.setVisibility(View.GONE);

        //显示结果布局
        healthTipsLayout.setVisibility(View.VISIBLE);

        //显示分割线
        divider.setVisibility(View.VISIBLE);

        //显示范围显示图形
        rangeChart.setVisibility(View.VISIBLE);
    }

    private void sendShowResultMsg() {
        // Posts the show-result command; handleMessage then calls showResultView, which in turn
        // posts the stop-animation command.
        Message showMsg = new Message();
        showMsg.what = ID;
        showMsg.arg1 = MSG_SHOW_RESULT;
        MessageSender.sendMessage(showMsg);
    }

    private void sendFailMsg() {
        // Posts the failure command; handleMessage calls showConnectFailed, which swaps the cloud
        // icon for the failure icon.
        Message connectFailMsg = new Message();
        connectFailMsg.what = ID;
        connectFailMsg.arg1 = MSG_CONNECT_FAILED;
        MessageSender.sendMessage(connectFailMsg);
    }

    private void showHealthTip(String tipString) {
        healthTipsText.setText(tipString);
    }

    private void saveMeasureResult() {
        // Hands the whole result to the save manager with a listener object. The shown code does
        // not say which of this class's callbacks the listener forwards to.
        MesureDataSaveManager.getInstance().saveMeasureResult(measureResult, 0, new SaveResultListener(this));
    }

    final void uploadOrSaveResult() {
        // Without a network the upload is skipped and the failure state is shown at once. The
        // indicator rows below are still built in both cases, since they only read the local
        // result.
        if (NetworkManager.hasNet())
            uploadMeasureResult();
        else
            sendFailMsg();
        // Runs right after the upload starts, not in its callback, so the device-reported values
        // appear even if the upload has not finished or has failed.
        showOtherDataIndicators(measureResult);
    }

    private void uploadMeasureResult() {
        // Each branch unpacks the subclass fields into the matching upload call and passes this as
        // the callback; types missing from the switch upload nothing and leave the connecting
        // animation running.
        switch (recorderType) {
            case 1:
            // Blood pressure and heart rate share one upload carrying systolic, diastolic,
            // medication state and heart rate, so a type-4 result also uploads its pressure
            // values.
            case 4:
                BPMeasureResult bpMeasureResult = (BPMeasureResult) measureResult;
                MesureDataSaveManager.getInstance().uploadBPAndHRMeasureResult(bpMeasureResult.getSystolicPressure(),
                        bpMeasureResult.getDiastolicPressure(), bpMeasureResult.getMedicationState(), bpMeasureResult.getHeartRate(),
                        bpMeasureResult.getDeviceType(), bpMeasureResult.getMeasureDt(), this);
                break;
            case 2:
                HeightMeasureResult heightMeasureResult = (HeightMeasureResult) measureResult;
                MesureDataSaveManager.getInstance().uploadHeightMeasureResult(heightMeasureResult.getHeight(), heightMeasureResult.getDeviceType(),
                        heightMeasureResult.getMeasureDt(), this);
                break;
            case 3:
                WeightMeasureResult weightMeasureResult = (WeightMeasureResult) measureResult;
                MesureDataSaveManager.getInstance().uploadWeightMeasureResult(weightMeasureResult.getWeight(), weightMeasureResult.getBoneMass(),
                        weightMeasureResult.getWaterRate(), weightMeasureResult.getVisceralFat(), weightMeasureResult.getProtein(),
                        weightMeasureResult.getFatRate(), weightMeasureResult.getMuscleRate(), weightMeasureResult.getDeviceType(),
                        weightMeasureResult.getMeasureDt(), this);
                break;
            case 5:
                BGMeasureResult bgMeasureResult = (BGMeasureResult) measureResult;
                MesureDataSaveManager.getInstance().uploadBGMeasureResult(bgMeasureResult.getBloodGlucose(), bgMeasureResult.getMedicationState(),
                        bgMeasureResult.getUserState(), bgMeasureResult.getDeviceType(), bgMeasureResult.getMeasureDt(), this);
                break;
            case 11:
                BraceletMeasureResult scMeasureResult = (BraceletMeasureResult) measureResult;
                MesureDataSaveManager.getInstance().uploadSCMeasureResult(scMeasureResult.getStepCount(), scMeasureResult.getStepSegmentDatas(),
                        scMeasureResult.getDeviceType(), scMeasureResult.getMeasureDt(), this);
                break;
            case 12:
                BraceletMeasureResult sleepMeasureResult = (BraceletMeasureResult) measureResult;
                MesureDataSaveManager.getInstance().uploadSleepMeasureResult(sleepMeasureResult.getSleepTime(), sleepMeasureResult.getDeepSleepTime(),
                        sleepMeasureResult.getSleepStartDt(), sleepMeasureResult.getSleepEndDt(), sleepMeasureResult.getDeviceType(),
                        sleepMeasureResult.getMeasureDt(), this);
                break;

        }
    }

    private void loadMeasureRecords() {
        // 获取数据库中同类型测量记录
        MeasureRecordManager.getInstance().getMeasureRecordFromDb(TypeConvertUtil.measureType2RecordType(recorderType),
                new HistoryRecordCallback(this));
    }

    private void showOtherDataIndicators(MeasureResultBase result) {
        // An early return keeps manual entries from showing the extra-data area at all.
        if (deviceType == 0) {
            // 手动输入没有其它数据
            return;
        }
        otherDataLayout.setVisibility(View.VISIBLE);
        // Switches on the result's own record type; for every case except 1, 3 and 11 the
        // extra-data area is made visible but left empty.
        switch (result.getRecoderType()) {
            case 1:
                addIndicatorItem(4, "" + ((BPMeasureResult) result).getHeartRate());
                break;
            case 3:
                WeightMeasureResult weightMeasureResult = (WeightMeasureResult) result;
                // All seven of fat rate, muscle rate, BMR, water, visceral fat, bone mass and
                // protein must be non-zero to list the rows; BMI is not part of the check. For
                // example, a fat rate of 0 from the scale sends the whole result to
                // showNoOtherData.
                if (weightMeasureResult.getFatRate() != 0 && weightMeasureResult.getMuscleRate() != 0 && weightMeasureResult.getBmr() != 0 &&
                        weightMeasureResult.getWaterRate() != 0 && weightMeasureResult.getVisceralFat() != 0 && weightMeasureResult.getBoneMass() != 0 &&
                        weightMeasureResult.getProtein() != 0) {
                    addIndicatorItem(10, "" + weightMeasureResult.getBmi());
                    addIndicatorItem(15, "" + weightMeasureResult.getFatRate());
                    addIndicatorItem(14, "" + weightMeasureResult.getMuscleRate());
                    // BMR is truncated to an int for display, so 1534.8 shows as 1534.
                    addIndicatorItem(7, "" + ((int) weightMeasureResult.getBmr()));
                    addIndicatorItem(8, "" + weightMeasureResult.getWaterRate());
                    addIndicatorItem(9, "" + weightMeasureResult.getVisceralFat());
                    addIndicatorItem(16, weightMeasureResult.getBoneMass() + "");
                    addIndicatorItem(17, weightMeasureResult.getProtein() + "");
                    // The hint layout stays visible with only its first line, and the recent-chart
                    // area is removed while the device rows are listed.
                    hideOtherDataHint();
                    recentLayout.setVisibility(View.GONE);
                } else {
                    showNoOtherData();
                }
                break;
            case 11:
                // Step-count results also try to load last night's sleep data through the same
                // time-gated lookup.
                loadYesterdaySleep();
                break;
        }
    }

    /**
     * The time check uses getTodayTime(12) on each call, so the sleep query is sent only when the
     * current time is at or after that point of today; earlier calls do nothing.
     */
    private void loadYesterdaySleep(){
        // 获取昨晚的睡眠数据显示,只有12点以后，才回去查询昨晚的数据
        if (System.currentTimeMillis() >= DateUtils.getTodayTime(12))
            MeasureRecordManager.getInstance().getYesterDaySleepData(new YesterdaySleepCallback(this));
    }

    /**
     * Shows the first hint line always and, only when otherCount is above zero, the three extra
     * lines with the count in the middle one. For example, otherCount 3 shows "3" in the third
     * hint view.
     */
    private void showOtherDataHint() {
        otherDataHintLayout.setVisibility(View.VISIBLE);
        otherDataWarningIcon.setVisibility(View.GONE);
        otherDataHint1.setText(getString(R.string.other_data_hint_1));
        // With otherCount 0 the extra lines keep whatever visibility they had before, which is the
        // layout default unless hideOtherDataHint ran earlier.
        if (otherCount > 0) {
            otherDataHint2.setVisibility(View.VISIBLE);
            otherDataHint3.setVisibility(View.VISIBLE);
            otherDataHint3.setText("" + otherCount);
            otherDataHint4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same first line as showOtherDataHint but with the three count lines hidden, used when the
     * rows came straight from the device result.
     */
    private void hideOtherDataHint() {
        otherDataHintLayout.setVisibility(View.VISIBLE);
        otherDataWarningIcon.setVisibility(View.GONE);
        otherDataHint1.setText(getString(R.string.other_data_hint_1));
        otherDataHint2.setVisibility(View.GONE);
        otherDataHint3.setVisibility(View.GONE);
        otherDataHint4.setVisibility(View.GONE);
    }

    /**
     * Shows the warning icon and swaps the first hint line for the retry text; the count lines are
     * not touched.
     */
    private void showNoOtherData() {
        otherDataHintLayout.setVisibility(View.VISIBLE);
        otherDataWarningIcon.setVisibility(View.VISIBLE);
        otherDataHint1.setText(getString(R.string.no_other_data_try_again));
    }

    /**
     * Builds a row without a range description: notDesc true blanks the description and colorValue
     * 0 picks the background that ColorUtil returns for 0.
     */
    private void addIndicatorItem(int indicatorType, String value) {
        addIndicatorView(indicatorType, value, "", 0, true);
    }

    private void showHeartRate(HeartRateInfo heartRateInfo) {
        // Clears any rows added earlier, for example by showOtherDataIndicators for a type-1
        // result, so exactly one heart-rate row with its range and color remains.
        otherDataLayout.removeAllViews();
        addIndicatorView(4, "" + heartRateInfo.getHeartRateValue(), heartRateInfo.getRangeDesc(), heartRateInfo.getColorValue(), false);
    }

    private void showOtherDataList() {
        // Rebuilds the list from scratch in two passes: first the types in sortedTypes in
        // OTHER_DATA_WEIGHT order, then every type whose color is 6, 12 or 13 in the fixed order
        // below. Because sortedTypes holds only colors other than 6, 12 and 13, each type is added
        // at most once.
        otherDataLayout.removeAllViews();
        if (otherCount > 0) {
            // Each branch reads the matching Info object from otherDatas, which
            // onGetHistoricalMeasureRecordStateChanged filled before the eighth reply triggered
            // this method.
            for (int i : sortedTypes) {
                switch (i) {
                    case 10:
                        addIndicatorView(10, "" + otherDatas.getBmiInfo().getBmiValue(), otherDatas.getBmiInfo().getRangeDesc(),
                                otherDatas.getBmiInfo().getColorValue(), false);
                        break;
                    case 15:
                        addIndicatorView(15, "" + otherDatas.getFatRateInfo().getFatRate(), otherDatas.getFatRateInfo().getRangeDesc(),
                                otherDatas.getFatRateInfo().getColorValue(), false);
                        break;
                    case 14:
                        addIndicatorView(14, "" + otherDatas.getMuscleRateInfo().getMuscleRate(), otherDatas.getMuscleRateInfo().getRangeDesc(),
                                otherDatas.getMuscleRateInfo().getColorValue(), false);
                        break;
                    case 7:
                        addIndicatorView(7, "" + otherDatas.getBmrInfo().getBmr(), otherDatas.getBmrInfo().getRangeDesc(),
                                otherDatas.getBmrInfo().getColorValue(), false);
                        break;
                    case 8:
                        addIndicatorView(8, "" + otherDatas.getWaterInfo().getWaterRate(), otherDatas.getWaterInfo().getRangeDesc(),
                                otherDatas.getWaterInfo().getColorValue(), false);
                        break;
                    case 9:
                        addIndicatorView(9, "" + otherDatas.getVisceralFatInfo().getVisceralFatRate(),
                                otherDatas.getVisceralFatInfo().getRangeDesc(), otherDatas.getVisceralFatInfo().getColorValue(), false);
                        break;
                    case 16:
                        addIndicatorView(16, "" + otherDatas.getBoneInfo().getBoneValue(), otherDatas.getBoneInfo().getRangeDesc(),
                                otherDatas.getBoneInfo().getColorValue(), false);
                        break;
                    case 17:
                        addIndicatorView(17, "" + otherDatas.getProteinInfo().getProteinValue(), otherDatas.getProteinInfo().getRangeDesc(),
                                otherDatas.getProteinInfo().getColorValue(), false);
                        break;
                }
            }
        }

        // BMI
        int bmiColor = otherDatas.getBmiInfo().getColorValue();
        // Second pass: these color values were kept out of sortedTypes, so they are appended here
        // after the sorted ones in the fixed order BMI, fat, muscle, BMR, water, visceral fat,
        // bone, protein.
        if (bmiColor == 6 || bmiColor == 12 || bmiColor == 13) {
            addIndicatorView(10, "" + otherDatas.getBmiInfo().getBmiValue(), otherDatas.getBmiInfo()
                    .getRangeDesc(), otherDatas.getBmiInfo().getColorValue(), false);
        }
        // 脂肪率
        int fatColor = otherDatas.getFatRateInfo().getColorValue();
        if (fatColor == 6 || fatColor == 12 || fatColor == 13) {
            addIndicatorView(15, "" + otherDatas.getFatRateInfo().getFatRate(), otherDatas.getFatRateInfo().getRangeDesc(),
                    otherDatas.getFatRateInfo().getColorValue(), false);
        }
        // 肌肉率
        int muscleColor = otherDatas.getMuscleRateInfo().getColorValue();
        if (muscleColor == 6 || muscleColor == 12 || muscleColor == 13) {
            addIndicatorView(14, "" + otherDatas.getMuscleRateInfo().getMuscleRate(), otherDatas.getMuscleRateInfo().getRangeDesc(),
                    otherDatas.getMuscleRateInfo().getColorValue(), false);
        }
        // 基础代谢率
        int basalMetabolismColor = otherDatas.getBmrInfo().getColorValue();
        if (basalMetabolismColor == 6 || basalMetabolismColor == 12 || basalMetabolismColor == 13) {
            addIndicatorView(7, "" + otherDatas.getBmrInfo().getBmr(), otherDatas.getBmrInfo().getRangeDesc(),
                    otherDatas.getBmrInfo().getColorValue(), false);
        }
        // 水分
        int waterColor = otherDatas.getWaterInfo().getColorValue();
        if (waterColor == 6 || waterColor == 12 || waterColor == 13) {
            addIndicatorView(8, "" + otherDatas.getWaterInfo().getWaterRate(), otherDatas.getWaterInfo().getRangeDesc(),
                    otherDatas.getWaterInfo().getColorValue(), false);
        }
        // 内脏脂肪
        int visceralFatColor = otherDatas.getVisceralFatInfo().getColorValue();
        if (visceralFatColor == 6 || visceralFatColor == 12 || visceralFatColor == 13) {
            addIndicatorView(9, "" + otherDatas.getVisceralFatInfo().getVisceralFatRate(),
                    otherDatas.getVisceralFatInfo().getRangeDesc(),
                    otherDatas.getVisceralFatInfo().getColorValue(), false);
        }
        // 骨量
        int boneColor = otherDatas.getBoneInfo().getColorValue();
        if (boneColor == 6 || boneColor == 12 || boneColor == 13) {
            addIndicatorView(16, "" + otherDatas.getBoneInfo().getBoneValue(), otherDatas.getBoneInfo().getRangeDesc(),
                    otherDatas.getBoneInfo().getColorValue(), false);
        }
        // 蛋白质
        int proteinColor = otherDatas.getProteinInfo().getColorValue();
        if (proteinColor == 6 || proteinColor == 12 || proteinColor == 13) {
            addIndicatorView(17, "" + otherDatas.getProteinInfo().getProteinValue(), otherDatas.getProteinInfo().getRangeDesc(),
                    otherDatas.getProteinInfo().getColorValue(), false);
        }
    }

    /**
     * Inflates one row, fills icon and names by typeIndex, and appends it to otherDataLayout.
     * Types outside the cases below keep typeIconRes -1 and empty names.
     */
    final void addIndicatorView(int typeIndex, String value, String desc, int colorValue, boolean notDesc) {
        int typeIconRes = -1;
        String chnTypeName = "";
        String engTypeName = "";

        // Inflated with a null parent, so layout params from the row's root element are not
        // applied until addView attaches it with the container's defaults.
        View view = inflater.inflate(R.layout.item_other_result, null);
        ImageView typeIcon = (ImageView) view.findViewById(R.id.type_icon_iv);
        TextView chnTypeNameView = (TextView) view.findViewById(R.id.type_name_chn_tv);
        TextView engTypeNameView = (TextView) view.findViewById(R.id.type_name_eng_tv);
        TextView valueView = (TextView) view.findViewById(R.id.value_tv);
        TextView descView = (TextView) view.findViewById(R.id.desc_Tv);

        // 设置type相应的Resource
        switch (typeIndex) {
            case 15:
                typeIconRes = R.drawable.ic_fat_rate_white;
                chnTypeName = getString(R.string.myhealth_briereport_name_fatrate);
                engTypeName = getString(R.string.myhealth_briereport_enname_fatrate);
                break;
            case 14:
                typeIconRes = R.drawable.ic_muscle_rate_white;
                chnTypeName = getString(R.string.myhealth_briereport_name_musclerate);
                engTypeName = getString(R.string.myhealth_briereport_enname_musclerate);
                break;
            case 10:
                typeIconRes = R.drawable.ic_bmi_white;
                chnTypeName = getString(R.string.myhealth_briereport_name_bmi);
                engTypeName = getString(R.string.myhealth_briereport_enname_bmi);
                break;
            case 4:
                typeIconRes = R.drawable.ic_heart_rate_white;
                chnTypeName = getString(R.string.myhealth_briereport_name_heartrate);
                engTypeName = getString(R.string.myhealth_briereport_enname_heartrate);
                break;
            case 7:
                typeIconRes = R.drawable.ic_bmr_white;
                chnTypeName = getString(R.string.myhealth_briereport_name_bmr);
                engTypeName = getString(R.string.myhealth_briereport_enname_bmr);
                break;
            case 8:
                typeIconRes = R.drawable.ic_water_white;
                chnTypeName = getString(R.string.myhealth_briereport_name_water);
                engTypeName = getString(R.string.myhealth_briereport_enname_water);
                break;
            case 9:
                typeIconRes = R.drawable.ic_visceral_fat_rate_white;
                chnTypeName = getString(R.string.myhealth_briereport_name_visceralfat);
                engTypeName = getString(R.string.myhealth_briereport_enname_visceralfat);
                break;
            case 16:
                typeIconRes = R.drawable.ic_bone_white;
                chnTypeName = getString(R.string.myhealth_briereport_name_bone_mass);
                engTypeName = getString(R.string.myhealth_briereport_enname_bone_mass);
                break;
            case 17:
                typeIconRes = R.drawable.ic_protein_white;
                chnTypeName = getString(R.string.myhealth_briereport_name_protein);
                engTypeName = getString(R.string.myhealth_briereport_enname_protein);
                // Protein values are scaled by 100 and truncated, so "0.25" shows as 25. The value
                // must parse as a float or Float.parseFloat throws NumberFormatException.
                value = "" + ((int) (Float.parseFloat(value) * 100));
                break;
            case 12:
                typeIconRes = R.drawable.ic_sleep_orange;
                chnTypeName = getString(R.string.myhealth_briereport_name_sleep);
                engTypeName = getString(R.string.myhealth_briereport_enname_sleep);
                break;
        }

        // With an unknown type the -1 resource id is passed here unchanged.
        typeIcon.setImageResource(typeIconRes);
        chnTypeNameView.setText(chnTypeName);
        engTypeNameView.setText(engTypeName);
        valueView.setText(value);
        // When notDesc is true the description is eight spaces, which keeps the description view
        // sized while showing no text.
        descView.setText(notDesc ? "        " : desc);
        // The background comes from the color number through ColorUtil, so the same colorValue
        // always gives the same badge background.
        descView.setBackgroundResource(ColorUtil.getBgByNum(colorValue));

        // 添加视图
        otherDataLayout.addView(view);
    }

    /**
     * Passes the color scale to the range view and places its cursor; invalidate is called in both
     * branches so the new state is redrawn.
     */
    private void showRangeChart(BaseMeasureResult info, ArrayList<Integer> colorList) {
        rangeChart.setColor(colorList);
        // Step counts draw a goal marker and compute index and position from the raw step value,
        // with a fixed cursor text and color number 6; all other types take index, position, text
        // and color from the info object.
        if (recorderType == 11) {
            rangeChart.setNeedDrawGoal(true);
            rangeChart.setIndex(ColorUtil.getStepCountIndexByStepValue(((StepCountInfo) info).getStepValue()),
                    ColorUtil.getStepPerByStepValue(((StepCountInfo) info).getStepValue()),
                    getString(R.string.singlereport_cursor_text), 6);
            rangeChart.invalidate();
        } else {
            rangeChart.setIndex(ColorUtil.getRangeViewIndexByInfo(info), info.getColorValuePer(), info.getRangeDesc(), info.getColorValue());
            rangeChart.invalidate();
        }
    }

    /**
     * Builds the text passed to the ask-doctor screen from selectedInfo, cast according to
     * recorderType. Types other than 1, 4 and 5 return an empty string.
     */
    private String buildAskDoctorDesc(Object info) {
        String result = "";
        switch (recorderType) {
            case 1:
                // 生成血压描述：数据范围、收缩压、舒张压
                BloodPressureInfo bloodPressureInfo = (BloodPressureInfo) info;
                result = String.format(getString(R.string.ask_doctor_blood_pressure_unusual_data_range), bloodPressureInfo.getRangeDesc());
                result += String.format(getString(R.string.ask_doctor_blood_pressure_unusual_data_sysValue), bloodPressureInfo.getSysValue());
                result += String.format(getString(R.string.ask_doctor_blood_pressure_unusual_data_diavalue), bloodPressureInfo.getDiaValue());
                break;
            case 4:
                // 生成心率描述：数据范围、数值
                HeartRateInfo heartRateInfo = (HeartRateInfo) info;
                result = String.format(getString(R.string.ask_doctor_heart_rate_unusual_data_range), heartRateInfo.getRangeDesc());
                result += String.format(getString(R.string.ask_doctor_heart_rate_unusual_data_heartvalue), heartRateInfo.getHeartRateValue());
                break;
            case 5:
                // 生成血糖描述：餐前/餐后、数据范围、数值
                BloodSugarInfo bloodSugarInfo = (BloodSugarInfo) info;
                String rangeDesc = getString(R.string.equipment_measure_bloodsugar_beforemeal);
                // User states 5, 7 and 9 select the after-meal label; every other state, including
                // unexpected ones, falls back to the before-meal label set just above.
                if (bloodSugarInfo.getUserState() == 5 || bloodSugarInfo.getUserState() == 7 ||
                        bloodSugarInfo.getUserState() == 9)
                    rangeDesc = getString(R.string.equipment_measure_bloodsugar_aftermeal);
                // The range description is appended straight after the meal label with no
                // separator, and the combined text fills the range format string.
                rangeDesc += bloodSugarInfo.getRangeDesc();

                result = String.format(getString(R.string.ask_doctor_blood_sugar_unusual_data_range), rangeDesc);
                result += String.format(getString(R.string.ask_doctor_blood_sugar_unusual_data_value), bloodSugarInfo.getSugarValue());
                break;
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        // Branches that start an activity themselves leave intent null, so the shared
        // startActivity at the end runs only for branches that built one.
        Intent intent = null;
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.activity_measure_result_ui_health_tips_layout:
                // Guests are sent to login instead of the depth report; the report receives the
                // record type converted from recorderType.
                if (!PesLoginManager.getInstance().getPesUserInfo().isGuest()) {
                    intent = new Intent(getActivity(), SingleDepthReportUI.class);
                    bundle.putInt("cn.velmeria.health.ui.extra_key_enter_type", TypeConvertUtil.measureType2RecordType(recorderType));
                    intent.putExtras(bundle);
                } else {
                    ActivitySwitcher.triggerLogin(this, -1);
                }
                break;
            case R.id.activity_measure_result_ui_ask_doctor_btn:
                // Returns early for guests so no intent is built and buildAskDoctorDesc is not
                // called.
                if (PesLoginManager.getInstance().getPesUserInfo().isGuest()){
                    ActivitySwitcher.triggerLogin(this,-1);
                    return;
                }
                intent = new Intent(this, AskDoctorUI.class);
                intent.putExtra("cn.velmeria.health.ui.extra_data_drug_name", buildAskDoctorDesc(selectedInfo));
                break;
            case R.id.activity_measure_result_ui_measure_again_button:
                // Three paths: device type 0 reopens manual input for the same type, device types
                // 1 and 2 reopen the device measure screen with the device type as the id, and any
                // other type first looks up bound devices asynchronously.
                if (deviceType == 0) {
                    // 手动输入，跳转手动输入界面
                    intent = new Intent(this, HandInputMeasureUI.class);
                    intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_type", recorderType);
                    // finish() only marks the activity to close; the manual-input intent is still
                    // started by the shared startActivity at the end of this method.
                    finish();
                } else if (deviceType == 2 || deviceType == 1) {
                    // 跳转到设备测量界面
                    Intent deIntent = new Intent(this, DeviceMeasureUI.class);
                    deIntent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", deviceType);
                    startActivity(deIntent);
                    finish();
                } else {
                    // 检测绑定设备
                    DeviceManager.getInstance().getBindDevicesFromDb(PesLoginManager.getInstance().getUid(), deviceType, new DeviceBindCallback(this));
                }
                break;
        }

        // The null check covers guest clicks, the device branches that start their own activity,
        // and clicks on views without a case.
        if (intent != null)
            startActivity(intent);
    }

    @Override
    public boolean onActionBarClickListener(int id) {
        // Back returns to the tab host on tab 0 and closes this screen; other action-bar ids are
        // ignored. The method returns false for every id.
        switch (id) {
            case HActionBar.FUNCTION_BACK:
                TabHostAct.startActivity(getContext(), 0);
                finish();
                break;
        }
        return false;
    }


    // #Region OnSaveCallbacks
    @Override
    public void onSaveBPMesureResultStateChanged(int state, BloodPressureInfo bpInfo, HeartRateInfo hrInfo) {
        // A state of 0 is handled as success; any other state goes to the failure path.
        if (state == 0) {
            // Record type 1 shows the pressure details and type 4 the heart-rate details. Only the
            // shown path stores its own info in selectedInfo for the ask-doctor text.
            if (recorderType == 1) {
                selectedInfo = bpInfo;
                showHealthTip(bpInfo.getShortDesc());
                showRangeChart(bpInfo, ColorUtil.getBloodPressureRangeColor());
                int bpColor = bpInfo.getColorValue();
                // Pressure colors 2, 9, 10 and 11 show the ask-doctor button; for heart rate
                // below, colors 3 and 9 do. The button is never hidden again here once shown.
                if (bpColor == 2 || bpColor == 9 || bpColor == 10 || bpColor == 11)
                    askDoctorButton.setVisibility(View.VISIBLE);
                // The heart-rate row is added only for device measurements, matching the early
                // return in showOtherDataIndicators for manual entries.
                if (deviceType != 0)
                    showHeartRate(hrInfo);
            } else {
                selectedInfo = hrInfo;
                showHealthTip(hrInfo.getShortDesc());
                showRangeChart(hrInfo, ColorUtil.getHeartRateRangeColor());
                int color = hrInfo.getColorValue();
                if (color == 3 || color == 9)
                    askDoctorButton.setVisibility(View.VISIBLE);
            }

            // Posted after the tip and range chart are set, so they are filled in before the
            // connecting area is removed.
            sendShowResultMsg();

            // query bind device
            DeviceManager.getInstance().getBindDevicesFromDb(PesLoginManager.getInstance().getUid(), 1,
                    new BpHrBindCallback(this, bpInfo));
            // Two bound-device lookups run for every pressure or heart-rate save, for device types
            // 1 and 5, each with its own callback object holding the pressure info.
            DeviceManager.getInstance().getBindDevicesFromDb(PesLoginManager.getInstance().getUid(), 5,
                    new BpDeviceBindCallback(this, bpInfo));
        } else {
            sendFailMsg();
        }
    }

    /**
     * Resets otherDatas and sends one query per OTHER_DATA_WEIGHT entry with start and end both
     * equal to currentDt and 2 as the fourth argument. Replies may come back in any order; the
     * sorting in the callback does not depend on arrival order.
     */
    private void queryHistoricalData(long currentDt) {
        otherDatas = new OtherDatas();
        for (int i = 0; i < OTHER_DATA_WEIGHT.length; i++) {
            MeasureRecordManager.getInstance().getHistoricalMeasureRecords(OTHER_DATA_WEIGHT[i], currentDt, currentDt, 2, this);
        }
    }

    @Override
    public void onSaveWeightMesureResultStateChanged(int state, WeightInfo weightInfo) {
        // On success the weight tip uses the BMI color scale for the range chart.
        if (state == 0) {
            showHealthTip(weightInfo.getShortDesc());
            showRangeChart(weightInfo, ColorUtil.getBMIRangeColor());

            sendShowResultMsg();

            // start query other data
            if (deviceType != 0)
                queryHistoricalData(weightInfo.getInsertDt());

            // query bind device
            DeviceManager.getInstance().getBindDevicesFromDb(PesLoginManager.getInstance().getUid(), 2,
                    new WeightBmiBindCallback(this, weightInfo));
            // Weight saves always query bound devices of types 2 and 6, whether the result was
            // typed in or came from a device.
            DeviceManager.getInstance().getBindDevicesFromDb(PesLoginManager.getInstance().getUid(), 6,
                    new WeightFatBindCallback(this, weightInfo));
        } else {
            sendFailMsg();
        }
    }

    @Override
    public void onSaveWeightMesureResultStateChanged(int state, WeightInfo weightInfo, BMIInfo bmiInfo, FatRateInfo fatRateInfo, MuscleRateInfo muscleInfo,
                                                     BMRInfo bmrInfo, WaterInfo waterInfo, VisceralFatInfo vfiInfo, BoneInfo boneInfo, ProteinInfo proteinInfo) {
    }

    @Override
    public void onSaveHeightMesureResultStateChanged(int state, HeightInfo heightInfo) {
        // Height, step count and sleep saves follow the same pattern: tip, range chart with their
        // own color scale, then the show-result message, with no extra queries.
        if (state == 0) {
            showHealthTip(heightInfo.getShortDesc());
            showRangeChart(heightInfo, ColorUtil.getHeightRangeColor());
            sendShowResultMsg();
        } else {
            sendFailMsg();
        }
    }

    @Override
    public void onSaveSCMesureResultStateChanged(int state, StepCountInfo scInfo) {
        // Step count uses the goal-based range chart branch because recorderType is 11 for these
        // results.
        if (state == 0) {
            showHealthTip(scInfo.getShortDesc());
            showRangeChart(scInfo, ColorUtil.getStepCountRangeColor());
            sendShowResultMsg();
        } else {
            sendFailMsg();
        }
    }

    @Override
    public void onSaveSleepMesureResultStateChanged(int state, SleepInfo sleepInfo) {
        // Sleep results use the standard range chart branch with the sleep color scale.
        if (state == 0) {
            showHealthTip(sleepInfo.getShortDesc());
            showRangeChart(sleepInfo, ColorUtil.getSleepRangeColor());
            sendShowResultMsg();
        } else {
            sendFailMsg();
        }
    }

    @Override
    public void onSaveBGMesureResultStateChanged(int state, BloodSugarInfo bloodSugarInfo) {
        // Only a state of 0 shows the blood-sugar result; any other state shows the failure state.
        if (state == 0) {
            // Stored for buildAskDoctorDesc, whose case 5 casts selectedInfo back to
            // BloodSugarInfo.
            selectedInfo = bloodSugarInfo;
            showHealthTip(bloodSugarInfo.getShortDesc());
            showRangeChart(bloodSugarInfo, ColorUtil.getBloodGlucoseRangeColor());
            sendShowResultMsg();
            int bsColor = bloodSugarInfo.getColorValue();
            // Blood-sugar colors 3, 5, 7 and 9 reveal the ask-doctor button. Here the result
            // message is posted before the button check, unlike the pressure callback.
            if (bsColor == 3 || bsColor == 5 || bsColor == 7 || bsColor == 9)
                askDoctorButton.setVisibility(View.VISIBLE);


            // Queries bound devices of type 7 with a callback that keeps the blood-sugar info.
            DeviceManager.getInstance().getBindDevicesFromDb(PesLoginManager.getInstance().getUid(), 7,
                    new GlucoseBindCallback(this, bloodSugarInfo));
        } else {
            sendFailMsg();
        }
    }
    // #EndRegion

    void resizeDialog(Dialog dialog) {
        // Sets the dialog width to 95 percent of the display width and lets the height wrap the
        // content; for a 1080-pixel display the width becomes 1026 pixels.
        WindowManager windowManager = getWindowManager();
        Window dialogWindow = dialog.getWindow();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = (int) (display.getWidth() * 0.95);
        p.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(p);
    }

    /**
     * Collects the replies to queryHistoricalData. Each non-empty reply stores its first record in
     * otherDatas, updates the sorted list and count, and the eighth non-empty reply draws the list
     * and the hint.
     */
    @Override
    public void onGetHistoricalMeasureRecordStateChanged(int seq, int measureType, long startTime, long endTime, int resultType, ArrayList<BaseMeasureResult> results) {
        // Replies after the activity is destroyed, before otherDatas exists, or with a null or
        // empty list are dropped without counting, so an empty reply for any type keeps
        // receivedCount below 8 and the list is not drawn.
        if (!isActivityDestroyed() && otherDatas != null && results != null && results.size() > 0) {
            // Counted before the type switch, so a reply with a measure type outside the eight
            // cases still counts toward the total of 8.
            receivedCount++;
            boolean needAdd = true;
            // set result record
            switch (measureType) {
                case 10:
                    otherDatas.setBmiInfo((BMIInfo) results.get(0));
                    break;
                case 15:
                    otherDatas.setFatRateInfo((FatRateInfo) results.get(0));
                    break;
                case 14:
                    otherDatas.setMuscleRateInfo((MuscleRateInfo) results.get(0));
                    break;
                case 7:
                    otherDatas.setBmrInfo((BMRInfo) results.get(0));
                    break;
                case 8:
                    otherDatas.setWaterInfo((WaterInfo) results.get(0));
                    break;
                case 9:
                    otherDatas.setVisceralFatInfo((VisceralFatInfo) results.get(0));
                    break;
                case 16:
                    otherDatas.setBoneInfo((BoneInfo) results.get(0));
                    break;
                case 17:
                    otherDatas.setProteinInfo((ProteinInfo) results.get(0));
                    break;
            }

            // update other count
            int color = results.get(0).getColorValue();
            // Only colors other than 6, 12 and 13 go into sortedTypes and otherCount; replies with
            // those three colors are drawn in showOtherDataList's second pass instead.
            if (color != 6 && color != 12 && color != 13) {
                if (sortedTypes == null)
                    sortedTypes = new ArrayList<>();

                // Insertion sort by position in OTHER_DATA_WEIGHT. For example, with [15, 9] and a
                // new 14: position 2 is not below 15's position 1, but is below 9's position 5, so
                // 14 goes in at index 1, giving [15, 14, 9].
                if (sortedTypes.size() > 0) {
                    for (int i = 0; i < sortedTypes.size(); i++) {
                        if (indexOfOtherWeight(measureType) < indexOfOtherWeight(sortedTypes.get(i))) {
                            sortedTypes.add(i, measureType);
                            needAdd = false;
                            break;
                        }
                    }
                }

                // Reached when the list was empty or no element has a later position, so the new
                // type is appended at the end.
                if (needAdd)
                    sortedTypes.add(measureType);
                otherCount++;
            }

            // create other data list
            if (receivedCount == 8 && !isActivityDestroyed() && otherDatas != null) {
                // Redrawn only once per set of queries, when the non-empty reply count reaches
                // exactly 8; the recheck of destruction and otherDatas repeats the outer guard.
                showOtherDataList();
                showOtherDataHint();
            }
        }
    }

    /**
     * Returns the position of measureType in OTHER_DATA_WEIGHT by a full linear scan. A type not
     * in the array returns 0 and sorts as if it were the first entry, 10.
     */
    private int indexOfOtherWeight(int measureType) {
        int result = 0;
        for (int i = 0; i < OTHER_DATA_WEIGHT.length; i++) {
            if (measureType == OTHER_DATA_WEIGHT[i])
                result = i;
        }
        // If a value appeared more than once the last position would win, because the loop keeps
        // overwriting result without breaking.
        return result;
    }
}
