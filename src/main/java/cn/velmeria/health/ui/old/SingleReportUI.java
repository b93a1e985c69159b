/*
 * Shows a brief report for one kind of health measurement, chosen by an int entry type passed in
 * the launching intent, and routes the user to measuring, manual input, history, deeper reports or
 * a doctor list. onCreate reads the type, sets the title, and asks the manager objects for bound
 * devices, supported devices and stored records; the database callback then fills the value, unit,
 * tips, range bar and trend chart from the first stored result. The device-category code picked
 * while filling the views is reused to look up the bound device and to choose what the measure
 * button opens. A per-type first-visit flag kept in HealthPreferences decides whether the help
 * window opens on entry, and the finishOnStop flag decides whether this screen closes once another
 * activity covers it.
 */
package cn.velmeria.health.ui.old;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.Display;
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
import cn.velmeria.health.entity.BMIInfo;
import cn.velmeria.health.entity.BMRInfo;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.entity.BoneInfo;
import cn.velmeria.health.entity.FatRateInfo;
import cn.velmeria.health.entity.HeartRateInfo;
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.entity.MuscleRateInfo;
import cn.velmeria.health.entity.ProteinInfo;
import cn.velmeria.health.entity.SleepInfo;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.entity.VisceralFatInfo;
import cn.velmeria.health.entity.WaterInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.health.MeasureRecordManager;
import cn.velmeria.health.ui.home.devicemeasure.BindDeviceUI;
import cn.velmeria.health.ui.home.devicemeasure.DeviceMeasureUI;
import cn.velmeria.health.ui.home.devicemeasure.HandInputMeasureUI;
import cn.velmeria.health.ui.home.doctor.GZDoctorListUI;
import cn.velmeria.health.dialog.CustomHelpWindow;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.HealthDataPauseUtil;
import cn.velmeria.health.util.common.ColorUtil;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.chart.LineChartView;
import cn.velmeria.health.customView.chart.RangeView;

import java.util.ArrayList;

/**
 * 简要单项数据报告 
 * */ 
public class SingleReportUI extends BaseActivity implements View.OnClickListener,DeviceManager.IOnGetBindDeviceCallback,DeviceManager.IOnGetSupportDeviceCallback,HActionBar.OnActionBarClickListener{
	public final String TAG=SingleReportUI.class.getSimpleName();
	
	/**
	 * Derived from the hash code of the fully qualified class name, so every instance holds the
	 * same int value.
	 */
	public final int ID = SingleReportUI.class.getName().hashCode();// 单项模块

	/**
	 * Key of the int extra read by readEntryType; its value (1 to 17 in the switches below)
	 * selects the title, help text, record type and device category for the whole screen.
	 */
	public static final String SINGLREPORT_ENTYPE="SINGLEREPORT_ENTTYPE";
	
	
	public static final String EXTRA_KEY_BRIEFREPORTITEM_DATA = "cn.velmeria.health.ui.extra_key_briefreportitem_data";
	public static final String EXTRA_KEY_BRIEFREPORTITEM_RESULT_DATA = "cn.velmeria.health.ui.extra_key_briefreportitem_result_data";
	public static final String EXTRA_KEY_EQUIPMENT_TYPE = "cn.velmeria.health.ui.extra_key_equipment_type";//体质率
	public static final String EXTRA_KEY_EQUIPMENT_TYPE_FATRATE = "cn.velmeria.health.ui.extra_key_equipment_type_fatRate";//体脂率
	public static final String EXTRA_KEY_EQUIPMENT_TYPE_MUSCLERATE = "cn.velmeria.health.ui.extra_key_equipment_type_muscleRate";//肌肉率
	public static final String EXTRA_KEY_EQUIPMENT_TYPE_WATERRATE = "cn.velmeria.health.ui.extra_key_equipment_type_waterRate";//水含量
	public static final String EXTRA_KEY_EQUIPMENT_TYPE_VISCERALFAT = "cn.velmeria.health.ui.extra_key_equipment_type_visceralFat";//内脂等级
	
	public static final int VERTICAL_LINE_NUMBER = 8;
	
	public static final int HELP_WINDOW_TAG_FRIST = 0;
	public static final int HELP_WINDOW_TAG_NORMAL = 1;
	
	
	
    /**
     * These managers are never assigned in this class; they carry the HApplication.Manager
     * annotation, and onCreate calls into them immediately, so they must already hold instances by
     * the time onCreate runs.
     */
    @HApplication.Manager
    private PesUserManager  userManager;
	@HApplication.Manager
	private DBManager dbManager;
	@HApplication.Manager
	private DeviceManager deviceManager;
	@HApplication.Manager
	private MeasureRecordManager measureRecordManager;
	
	private HActionBar actionBar;
	private TextView valueText;
	
	private TextView unitText;
	private ImageView pillIcon;
	private TextView timeText;
	private TextView mealText;
	private TextView goalText;
	private RangeView rangeView;
	private TextView tipsText;
	private RelativeLayout tipsLayout;
	private View oneLine;
	private RelativeLayout recentLayout;
	private LineChartView chartView;
	private Button measureButton,handInputButton;
	/**
	 * Element 0 of the records returned by the database; updateOfflineState, updateRangeView and
	 * getAskDoctorDesc all read it, and it stays null until a database callback delivers at least
	 * one record.
	 */
	private BaseMeasureResult measureResult;
	private ArrayList<BaseMeasureResult> measureResults;
	private Button askDoctorButton;
	
	/** 当前项数据类型 */
	private int entryType;
	public static final String DEVICE_NAME="device_name";
	
	public static final int MESSAGE_STATE_CHANGE = 1;
	public static final int MESSAGE_READ = 2;
	public static final int MESSAGE_WRITE = 3;
	public static final int MESSAGE_DEVICE_NAME = 4;
	public static final int MESSAGE_TOAST = 5;
	public static final int MESSAGE_LOST = 6;
	
	/**
	 * Written by both the bind-device callback built in loadRecordsFromDb and this activity's own
	 * onGetBindDeviceStateChanged; the measure button passes it on to DeviceMeasureUI.
	 */
	private BindDeviceInfo bindDeviceInfo;

	/**
	 * Device category derived from the record type in loadRecordsFromDb: 1 for blood pressure and
	 * heart rate, 7 for blood sugar, 2 for the body-composition types, 4 for steps and sleep;
	 * height leaves it at its default of 0.
	 */
	private int deviceType;

	/**
	 * Recreated on every database load and handed to getBindDevicesFromDb; it only stores the
	 * result and does not touch button visibility.
	 */
	private DeviceManager.IOnGetBindDeviceCallback bindDeviceCallback;
	/**
	 * When true, onStop finishes this activity; onResume clears it, and the hand-input path sets
	 * it just before starting another screen.
	 */
	private boolean finishOnStop;

	
	public static final int CODE_MESURE_RESPONSE = 0;
	
	/** 设备列表 */
	private ArrayList<SupportDevice> supportDevices;
	
	private LinearLayout offlineLayout;
	
	/**
	 * Created in findViews, so showHelpDialog and resizeDialog may only run after findViews.
	 */
	private CustomHelpWindow helpWindow ;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Only message 16 is registered in registerHandler; it re-runs the database load so the
		// whole report is rebuilt from the latest stored records.
		switch (msg.what) {
		case 16://测量记录更新
			loadRecordsFromDb();
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_report_ui);
		// entryType must be read first, because the title, the help window and both record loads
		// all switch on it.
		readEntryType();
		findViews();
		// Registers for message 16 before any loading starts, so a record update that arrives
		// during setup still triggers a reload.
		registerHandler();
		
		setActionBarTitle();
		loadBindDevice();
		loadSupportDevices();
		// The database load fills the views asynchronously through its callback and may finish the
		// activity when no records exist; the network load afterwards does not change the views
		// itself.
		loadRecordsFromDb();
		loadRecordsFromNet(true);
		// With the first-visit tag the help window opens only if this type's preference flag is
		// still true, and that flag is then cleared.
		showHelpDialog(HELP_WINDOW_TAG_FRIST);
		// Listeners are attached last, after every view has been found.
		bindClickListeners();
	};
	
	@Override
	protected void onResume(){
		super.onResume();
		// Clearing the flag here means the finish-on-stop request only applies to the stop that
		// directly follows the launch that set it.
		finishOnStop = false;
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		// Hand input sets finishOnStop before starting its screen, so this report closes as soon
		// as it is covered and does not remain underneath in the back stack.
		if (finishOnStop) {
			finish();
		}
	}
	
	
    private void readEntryType(){
		// A missing extra yields 0, which matches no case in any switch, so the screen keeps its
		// layout defaults and no help window opens.
		entryType=getIntent().getIntExtra(SINGLREPORT_ENTYPE, 0);
	}
	
	
	private void findViews(){
		actionBar=(HActionBar) findViewById(R.id.single_report_actionbar);
		valueText=(TextView) findViewById(R.id.single_report_values);
		unitText=(TextView) findViewById(R.id.single_report_unit);
		pillIcon=(ImageView) findViewById(R.id.single_report_pill);
		timeText=(TextView) findViewById(R.id.single_report_time);
		mealText=(TextView) findViewById(R.id.single_report_meal);
		goalText=(TextView) findViewById(R.id.single_report_goal);
		rangeView=(RangeView) findViewById(R.id.single_report_range_chart);
		tipsText=(TextView) findViewById(R.id.single_report_health_tips);
		tipsLayout=(RelativeLayout) findViewById(R.id.health_tips_layout);
		oneLine = findViewById(R.id.one_line);
		recentLayout=(RelativeLayout) findViewById(R.id.thisrecently_layout);
		chartView=(LineChartView) findViewById(R.id.single_report_chart);
		measureButton=(Button) findViewById(R.id.singlereport_equimpment_measure_button);
		handInputButton=(Button) findViewById(R.id.singlereport_handinput_button);
		askDoctorButton=(Button) findViewById(R.id.singlereport_to_askdoctor_btn);
		// The help window is built together with the views so that showHelpDialog, called later in
		// onCreate, can use it.
		helpWindow=new CustomHelpWindow(this);
		offlineLayout = (LinearLayout) findViewById(R.id.single_report_offline_ll);
	}
	
	
	private void registerHandler(){
		// Subscribes this activity to message 16, which handleMessage treats as a trigger to
		// reload records.
		registMessage(16);
	}
	
	private void bindClickListeners(){
		measureButton.setOnClickListener(this);

		handInputButton.setOnClickListener(this);
		tipsLayout.setOnClickListener(this);
		actionBar.setOnActionBarClickListener(this);
		askDoctorButton.setOnClickListener(this);
		// This is the same view held in recentLayout; tapping the recent-records area opens the
		// history screen for the current type.
		findViewById(R.id.thisrecently_layout).setOnClickListener(this);
	}
	
	 
	
	private void updateOfflineState(){
		// A non-blank range description counts as online data: the offline notice is hidden and
		// the tips and range bar are shown; a null or whitespace-only description shows the
		// offline notice and leaves the tips and range bar visibility as it was.
		if(measureResult.getRangeDesc() != null && measureResult.getRangeDesc().trim().length() > 0){
			offlineLayout.setVisibility(View.GONE);
			tipsLayout.setVisibility(View.VISIBLE);
			rangeView.setVisibility(View.VISIBLE);
		}else{
			offlineLayout.setVisibility(View.VISIBLE);
		}
		// The divider is shown in both cases.
		oneLine.setVisibility(View.VISIBLE);
	}
	
	private void setActionBarTitle() {
		// Codes 6 and 13, and any other unlisted value, leave the action bar title unchanged.
		switch (entryType) {
		case 1://血压
			actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_bloodpressure));
			break;
		case 2://身高
			actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_height));
			break;
		case 3://体重
			actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_weight));
			break;
		case 4://心率
			actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_heartrate));
			break;
		case 5://血糖
			actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_bloodglucose));
			break;
		case 7://基础代谢
			actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_bmr));
			break;
		case 8://水含量
			actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_water));
			break;
		case 9://内脂等级
			actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_visceralfat));
			break;
		case 10://bmi
			actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_bmi));
			break;
		case 11://计步
			actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_step));
			break;
		case 12://睡眠
			actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_sleep));
			break;
		case 14://肌肉率
			actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_musclerate));
			break;
		case 15://体脂率
			actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_fatrate));
			break;
			
		case 16://骨量
			actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_bone_mass));
			break;
			
		case 17://蛋白质
			actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_protein));
			break;

		default:
			break;
		}
	}
     
	private void loadRecordsFromDb(){
		// The callback's type argument, not entryType, drives the switch below, so the views
		// follow the kind of records that actually came back.
		measureRecordManager.getMeasureRecordFromDb(entryType,new MeasureRecordManager.IOnGetRecordFromDbCallback() {
			
			@Override
			public void onGetRecordFromDbStateChanged(int type,ArrayList<BaseMeasureResult> results) {
				
			     // The recent-records area and the chart are filled before the empty check, so for
			     // an empty list the chart is set up briefly before finish is called.
			     recentLayout.setVisibility(View.VISIBLE);
				 LineChartView.setupLineChartView(chartView, type, results);
				
				 SingleReportUI.this.measureResults  = results;
				 // With no stored records there is nothing to show, so the activity closes itself
				 // and skips every step below.
				 if(measureResults.size() == 0){//如果没有数据就不启动
					finish();
					return;
				 }
				 // Element 0 becomes the result shown in the header, the range bar and the
				 // ask-doctor text.
				 measureResult=measureResults.get(0);
				 int colorValue=measureResult.getColorValue();
				
					// Runs before the switch, so the rangeView visibility tested at the end
					// already reflects whether this result has a range description.
					updateOfflineState();
				
				// A fresh callback is built on every load; it is used only by the bound-device
				// lookup after the switch.
				bindDeviceCallback=new DeviceManager.IOnGetBindDeviceCallback() {
					
					@Override
					public void onGetBindDeviceStateChanged(BindDeviceInfo bindDevice) {
						bindDeviceInfo=bindDevice;
					}
				};
				// Default time text for every type; step count and sleep replace it below with a
				// different date format.
				timeText.setText(DateUtils.formatMillisecondToShowDt(measureResult.getInsertDt()));
				
				ArrayList<Integer> colors=null;
				
				// Each case casts measureResult to the entity class of its type, sets the unit and
				// value text, shows the buttons that apply, picks the range colours and, for most
				// types, sets deviceType; an unlisted type leaves colors null, so the range bar is
				// not redrawn.
				switch (type) {
				case 1://血压
					deviceType=1;
					
					measureButton.setVisibility(View.VISIBLE);
					measureButton.setText(getString(R.string.measure_blood_pressure_measure));
					
					//特定测量结果显示“问医生”按钮
					if(colorValue ==2 || colorValue == 9 || colorValue ==10 || colorValue ==11){
						askDoctorButton.setVisibility(View.VISIBLE);
					}
					BloodPressureInfo bloodPressureInfo=(BloodPressureInfo) measureResult;
					
					// INVISIBLE rather than GONE keeps the pill icon's space in the layout when no
					// medication is recorded.
					pillIcon.setVisibility(bloodPressureInfo.getIsMedication()==1?View.VISIBLE:View.INVISIBLE);
					unitText.setText(getResources().getString(R.string.unit_bloodpresure));
					valueText.setText(bloodPressureInfo.getSysValue()+"/"+bloodPressureInfo.getDiaValue());
					tipsText.setText(bloodPressureInfo.getShortDesc());
					
					handInputButton.setVisibility(View.VISIBLE);
					colors=ColorUtil.getBloodPressureRangeColor();
					
					
					break;
				case 2://身高
					handInputButton.setVisibility(View.VISIBLE);
					HeightInfo heightInfo=(HeightInfo) measureResult;
					unitText.setText(getResources().getString(R.string.unit_height));
					valueText.setText(heightInfo.getHeight()+"");
					tipsText.setText(heightInfo.getShortDesc());
					colors=ColorUtil.getHeightRangeColor();
					break;
				case 4://心率
					deviceType=1;
					measureButton.setVisibility(View.VISIBLE);
				
					measureButton.setText(getString(R.string.measure_blood_pressure_measure));
				
					//特定测量结果显示“问医生”按钮
					if(colorValue ==3 || colorValue ==9){
						askDoctorButton.setVisibility(View.VISIBLE);
					}
					HeartRateInfo heartRareInfo=(HeartRateInfo) measureResult;
					unitText.setText(getResources().getString(R.string.unit_heartrate));
					valueText.setText(heartRareInfo.getHeartRateValue()+"");
					
					tipsText.setText(heartRareInfo.getShortDesc());
					handInputButton.setVisibility(View.VISIBLE);
					colors=ColorUtil.getHeartRateRangeColor();
					
					break;
				case 5://血糖
					
					// Blood sugar uses device category 7, which is also the only category whose
					// device lookup is handled by the 5/11/12 branch of the measure button.
					deviceType=7;
					
					measureButton.setVisibility(View.VISIBLE);
					measureButton.setText(getString(R.string.measure_blood_glucose_measure));
					
					handInputButton.setVisibility(View.VISIBLE);
					
					//特定测量结果显示“问医生”按钮
					if(colorValue ==3 || colorValue ==5 || colorValue ==7 || colorValue ==9 ){
						askDoctorButton.setVisibility(View.VISIBLE);
					}
					
					BloodSugarInfo bloodSugarInfo=(BloodSugarInfo) measureResult;
					
					pillIcon.setVisibility(bloodSugarInfo.getIsMedication()==1?View.VISIBLE:View.INVISIBLE);
					// The meal-state text is set only for blood sugar; other types leave mealText
					// as the layout defines it.
					mealText.setText(HealthDataPauseUtil.getUserEatStateDesc(bloodSugarInfo.getUserState()));
					unitText.setText(getResources().getString(R.string.unit_bloodglucose));
					valueText.setText(bloodSugarInfo.getSugarValue()+"");
					
					tipsText.setText(bloodSugarInfo.getShortDesc());
					colors=ColorUtil.getBloodGlucoseRangeColor();
					break;
				case 10://bmi

					deviceType=2;
					
					measureButton.setVisibility(View.VISIBLE);
					measureButton.setText(getString(R.string.measure_physique_measure));
					
					//特定测量结果显示“问医生”按钮
					if(colorValue ==4 || colorValue ==9 || colorValue ==11 ){
						askDoctorButton.setVisibility(View.VISIBLE);
					}
					
					BMIInfo bMIInfo=(BMIInfo) measureResult;
					unitText.setText(getResources().getString(R.string.unit_bmi));
					valueText.setText(bMIInfo.getBmiValue()+"");
					
					tipsText.setText(bMIInfo.getShortDesc());
					colors=ColorUtil.getBMIRangeColor();

					break;
				case 3://体重
					
					deviceType=2;
					measureButton.setVisibility(View.VISIBLE);
					handInputButton.setVisibility(View.VISIBLE);
					
					measureButton.setText(getString(R.string.measure_physique_measure));
					
					WeightInfo weightInfo=(WeightInfo) measureResult;
					unitText.setText(getResources().getString(R.string.unit_weight));
					valueText.setText(weightInfo.getWeight()+"");
					
					tipsText.setText(weightInfo.getShortDesc());
					// Weight reuses the BMI colour set for its range bar.
					colors=ColorUtil.getBMIRangeColor();
					break;
				case 7://基础代谢
					deviceType=2;
					
					measureButton.setVisibility(View.VISIBLE);
					measureButton.setText(getString(R.string.measure_physique_measure));
					BMRInfo bmrInfo=(BMRInfo) measureResult;
					unitText.setText(getResources().getString(R.string.unit_calorie));
					valueText.setText(bmrInfo.getBmr()+"");
					
					tipsText.setText(bmrInfo.getShortDesc());
					colors=ColorUtil.getBasicMetabolismRangeColor();
					break;
				case 8://水含量
					deviceType=2;
					
					measureButton.setVisibility(View.VISIBLE);
					measureButton.setText(getString(R.string.measure_physique_measure));
					WaterInfo waterInfo=(WaterInfo) measureResult;
					unitText.setText(getResources().getString(R.string.unit_percent));
					valueText.setText(waterInfo.getWaterRate()+"");
					
					tipsText.setText(waterInfo.getShortDesc());
					colors=ColorUtil.getWaterRangeColor();
					break;
				case 9://内脂等级
					deviceType=2;
					
					measureButton.setVisibility(View.VISIBLE);
					measureButton.setText(getString(R.string.measure_physique_measure));
					VisceralFatInfo visceralFatInfo=(VisceralFatInfo) measureResult;
					
					// No unit text is set for visceral fat, so unitText keeps its layout value.
					valueText.setText(visceralFatInfo.getVisceralFatRate()+"");
					
					tipsText.setText(visceralFatInfo.getShortDesc());
					colors=ColorUtil.getVisceralFatRangeColor();
					break;
					
	            case 11://计步
	            	
	            	deviceType=4;
	            	
	            	// Overwrites the time set above with millisecondToDate formatting for step
	            	// count; sleep does the same.
	            	timeText.setText(DateUtils.millisecondToDate(measureResult.getInsertDt()));
	            	//	无论是否绑定设备，都显示此按钮，
	            	measureButton.setVisibility(View.VISIBLE);
					measureButton.setText(getString(R.string.singlemeasure_syncbutton));//同步数据字段
					
					StepCountInfo stepCountInfo=(StepCountInfo) measureResult;
					
					unitText.setText(getResources().getString(R.string.unit_step));
					valueText.setText(stepCountInfo.getStepValue()+"");
					
					tipsText.setText(stepCountInfo.getShortDesc());
					
					// Only step count shows the goal label with its icon; the range bar later
					// draws a goal marker for it as well.
					goalText.setText(getResources().getString(R.string.myhealth_briereport_goal));
					goalText.setCompoundDrawablesWithIntrinsicBounds(
							getResources().getDrawable(R.drawable.ic_stepcount_goal), null, null, null);
					colors=ColorUtil.getStepCountRangeColor();
					break;
	            case 12://睡眠
	            	
	            	deviceType=4;
	            	
	            	timeText.setText(DateUtils.millisecondToDate(measureResult.getInsertDt()));
	            	//	无论是否绑定设备，都显示此按钮
	            	measureButton.setVisibility(View.VISIBLE);
					measureButton.setText(getString(R.string.singlemeasure_syncbutton));
					SleepInfo sleepInfo=(SleepInfo) measureResult;
					
					unitText.setText(getResources().getString(R.string.unit_hour));
					valueText.setText(sleepInfo.getSleepTime()+"");
					
					tipsText.setText(sleepInfo.getShortDesc());
					colors=ColorUtil.getSleepRangeColor();
					break;
				case 14://肌肉率
					deviceType=2;
					
					measureButton.setVisibility(View.VISIBLE);
					measureButton.setText(getString(R.string.measure_physique_measure));
					MuscleRateInfo muscleRateInfo=(MuscleRateInfo) measureResult;
					unitText.setText(getResources().getString(R.string.unit_percent));
					valueText.setText(muscleRateInfo.getMuscleRate()+"");
					
					tipsText.setText(muscleRateInfo.getShortDesc());
					colors=ColorUtil.getMuscleRateRangeColor();
					break;
				case 15://体脂率
					deviceType=2;
					
					measureButton.setVisibility(View.VISIBLE);
					measureButton.setText(getString(R.string.measure_physique_measure));
					FatRateInfo fatRateInfo=(FatRateInfo) measureResult;
					unitText.setText(getResources().getString(R.string.unit_percent));
					valueText.setText(fatRateInfo.getFatRate()+"");
					
					tipsText.setText(fatRateInfo.getShortDesc());
					
					colors=ColorUtil.getFateRateRangeColor();
					break;
				case 16://骨量
					deviceType=2;
					
					measureButton.setVisibility(View.VISIBLE);
					measureButton.setText(getString(R.string.measure_physique_measure));
					
					BoneInfo boneInfo=(BoneInfo) measureResult;
					unitText.setText(getResources().getString(R.string.unit_weight));
					valueText.setText(boneInfo.getBoneValue()+"");
					
					tipsText.setText(boneInfo.getShortDesc());
					colors=ColorUtil.getBoneRangeColor();
					
					break;
				case 17://蛋白质
					
					deviceType=2;
					measureButton.setVisibility(View.VISIBLE);
					measureButton.setText(getString(R.string.measure_physique_measure));
					
					ProteinInfo proteinInfo=(ProteinInfo) measureResult;
					unitText.setText(getResources().getString(R.string.unit_percent));
					// The stored protein value is scaled by 100 and truncated to an int, e.g.
					// 0.183 gives 18.3 and is shown as 18, next to the percent unit.
					valueText.setText((int)(proteinInfo.getProteinValue()*100.0F)+"");
					
					tipsText.setText(proteinInfo.getShortDesc());
					colors=ColorUtil.getProteinRangeColor();
					break;
					
				default:
					break;
				}
				
				// Height leaves deviceType at 0 and unlisted types keep whatever earlier value it
				// held, so height skips the bound-device lookup; the result arrives through
				// bindDeviceCallback and only sets bindDeviceInfo.
				if(deviceType == 7 ||
						deviceType == 1 ||
						deviceType == 2 ||
						deviceType == 4){
					deviceManager.getBindDevicesFromDb(userManager.getUid(), deviceType, bindDeviceCallback);
				}
				// The range bar is redrawn only when updateOfflineState has made it visible and a
				// colour set was chosen, so records without a range description keep the range bar
				// unchanged.
				if(rangeView.getVisibility() == View.VISIBLE){//离线数据不刷新
					if(colors != null && colors.size() > 0){
						updateRangeView(measureResult,colors);
					}
				}
				
			}
		});
	}
	
	private void loadRecordsFromNet(boolean isRefresh){
		// Without a network connection no request is made at all.
		if (!NetworkManager.hasNet()) {
			return;
		}
		if(isRefresh){
			// Requests records starting from "0" for the current type; the callback discards every
			// argument, so what the screen shows still comes only from loadRecordsFromDb.
			measureRecordManager.getMeasureRecordsFromNet(entryType,"0",new MeasureRecordManager.IOnGetRecordFromNetCallback() {
				
				@Override
				public void onGetRecordFromNetStateChanged(int flag, int errorCode, boolean hasNext, String lastDate,ArrayList<BaseMeasureResult> results) {
				}
			});
			
		}
	}
	
	/**
	 * 显示帮助信息
	 * @param showType HELP_WINDOW_TAG_FRIST：仅首次进入时显示；HELP_WINDOW_TAG_NORMAL：总是显示
	 * */ 
	private void showHelpDialog(int showType){
		// Each case has its own preference key, defaulting to true on first read, so every record
		// type tracks its first visit separately; types without a case show nothing.
		switch (entryType) {
		case 1:
			// The normal tag, used by the action bar help button, shows the window no matter what
			// the flag holds.
			if(HealthPreferences.getBooleanValue("single_report_bloodpressure_is_firstin", true) || showType== HELP_WINDOW_TAG_NORMAL){
				helpWindow.show();
				helpWindow.setTitle(getString(R.string.depth_report_helpwindow_bloodpressure_title));
				helpWindow.setContent(getString(R.string.depth_report_helpwindow_bloodpressure_content));
				
				// Only the first-visit call clears the flag, so opening help from the action bar
				// never changes whether it appears on the next entry.
				if(showType== HELP_WINDOW_TAG_FRIST){
					HealthPreferences.setBooleanValue("single_report_bloodpressure_is_firstin", false);}
			}
			break;
		case 2:
			if(HealthPreferences.getBooleanValue("single_report_height_is_firstin", true)|| showType== HELP_WINDOW_TAG_NORMAL){
				helpWindow.show();
				helpWindow.setTitle(getString(R.string.depth_report_helpwindow_height_title));
				helpWindow.setContent(getString(R.string.depth_report_helpwindow_height_content));
				
				if(showType== HELP_WINDOW_TAG_FRIST){
					HealthPreferences.setBooleanValue("single_report_height_is_firstin", false);}
			}
			break;
		case 4:
			if(HealthPreferences.getBooleanValue("single_report_heartrate_is_firstin", true)|| showType== HELP_WINDOW_TAG_NORMAL){
				helpWindow.show();
				helpWindow.setTitle(getString(R.string.depth_report_helpwindow_heartrate_title));
				helpWindow.setContent(getString(R.string.depth_report_helpwindow_heartrate_content));
				if(showType== HELP_WINDOW_TAG_FRIST){
					HealthPreferences.setBooleanValue("single_report_heartrate_is_firstin", false);
				}
			}
			break;
		case 5:
			if(HealthPreferences.getBooleanValue("single_report_bloodglucose_is_firstin", true)|| showType== HELP_WINDOW_TAG_NORMAL){
				helpWindow.show();
				helpWindow.setTitle(getString(R.string.depth_report_helpwindow_bloodglucose_title));
				helpWindow.setContent(getString(R.string.depth_report_helpwindow_bloodglucose_content));
				if(showType== HELP_WINDOW_TAG_FRIST){
					HealthPreferences.setBooleanValue("single_report_bloodglucose_is_firstin", false);
				}
			}
			break;
		case 10:
			if(HealthPreferences.getBooleanValue("single_report_bmi_is_firstin", true)|| showType== HELP_WINDOW_TAG_NORMAL){
				helpWindow.show();
				helpWindow.setTitle(getString(R.string.depth_report_helpwindow_bmi_title));
				helpWindow.setContent(getString(R.string.depth_report_helpwindow_bmi_content));
				if(showType== HELP_WINDOW_TAG_FRIST){
					HealthPreferences.setBooleanValue("single_report_bmi_is_firstin", false);
				}
			}
			break;
		case 3:
			if(HealthPreferences.getBooleanValue("single_report_weight_is_firstin", true)|| showType== HELP_WINDOW_TAG_NORMAL){
				helpWindow.show();
				helpWindow.setTitle(getString(R.string.depth_report_helpwindow_weight_title));
				helpWindow.setContent(getString(R.string.depth_report_helpwindow_weight_content));
				if(showType== HELP_WINDOW_TAG_FRIST){
					HealthPreferences.setBooleanValue("single_report_weight_is_firstin", false);
				}
			}
			break;
		case 7:
			if(HealthPreferences.getBooleanValue("single_report_bmr_is_firstin", true)|| showType== HELP_WINDOW_TAG_NORMAL){
				helpWindow.show();
				helpWindow.setTitle(getString(R.string.depth_report_helpwindow_bmr_title));
				helpWindow.setContent(getString(R.string.depth_report_helpwindow_bmr_content));
				if(showType== HELP_WINDOW_TAG_FRIST){
					HealthPreferences.setBooleanValue("single_report_bmr_is_firstin", false);
				}
			}
			break;
		case 8:
			if(HealthPreferences.getBooleanValue("single_report_water_is_firstin", true)|| showType== HELP_WINDOW_TAG_NORMAL){
				helpWindow.show();
				helpWindow.setTitle(getString(R.string.depth_report_helpwindow_water_title));
				helpWindow.setContent(getString(R.string.depth_report_helpwindow_water_content));
				if(showType== HELP_WINDOW_TAG_FRIST){
					HealthPreferences.setBooleanValue("single_report_water_is_firstin", false);
				}
			}
			break;
		case 9:
			if(HealthPreferences.getBooleanValue("single_report_visceral_fat_rate_is_firstin", true)|| showType== HELP_WINDOW_TAG_NORMAL){
				helpWindow.show();
				helpWindow.setTitle(getString(R.string.depth_report_helpwindow_visceralfat_title));
				helpWindow.setContent(getString(R.string.depth_report_helpwindow_visceralfat_content));
				if(showType== HELP_WINDOW_TAG_FRIST){
					HealthPreferences.setBooleanValue("single_report_visceral_fat_rate_is_firstin", false);
				}
			}
			break;
			
			
       case 11:
    	   if(HealthPreferences.getBooleanValue("single_report_stepcount_is_firstin", true)|| showType== HELP_WINDOW_TAG_NORMAL){
				helpWindow.show();
				helpWindow.setTitle(getString(R.string.depth_report_helpwindow_stepcount_title));
				helpWindow.setContent(getString(R.string.depth_report_helpwindow_stepcount_content));
				if(showType== HELP_WINDOW_TAG_FRIST){
					HealthPreferences.setBooleanValue("single_report_stepcount_is_firstin", false);
				}
			}
    	   
		   break;
       case 12:
		 if(HealthPreferences.getBooleanValue("single_report_sleep_is_firstin", true)|| showType== HELP_WINDOW_TAG_NORMAL){
				helpWindow.show();
				helpWindow.setTitle(getString(R.string.depth_report_helpwindow_sleep_title));
				helpWindow.setContent(getString(R.string.depth_report_helpwindow_sleep_content));
				if(showType== HELP_WINDOW_TAG_FRIST){
					HealthPreferences.setBooleanValue("single_report_sleep_is_firstin", false);
				}
			}
			break;
		case 14:
			
			if(HealthPreferences.getBooleanValue("single_report_muscle_rate_is_firstin", true)|| showType== HELP_WINDOW_TAG_NORMAL){
				helpWindow.show();
				helpWindow.setTitle(getString(R.string.depth_report_helpwindow_musclerate_title));
				helpWindow.setContent(getString(R.string.depth_report_helpwindow_musclerate_content));
				if(showType== HELP_WINDOW_TAG_FRIST){
					HealthPreferences.setBooleanValue("single_report_muscle_rate_is_firstin", false);
				}
			}
			break;
		case 15:
			if(HealthPreferences.getBooleanValue("single_report_fat_rate_is_firstin", true)|| showType== HELP_WINDOW_TAG_NORMAL){
				helpWindow.show();
				helpWindow.setTitle(getString(R.string.depth_report_helpwindow_fatrate_title));
				helpWindow.setContent(getString(R.string.depth_report_helpwindow_fatrate_content));
				if(showType== HELP_WINDOW_TAG_FRIST){
					HealthPreferences.setBooleanValue("single_report_fat_rate_is_firstin", false);
				}
			}
			break;
			
		case 16:
			if(HealthPreferences.getBooleanValue("single_report_bone_is_firstin", true)|| showType== HELP_WINDOW_TAG_NORMAL){
				helpWindow.show();
				helpWindow.setTitle(getString(R.string.depth_report_helpwindow_bone_title));
				helpWindow.setContent(getString(R.string.depth_report_helpwindow_bone_content));
				if(showType== HELP_WINDOW_TAG_FRIST){
					HealthPreferences.setBooleanValue("single_report_bone_is_firstin", false);
				}
			}
			break;
			
		case 17:
			if(HealthPreferences.getBooleanValue("single_report_pritein_is_firstin", true)|| showType== HELP_WINDOW_TAG_NORMAL){
				helpWindow.show();
				helpWindow.setTitle(getString(R.string.depth_report_helpwindow_protein_title));
				helpWindow.setContent(getString(R.string.depth_report_helpwindow_protein_content));
				if(showType== HELP_WINDOW_TAG_FRIST){
					HealthPreferences.setBooleanValue("single_report_pritein_is_firstin", false);
				}
			}
			break;
			
		default:
			break;
		}
		
		// Runs for every type, even when the window was not shown, so the size is already set
		// before any later show.
		resizeDialog(helpWindow);
	}
	
	private void resizeDialog(Dialog d) {
		WindowManager manager=getWindowManager();
		Window window = d.getWindow();
		Display dis = manager.getDefaultDisplay();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Sizes the dialog from the default display, e.g. on a 1080 x 1920 display the window
		// becomes 1026 wide and 1536 tall.
		lp.height = (int) (dis.getHeight() * 0.8);
		lp.width = (int) (dis.getWidth() * 0.95);
		window.setAttributes(lp);
	}
	
	@Override
	public void onClick(View v) {
		Bundle bundle;
		Intent intent;
		// Every branch that leads to user data first checks login and sends a signed-out user to
		// the login flow instead.
		switch (v.getId()) {
		case R.id.health_tips_layout://建议 单项综合报告
			// The deep report receives the same entry type under its own extra key.
			if(!userManager.isNeedLogin()){
				intent = new Intent(getActivity(), SingleDepthReportUI.class);
				bundle = new Bundle();
				bundle.putInt("cn.velmeria.health.ui.extra_key_enter_type", entryType);
				intent.putExtras(bundle);
				startActivity(intent);
			} else {
				ActivitySwitcher.triggerLogin(this, -1);
			}
			break;
		case R.id.singlereport_equimpment_measure_button://连接设备快速测量
		    // Returns instead of breaking, so a signed-out user never reaches the intent setup
		    // below.
		    if(userManager.isNeedLogin()){
		    	ActivitySwitcher.triggerLogin(this, -1);
		    	return;
		    } 
		  
			 intent=new Intent(this, DeviceMeasureUI.class);
			 
		    
			  
			  // Blood sugar, sleep and step count only go straight to measuring when a bound
			  // device exists and its isOwner value is 1; otherwise the intent is replaced with
			  // the bind screen.
			  if(entryType==5|| entryType ==12 || entryType == 11){
				//判断是否是本机绑定的设备
				 
				  if(bindDeviceInfo != null && bindDeviceInfo.isOwner() == 1){
					  intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device",bindDeviceInfo);
					  intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id",deviceType);
				  } else {
 					  // The bind screen receives the supported device whose id equals deviceType,
 					  // found by findSupportDevice in the list the support-device callback stored.
 					  intent = new Intent(this, BindDeviceUI.class);
 					  intent.putExtra("cn.velmeria.health.ui.BindDeviceUI.extra_data_key_device",findSupportDevice(deviceType));
				  }
			 } else {
				 // Every other type opens the measure screen directly with whatever bindDeviceInfo
				 // currently holds, together with deviceType.
				 intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device",bindDeviceInfo);
				 intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id",deviceType);
			 }
			  
			 
			  
			 // This report stays in the back stack after a device measurement, unlike after manual
			 // input.
			 finishOnStop = false;
			 startActivity(intent);
		    
		    break;
		case R.id.singlereport_handinput_button:// 手动输入测量
			intent =new Intent(getActivity(), HandInputMeasureUI.class);
			// The measure-type extra equals entryType for blood pressure, height, weight, heart
			// rate, blood sugar, sleep and step count; the other listed types start the input
			// screen without that extra.
			switch (entryType) {
			case 1://血压  
				intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_type", 1);
				break;
			case 2://身高
				intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_type", 2);
				break;
			case 3://体重
				intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_type", 3);
				break;
				//缺少体脂率、水含量、基础代谢、肌肉率、内脂等级、骨骼肌、蛋白质
			case 4://心跳
				intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_type", 4);
				break;
			case 5://血糖
				intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_type", 5);
				break;
			case 12://睡眠
				intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_type", 12);
				break;
			case 11://计步
				intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_type", 11);
				break;
				
			case 14://肌肉率
				//无
				
				break;
			case 16://骨骼肌
				//无
				
				break;
			case 9://内脂等级
				//无
				break;
			case 7://基础代谢
				//无
				break;
			case 8://水含量
				//无
				break;
			case 15://体脂率
				//无
				break;
			case 17://蛋白质
				//无
				break;
			case 10://bmi
				//无
				break;

			default:
				break;
			}
			// intent is always assigned a new Intent above, so this branch always runs.
			if(intent!=null){
				// Makes onStop finish this report once the input screen covers it.
				finishOnStop = true;
				startActivity(intent);
			}
			break;
		case R.id.singlereport_to_askdoctor_btn:
			if(userManager.isNeedLogin()){
		    	ActivitySwitcher.triggerLogin(this, -1);
		    } else {//跳去选择医生
				GZDoctorListUI.startActivity(this.getContext());
			}
			break;
		case R.id.thisrecently_layout:
			
			// History defaults to the plain records list; blood sugar, blood pressure and step
			// count open the statistic charts screen instead, and both receive the entry type.
			intent = new Intent(getActivity(), HistoryRecordsUI.class);

			switch (entryType) {
			case 5:
				intent = new Intent(getActivity(), HistoryRecordsStatisticChartsUI.class);
				break;
			case 1:
				intent = new Intent(getActivity(), HistoryRecordsStatisticChartsUI.class);
				break;
			case 11:
				intent = new Intent(getActivity(), HistoryRecordsStatisticChartsUI.class);
				break;
            default:
                break;
			}
			intent.putExtra("cn.velmeria.health.ui.extra_data_key_record_type", this.entryType);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public boolean onActionBarClickListener(int type) {
		// Returns false for every action, including back, which finishes the activity directly.
		Intent intent = null;
		switch (type) {
		case HActionBar.FUNCTION_BACK://返回
			this.finish();
			break;
		case HActionBar.FUNCTION_RIGHT_IMAGE://帮助
			showHelpDialog(HELP_WINDOW_TAG_NORMAL);
			break;
		case HActionBar.FUNCTION_RIGHT_TEXT://跳转chart
			
			 intent = new Intent(getActivity(), HistoryRecordsUI.class);
			
			switch (entryType) {
			case 5:
				intent = new Intent(getActivity(), HistoryRecordsStatisticChartsUI.class);
				break;
			case 1:
				intent = new Intent(getActivity(), HistoryRecordsStatisticChartsUI.class);
				break;
			case 11:
				intent = new Intent(getActivity(), HistoryRecordsStatisticChartsUI.class);
				break;
			}
			// Same routing as the recent-records tap in onClick: the statistic charts screen for
			// types 5, 1 and 11, the plain history list otherwise.
			intent.putExtra("cn.velmeria.health.ui.extra_data_key_record_type", this.entryType);
			startActivity(intent);
			break;
		default:
			break;
		}
		return false;
	}
	
	
	/***
	 * @return 获取问医生信息
	 */
	public String getAskDoctorDesc(){
		// Builds the ask-doctor text from measureResult by filling format strings; types other
		// than blood pressure, heart rate, blood sugar and BMI return an empty string.
		String desc="";
		BloodPressureInfo bloodPressureInfo;
		HeartRateInfo heartRateInfo;
		BloodSugarInfo bloodSugarInfo;
		BMIInfo bmiInfo;
		String userState="";//用户状态
		switch (entryType) {
		case 1:
			//血压异常
						bloodPressureInfo=(BloodPressureInfo) measureResult;
						desc=String.format(getString(R.string.ask_doctor_blood_pressure_unusual_data_range),
								bloodPressureInfo.getRangeDesc());
						desc+=String.format(getString(R.string.ask_doctor_blood_pressure_unusual_data_sysValue),
								bloodPressureInfo.getSysValue()+"");
						desc+=String.format(getString(R.string.ask_doctor_blood_pressure_unusual_data_diavalue),
								bloodPressureInfo.getDiaValue()+"");
						
			break;
		case 4:
			//心率异常
						heartRateInfo=(HeartRateInfo) measureResult;
						desc=String.format(getString(R.string.ask_doctor_heart_rate_unusual_data_range),
								heartRateInfo.getRangeDesc());
						desc+=String.format(getString(R.string.ask_doctor_heart_rate_unusual_data_heartvalue),
								heartRateInfo.getHeartRateValue()+"");
						
					
			break;
		case 5:
			//血糖异常
						 bloodSugarInfo=(BloodSugarInfo) measureResult;
						 // The meal label defaults to before-meal and switches to after-meal for
						 // user states 5, 7 and 9; the range description is appended to that label
						 // before it is formatted.
						 userState=getString(R.string.equipment_measure_bloodsugar_beforemeal);
						//餐后状态
						if(bloodSugarInfo.getUserState()==5||
						   bloodSugarInfo.getUserState()==7||
						   bloodSugarInfo.getUserState()==9){
							userState=getString(R.string.equipment_measure_bloodsugar_aftermeal);
						}
						userState+=bloodSugarInfo.getRangeDesc();
						 desc=String.format(getString(R.string.ask_doctor_blood_sugar_unusual_data_range),
								 userState);
						 desc+=String.format(getString(R.string.ask_doctor_blood_sugar_unusual_data_value),
								 bloodSugarInfo.getSugarValue()+"");
					
			break;
		case 10:
			 //bmi异常
				bmiInfo=(BMIInfo) measureResult;
				// BMI text also includes the latest stored height and weight for the current user,
				// read straight from the database helper rather than from the loaded records.
				HeightInfo lastHeightInfo = dbManager.getHealthDBHelper().getDbHeight().getLastHeightInfo(userManager.getUid());
				WeightInfo lastWeightInfo = dbManager.getHealthDBHelper().getDbWeight().getLastWeightInfo(userManager.getUid());
				
				// A missing height or weight record is written as 0.
				desc=String.format(getString(R.string.ask_doctor_bmi_height_unusual_data_value), lastHeightInfo == null?0:lastHeightInfo.getHeight()+"");
				desc+=String.format(getString(R.string.ask_doctor_bmi_weight_unusual_data_value), lastWeightInfo == null?0:lastWeightInfo.getWeight()+"");
			
				desc+=String.format(getString(R.string.ask_doctor_bmi_unusual_data_value), bmiInfo == null?0:bmiInfo.getBmiValue()+"");
				// The range description is appended as plain text after the formatted values.
				desc+=bmiInfo.getRangeDesc();
			
	
			break;
		default:
			break;
		}
		
		
		return desc;
	}
	
	
	
	private void updateRangeView(BaseMeasureResult info,ArrayList<Integer> colors){
		// Colours are set before the index so the bar is drawn with the colour set chosen for this
		// type.
		rangeView.setColor(colors);
		
		if(entryType == 11){
			rangeView.setNeedDrawGoal(true);
			// Step count positions the cursor from the step value with its own index and
			// percentage helpers, a fixed cursor label and a last argument of 6, and turns on the
			// goal marker.
			rangeView.setIndex(ColorUtil.getStepCountIndexByStepValue(
					((StepCountInfo)info).getStepValue()),
					ColorUtil.getStepPerByStepValue(((StepCountInfo)info).getStepValue()), 
					getString(R.string.singlereport_cursor_text),6);
			rangeView.invalidate();
			
		}else{
		
		    // Other types take the index from ColorUtil and the percentage, label and colour value
		    // straight from the measurement; invalidate then forces the bar to redraw with the new
		    // data.
		    rangeView.setIndex(ColorUtil.getRangeViewIndexByInfo(info),info.getColorValuePer(),info.getRangeDesc(),info.getColorValue());
		     rangeView.invalidate();
		}
	}
	
	/**
	 * 获取设备列表 */
	private void loadSupportDevices(){
		// This activity is the callback, so the list arrives later in
		// onGetSupportDeviceStateChanged.
		deviceManager.getSupportDevicesFromDb(this);
	}
	
	private SupportDevice findSupportDevice(int type){
		// Returns the first supported device whose id equals the given type, or null when none
		// matches; supportDevices must already have been set by the support-device callback.
		for (SupportDevice supportDevice : supportDevices) {
			if(supportDevice.getDeviceId() == type){
				return supportDevice;
			}
		}
		return null;
	}
	
	private void loadBindDevice() {
		// Bound devices are only requested for a signed-in user.
		if(!userManager.isNeedLogin()){
			deviceManager.getBindedGsmDevices();
		}
	}

	@Override
	public void onGetBindDeviceStateChanged(BindDeviceInfo bindDevice) {
		// The two buttons are toggled in opposite directions: with a bound device only the measure
		// button shows, and without one only the hand-input button shows.
		handInputButton.setVisibility(bindDevice != null?View.GONE:View.VISIBLE);
		measureButton.setVisibility(bindDevice == null ? View.GONE : View.VISIBLE);
		bindDeviceInfo = bindDevice;
	}

	@Override
	public void onGetSupportDeviceStateChanged(int errorCode, int messageId, ArrayList<SupportDevice> supportDevices) {
		// The stored list is later searched by findSupportDevice when the measure button needs the
		// bind screen.
		this.supportDevices = supportDevices;
	}
}
