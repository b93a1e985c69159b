/*
 * Runs one device measurement screen. It reads the device type and bound-device record from the
 * launching intent, derives a record type, shows an auto-scrolling step-by-step sketch map, and
 * starts a Bluetooth measurement through DeviceMeasureManager when start is pressed, or at once
 * for the bracelet (type 4). Results, errors, timeouts and disconnects arrive through one shared
 * BluetoothStateChangeCallback whose handlers post to the UI thread and consult the
 * measureFinished, measureCancelled, destroyed and bluetoothOffFlag flags, so late or duplicate
 * callbacks are dropped. An accepted result becomes a NewDataMeasureResult with a main record list
 * and an extra-record map keyed by type code, and is handed to NewDataUI. The action bar also
 * offers scanning for type 1 or unbinding the device, and stopMeasure both stops the manager and
 * unregisters the Bluetooth on/off receiver.
 */
package cn.velmeria.health.ui.home.devicemeasure;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.BMIInfo;
import cn.velmeria.health.entity.BMRInfo;
import cn.velmeria.health.entity.BPMeasureResult;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BoneInfo;
import cn.velmeria.health.entity.BraceletMeasureResult;
import cn.velmeria.health.entity.FatRateInfo;
import cn.velmeria.health.entity.HeartRateInfo;
import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.entity.MuscleRateInfo;
import cn.velmeria.health.entity.NewDataMeasureResult;
import cn.velmeria.health.entity.ProteinInfo;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.entity.VisceralFatInfo;
import cn.velmeria.health.entity.WaterInfo;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.entity.WeightMeasureResult;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.manager.bluetooth.BluetoothStateChangeCallback;
import cn.velmeria.health.manager.bluetooth.DeviceMeasureManager;
import cn.velmeria.health.adapter.MeasureSketchMapAdapter;
import cn.velmeria.health.ui.appstart.AppStartUI;
import cn.velmeria.health.ui.common.sweep.SweepUI;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.health.util.log.Logger;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.SPButton;
import cn.velmeria.health.customView.ViewPagerScroller;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own listener for pager changes, clicks, unbind results and action bar taps, so every
 * callback below reads and writes the same fields directly.
 */
public class DeviceMeasureUI extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, DeviceManager.IOnUnbindDeviceCallback, HActionBar.OnActionBarClickListener {

	private final String tag = DeviceMeasureUI.class.getSimpleName();
	private final int defaultMode = 0;
	/**
	 * initData reads this extra as the int deviceType that drives every switch in this class.
	 */
	public static final String EXTRA_DATA_KEY_DEVICE_ID = "cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id";
	/**
	 * Carries a Serializable BindDeviceInfo; the bracelet MAC label, the bracelet unbind message
	 * and the GSM unbind call all dereference it.
	 */
	public static final String EXTRA_DATA_KEY_DEVICE = "cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device";

	private ImageButton lastStepBtn, nextStepBtn;
	private TextView stepTipTv, operateTipTv, deviceMacTv;
	private ViewPager sketchMapPager;
	private RelativeLayout bluetoothDeviceLayout;
	private Button startBtn, lastBtn, nextBtn;
	private TextView deviceNameTv;
	private LinearLayout gsmDeviceLayout;
	private SPButton spBtn;
	private HActionBar actionBar;

	/**
	 * Values handled here are 1, 2, 4, 5, 6 and 7; the type picks the title, the sketch map images
	 * and the measure type passed to the manager.
	 */
	private int deviceType;// 设备类型
	/**
	 * Derived from deviceType in setupTitleByType (1, 3, 11 or 5) and used to choose the result
	 * conversion branch and dialog texts.
	 */
	private int recordType;// 测量记录类型
	private BindDeviceInfo bindDeviceInfo;
	private int[] sketchMapImages;// 图片资源
	/**
	 * Seven slots match the longest sketch map, the seven GSM images; buildSketchMap makes visible
	 * only as many as there are pages.
	 */
	private ImageView[] leadIcons = new ImageView[7];// 指引图标
	/**
	 * Created in initData, acquired in onResume and released in onPause, so it is held only while
	 * this screen is in the foreground.
	 */
	private PowerManager.WakeLock wakeLock;
	/**
	 * A new instance is created for every start and every blood pressure retry; it stays null
	 * until the first start, which stopMeasure checks before calling stop.
	 */
	private DeviceMeasureManager measureManager;// 设备测量Manager
	private BluetoothAdapter bluetoothAdapter;
	private BluetoothStateReceiver bluetoothStateReceiver;
	/**
	 * Counts the restarts made by onBPBleDataError.
	 */
	private int retryCount = 0;
	@HApplication.Manager
	private DeviceManager deviceManager;
	@HApplication.Manager
	private MesureDataSaveManager mesureDataSaveManager; // 测量数据存储manager

	/**
	 * Set once a result is accepted so repeated onMeasureFinish calls are dropped; cleared again
	 * only when a weight reading is rejected or a bracelet sync reports no steps.
	 */
	private boolean measureFinished = false; // 测量是否完成

	/**
	 * Set in onDestroy; the delayed bracelet start, the retry handler and both dialog helpers
	 * check it so nothing runs against a finished activity.
	 */
	private boolean destroyed = false; // 是否销毁

	/**
	 * Lets repeated stopMeasure calls unregister the state receiver only once.
	 */
	private boolean receiverRegistered = false; // 是否注册广播

	/**
	 * Set when the user cancels through the action bar; every callback runnable returns early
	 * while it is true, and startMeasureByType clears it for the next session.
	 */
	private boolean measureCancelled = false; // 测量是否被取消

	/**
	 * Set by the state receiver when Bluetooth is turning off so onDeviceDisconnected does not
	 * show a second dialog; cleared at each start.
	 */
	private boolean bluetoothOffFlag = false; // 蓝牙是否被关闭

	/**
	 * Holds the last dialog from the Bluetooth prompt, the disconnect notice or the failure and
	 * no-data helpers; while it is showing, the two helpers show nothing, so these dialogs do not
	 * stack.
	 */
	private Dialog dialog;

	/**
	 * Created during construction on the main thread and used only to time the sketch map
	 * auto-scroll.
	 */
	private Handler handler = new Handler();
	/**
	 * Moves the pager one page forward and wraps after the last; with three blood pressure images
	 * and page 2 showing, position becomes 3, equals the length, and wraps to 0. It does not
	 * repost itself: onPageScrollStateChanged reposts it when the resulting scroll settles or goes
	 * idle, which keeps the cycle going.
	 */
	private Runnable sketchMapAutoScroll = new Runnable() {

		@Override
		public void run() {
			// This is the case when buildSketchMap set no adapter because sketchMapImages stayed
			// null, so the length read below is never reached with a null array.
			if (sketchMapPager.getChildCount() == 0) {// 若Adapter中未添加item，ViewPager内子View数应为0
				return;
			}
			int nextPosition = 0;
			int position = sketchMapPager.getCurrentItem() + 1;
			nextPosition = position == sketchMapImages.length ? 0 : position;
            sketchMapPager.setCurrentItem(nextPosition);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: views must be found before the title, listeners and sketch map are set,
		// the auto-scroll is posted only after the adapter exists, and the bracelet start comes
		// last when everything is in place.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_measure);
		initData();
		findViews();
		setupTitleByType();
		bindListeners();
		buildSketchMap();
		handler.postDelayed(sketchMapAutoScroll, 3000); // 延迟3s自动滚动ViewPager
		startBraceletMeasureIfNeeded();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the release in onPause; keeps the screen bright while a measurement may be
		// running.
		wakeLock.acquire();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		PowerManager pManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// SCREEN_BRIGHT_WAKE_LOCK keeps the screen on at full brightness, and ON_AFTER_RELEASE
		// resets the user activity timer on release so the screen stays on a little longer after
		// leaving.
		wakeLock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, tag);
		// May be null when the launcher supplies no device record; only the bracelet and GSM paths
		// dereference it.
		bindDeviceInfo = (BindDeviceInfo) getIntent().getSerializableExtra(EXTRA_DATA_KEY_DEVICE);
		// Falls back to -1 when the extra is absent.
		deviceType = getIntent().getIntExtra(EXTRA_DATA_KEY_DEVICE_ID, -1);
		Log.i(tag, "initDate()->mDeviceId:" + deviceType);
		// Only a type of 0 closes the screen here; finish() does not end onCreate, so the
		// remaining setup still runs before the activity goes away.
		if (deviceType == 0) {
			finish();
		}
		// Null on hardware without Bluetooth, which checkBluetoothAndMeasure tests;
		// checkBleSupport may replace it with the BluetoothManager adapter.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();// 获取手机默认的蓝牙适配器
	}

	/**
	 * Looks up every view this class touches; setupTitleByType, bindListeners and buildSketchMap
	 * all rely on these references being set first.
	 */
	private void findViews() {
		actionBar = (HActionBar) findViewById(R.id.acitivity_device_measure_actionbar);
		deviceNameTv = (TextView) findViewById(R.id.acitivity_device_measure_device_name_tv);
		deviceMacTv = (TextView) findViewById(R.id.acitivity_device_measure_device_mac);
		stepTipTv = (TextView) findViewById(R.id.acitivity_device_measure_device_step_tip_tv);
		lastStepBtn = (ImageButton) findViewById(R.id.acitivity_device_measure_sketchmap_last_step_ib);
		nextStepBtn = (ImageButton) findViewById(R.id.acitivity_device_measure_sketchmap_next_step_ib);
		sketchMapPager = (ViewPager) findViewById(R.id.acitivity_device_measure_sketchmap_vp);
		bluetoothDeviceLayout = (RelativeLayout) findViewById(R.id.acitivity_device_measure_bluetooth_device_layout);
		operateTipTv = (TextView) findViewById(R.id.acitivity_device_measure_operate_tip_tv);
		startBtn = (Button) findViewById(R.id.acitivity_device_measure_start_btn);
		spBtn = (SPButton) findViewById(R.id.acitivity_device_measure_spbtn);
		gsmDeviceLayout = (LinearLayout) findViewById(R.id.acitivity_device_measure_gsm_device_layout);
		lastBtn = (Button) findViewById(R.id.acitivity_device_measure_last_btn);
		nextBtn = (Button) findViewById(R.id.acitivity_device_measure_next_btn);
		leadIcons[0] = (ImageView) findViewById(R.id.acitivity_device_measure_lead_icon_one);
		leadIcons[1] = (ImageView) findViewById(R.id.acitivity_device_measure_lead_icon_two);
		leadIcons[2] = (ImageView) findViewById(R.id.acitivity_device_measure_lead_icon_three);
		leadIcons[3] = (ImageView) findViewById(R.id.acitivity_device_measure_lead_icon_four);
		leadIcons[4] = (ImageView) findViewById(R.id.acitivity_device_measure_lead_icon_five);
		leadIcons[5] = (ImageView) findViewById(R.id.acitivity_device_measure_lead_icon_six);
		leadIcons[6] = (ImageView) findViewById(R.id.acitivity_device_measure_lead_icon_seven);

		// Must follow the sketchMapPager lookup, since the replacement scroller is built from the
		// pager's context and set on that pager.
		replaceViewPagerScroller();
	}

	/**
	 * 根据设备类型设置标题和控制ui显示与隐藏
	 */
	private void setupTitleByType() {
		// Maps deviceType to recordType: 1 and 5 give 1, 2 and 6 give 3, 4 gives 11 and 7 gives 5;
		// any other type leaves recordType at 0 and the layout's default texts.
		switch (deviceType) {
		case 1:// 血压计
			recordType = 1;
			actionBar.setTitleText(R.string.measure_blood_pressure_measure);
			deviceNameTv.setText(R.string.measureclassify_intelligence_bloodpressure_instrument);
			deviceNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_bluetooth), null);

			stepTipTv.setText(R.string.measureclassify_prompt_message_blood_pressute);
			startBtn.setText(R.string.measure_start2);
			actionBar.setRightText(R.string.search_medicine_richscan); // 血压计有扫描功能
			break;
		case 2:// 人体成分仪
			recordType = 3;
			actionBar.setTitleText(R.string.measure_physique_measure);
			actionBar.setRightText(R.string.measure_blood_pressure_right_text_null);
			deviceNameTv.setText(R.string.measureclassify_physique_instrument);
			deviceNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_bluetooth), null);
			stepTipTv.setText(R.string.measureclassify_prompt_message_physique);
			startBtn.setText(R.string.measure_start2);
			break;
		case 4:// 心率手环
			recordType = 11;
			actionBar.setTitleText(R.string.measure_bracelet_sync);
			deviceNameTv.setText(R.string.measureclassify_hande_ring_instrument);
			deviceNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_bluetooth), null);
			startBtn.setText(getString(R.string.measure_start_sync));
			operateTipTv.setVisibility(View.INVISIBLE);
			stepTipTv.setText(R.string.measureclassify_prompt_message_bracelet);
			nextStepBtn.setVisibility(View.INVISIBLE);
			deviceMacTv.setVisibility(View.VISIBLE);
			// Needs bindDeviceInfo from the intent extra; the MAC is shown after a fixed text
			// prefix.
			deviceMacTv.setText("(00:00:" + bindDeviceInfo.getMac() + ")");
			break;
		case 5:// 39血压
			recordType = 1;
			actionBar.setTitleText(R.string.measure_blood_pressure_measure);
			// Types 5 and 6 change only the title and the operation tip, keeping the layout's
			// device name and start text.
			operateTipTv.setText(getString(R.string.measure_39_blood_pressure_start_tip));
			break;
		case 6:// 39体重
			recordType = 3;
			actionBar.setTitleText(R.string.measure_weight_measure);
			operateTipTv.setText(getString(R.string.measure_39_scale_start_tip));
			break;
		case 7:// 血糖仪
			recordType = 5;
			actionBar.setTitleText(R.string.measure_blood_glucose_measure);
			deviceNameTv.setText(R.string.measureclassify_bloodsugar_instrument);
			deviceNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_measure_device_type_gsm), null);
			// The GSM meter hides the Bluetooth layout and the start button inside it;
			// startMeasure has no case for type 7, so this screen only shows its steps and offers
			// unbinding.
			gsmDeviceLayout.setVisibility(View.INVISIBLE);
			stepTipTv.setVisibility(View.VISIBLE);
			bluetoothDeviceLayout.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void bindListeners() {
		// Every listener points back at this activity; onClick dispatches on the view id.
		actionBar.setOnActionBarClickListener(this);
		lastStepBtn.setOnClickListener(this);
		nextStepBtn.setOnClickListener(this);
		sketchMapPager.setOnPageChangeListener(this);
		startBtn.setOnClickListener(this);
		lastBtn.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
	}

	private void buildSketchMap() {
		// 设置示意图
		if (deviceType == 1 || deviceType == 5) {
			// Types sharing a device family share images: 1 and 5 get three blood pressure steps,
			// 2 and 6 two scale steps, 4 two bracelet steps and 7 seven GSM steps; other types
			// leave the array null.
			sketchMapImages = new int[] { R.drawable.bg_bluetooth_bp_first_step, R.drawable.bg_bluetooth_bp_second_step, R.drawable.bg_bluetooth_bp_third_step };
		} else if (deviceType == 2 || deviceType == 6) {
			sketchMapImages = new int[] { R.drawable.bg_bluetooth_scale_first_step, R.drawable.bg_bluetooth_scale_second_step };
		} else if (deviceType == 4) {
			sketchMapImages = new int[] { R.drawable.bg_bluetooth_bracelet_first_step, R.drawable.bg_bluetooth_bracelet_second_step };
		} else if (deviceType == 7) {
			sketchMapImages = new int[] { R.drawable.bg_gsm_bg_first_step, R.drawable.bg_gsm_bg_second_step, R.drawable.bg_gsm_bg_third_step, R.drawable.bg_gsm_bg_fourth_step,
					R.drawable.bg_gsm_bg_fifth_step, R.drawable.bg_gsm_bg_sixth_step, R.drawable.bg_gsm_bg_seventh_step };
		}

		if (sketchMapImages != null) {
			List<View> pagerViews = new ArrayList<View>();
			for (int i = 0; i < sketchMapImages.length; i++) {
				// Each page is its own inflated item layout holding one step image.
				View pagerView = getLayoutInflater().inflate(R.layout.item_measure_sketchmap, null);
				ImageView sketchMapImg = (ImageView) pagerView.findViewById(R.id.item_measure_sketchmap_img);
				sketchMapImg.setImageResource(sketchMapImages[i]);
				pagerViews.add(pagerView);
				// Only icons that have a page are made visible, so the indicator count equals the
				// page count.
				leadIcons[i].setVisibility(View.VISIBLE);
			}
			MeasureSketchMapAdapter sketchMapAdapter = new MeasureSketchMapAdapter(pagerViews);
			sketchMapPager.setAdapter(sketchMapAdapter);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before anything else so callbacks still queued on the UI thread see it; the
		// auto-scroll is removed so it cannot run against the destroyed pager, and stopMeasure
		// ends the session and unregisters the receiver.
		destroyed = true;
		handler.removeCallbacks(sketchMapAutoScroll);
		stopMeasure();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Releases the lock acquired in onResume, keeping acquire and release balanced across
		// pause and resume cycles.
		wakeLock.release();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops the measurement and finishes here, and super.onKeyDown still processes the
		// key afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			stopMeasure();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onActionBarClickListener(int id) {
		// Always returns false whichever function was tapped.
		switch (id) {
		case HActionBar.FUNCTION_BACK:// 左侧返回
			stopMeasure();
			// When this is the only activity in its task, the start screen is opened first so
			// closing this one does not leave the app without a screen.
			if (isTaskRoot()) {
				startActivity(new Intent(getActivity(), AppStartUI.class));
				finish();
			} else {
				finish();
			}
			break;
		case HActionBar.FUNCTION_RIGHT_TEXT:// 右侧文字
			// Only deviceType 1 opens the scanner; type 5 shares record type 1 but gets the unbind
			// path.
			if (deviceType == 1) {
				startActivity(new Intent(getActivity(), SweepUI.class));
			} else {
				// A visible progress button means a session is running, so it is cancelled before
				// the dialog; callbacks arriving afterwards are dropped by the measureCancelled
				// checks.
				if (spBtn.getVisibility() == View.VISIBLE) {
					measureCancelled = true;
					startBtn.setVisibility(View.VISIBLE);
					spBtn.setVisibility(View.GONE);
					spBtn.initialise();
					stopMeasure();
				}
				showUnbindDialog();
			}
			break;
		default:
			break;
		}
		return false;
	}

	/**
	 * 显示解绑提示
	 */
	private void showUnbindDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.measure_sure_unbind);
		builder.setMessage(R.string.measure_unbind_dialog_message);
		// The bracelet message replaces the generic one and appends the bound MAC after the same
		// fixed prefix used on screen.
		if (deviceType == 4) {
			builder.setMessage(getString(R.string.measure_unbind_bracelet_dialog_message) + "\t00:00:" + bindDeviceInfo.getMac());
		}
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// GSM devices unbind asynchronously with this activity as the callback; the
				// progress indicator added here is removed in onUnbindDeviceStateChanged whether
				// the call succeeds or not.
				if (deviceType == 7) {
					actionBar.addFunction(HActionBar.FUNCTION_PROGRESS);
					deviceManager.unbindGsmDevice(bindDeviceInfo.getDeviceId(), bindDeviceInfo.getUuidOrSn(), DeviceMeasureUI.this);
				} else {
					// Bluetooth devices unbind by type and report success at once, then send
					// message 17 and return to MeasureUI; FLAG_ACTIVITY_CLEAR_TOP closes any
					// activities above an existing MeasureUI in the task.
					deviceManager.unbindBluetoothDevice(deviceType);
					DeviceMeasureUI.this.showToast(R.string.measure_unbind_success);
					MessageSender.sendEmptyMessage(17);
					Intent intent = new Intent(DeviceMeasureUI.this, MeasureUI.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			}

		});
		// A null listener just dismisses the dialog, leaving the device bound.
		builder.setNegativeButton(R.string.no, null);
		builder.show();
	}

	@Override
	public void onClick(View v) {
		// The arrow image buttons and the text buttons both step the pager; the text buttons also
		// toggle their own enabled state, matching what onPageSelected sets.
		switch (v.getId()) {
		case R.id.acitivity_device_measure_sketchmap_last_step_ib:// 上一步
			// Already on the first page, so there is nothing to go back to.
			if (sketchMapPager.getCurrentItem() == 0) {
				return;
			}
			nextStepBtn.setVisibility(View.VISIBLE);
			sketchMapPager.setCurrentItem(sketchMapPager.getCurrentItem() - 1);
			// Reads the page after the move, so the back arrow hides once page 0 is reached.
			if (sketchMapPager.getCurrentItem() == 0) {
				lastStepBtn.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.acitivity_device_measure_sketchmap_next_step_ib:// 下一步
			// On the last page next does nothing; with the seven GSM images that is index 6.
			if (sketchMapPager.getCurrentItem() == sketchMapImages.length - 1) {
				return;
			}
			lastStepBtn.setVisibility(View.VISIBLE);
			sketchMapPager.setCurrentItem(sketchMapPager.getCurrentItem() + 1);
			if (sketchMapPager.getCurrentItem() == sketchMapImages.length - 1) {
				nextStepBtn.setVisibility(View.INVISIBLE);
			}
			break;
		case R.id.acitivity_device_measure_start_btn:// 开始
			startMeasure();
			break;
		case R.id.acitivity_device_measure_last_btn:
			// Same as the back arrow, plus enabling next and disabling back when page 0 is
			// reached.
			if (sketchMapPager.getCurrentItem() == 0) {
				return;
			}
			nextStepBtn.setVisibility(View.VISIBLE);
			nextBtn.setEnabled(true);
			sketchMapPager.setCurrentItem(sketchMapPager.getCurrentItem() - 1);
			if (sketchMapPager.getCurrentItem() == 0) {
				lastStepBtn.setVisibility(View.INVISIBLE);
				lastBtn.setEnabled(false);
			}
			break;
		case R.id.acitivity_device_measure_next_btn:
			// Same as the next arrow, plus enabling back and disabling next when the last page is
			// reached.
			if (sketchMapPager.getCurrentItem() == sketchMapImages.length - 1) {
				return;
			}
			lastStepBtn.setVisibility(View.VISIBLE);
			lastBtn.setEnabled(true);
			sketchMapPager.setCurrentItem(sketchMapPager.getCurrentItem() + 1);
			if (sketchMapPager.getCurrentItem() == sketchMapImages.length - 1) {
				nextStepBtn.setVisibility(View.INVISIBLE);
				nextBtn.setEnabled(false);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 开始测量
	 */
	private void startMeasure() {
		// deviceType 1 measures with type 3 on BLE phones and type 2 otherwise; 2 uses 4 or 1; 6
		// and 4 need BLE (types 0 and 5) and only toast without it. Types 5 and 7 start nothing.
		switch (deviceType) {
		case 1:
			if (checkBleSupport()) {
				checkBluetoothAndMeasure(3);
			} else {
				checkBluetoothAndMeasure(2);
			}
			break;
		case 2:
			if (checkBleSupport()) {
				checkBluetoothAndMeasure(4);
			} else {
				checkBluetoothAndMeasure(1);
			}
			break;
		case 6:
			if (checkBleSupport()) {
				checkBluetoothAndMeasure(0);
			} else {
				Toast.makeText(this, R.string.equipment_measure_nosuppotble, Toast.LENGTH_SHORT).show();
			}
			break;
		case 4:
			if (checkBleSupport()) {
				checkBluetoothAndMeasure(5);
			} else {
				Toast.makeText(this, R.string.equipment_measure_nosuppotble, Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检测蓝牙并开始测量
	 * 
	 * @param measureType
	 */
	private void checkBluetoothAndMeasure(int measureType) {
		// With no adapter at all, a long toast ends the attempt.
		if (bluetoothAdapter == null) {
			Toast.makeText(getActivity(), R.string.equipment_measure_toast_support, Toast.LENGTH_LONG).show();
			return;
		}
		// Bluetooth is off: the user is asked and the system request is launched, and this branch
		// starts no measurement; start must be pressed again once Bluetooth is on.
		if (!bluetoothAdapter.isEnabled() && bluetoothAdapter != null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.measureclassify_bluetooth_allowance_msg);
			builder.setPositiveButton(R.string.measureclassify_bluetooth_allowance_open, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);// 允许被其他蓝牙设备发现
					startActivityForResult(enableBtIntent, 0);
				}
			});
			builder.setNegativeButton(R.string.measureclassify_bluetooth_allowance_cancle, null);
			// Kept in the dialog field so the failure dialogs stay suppressed while this prompt is
			// showing.
			dialog = builder.show();
		} else {
			// Bluetooth is on: the session starts first, then the state receiver is registered so
			// switching Bluetooth off mid-session raises a dialog.
			startMeasureByType(measureType, false);
			// 注册广播
			bluetoothStateReceiver = new BluetoothStateReceiver();
			IntentFilter mFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(bluetoothStateReceiver, mFilter);
			receiverRegistered = true;
		}
	}

	/**
	 * 根据测量类型开始测量
	 * 
	 * @param type
	 */
	private void startMeasureByType(final int type, boolean needBind) {
		// Clears the previous session's flags so callbacks of this new session are not filtered
		// out.
		measureCancelled = false;
		bluetoothOffFlag = false;
		// The progress button replaces start until a result, failure, timeout or cancel restores
		// start.
		startBtn.setVisibility(View.INVISIBLE);
		spBtn.setVisibility(View.VISIBLE);
		if (type == 5) {
			spBtn.setBtnText(getString(R.string.measure_binding_bracelet));
		}
		// Each session gets a fresh manager, while all sessions share bluetoothCallback.
		measureManager = new DeviceMeasureManager();
		// Measure types 1 and 2 take the classic Bluetooth path, 0, 3 and 4 the BLE path, and 5
		// (bracelet) the BLE path after the delay below.
		if (type == 2 || type == 1) {
			Logger.log(tag, tag + "->startMeasure old scale");
			measureManager.startLowBluetoothMeasure(this, type, false, bluetoothCallback);
		} else if (type == 3 || type == 0 || type == 4) {
			measureManager.startBleDeviceMeasure(this, type, false, bluetoothCallback);
		} else if (type == 5) {
			// 延迟4s再开始扫描
			getHandler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// The delay can outlast a cancel or the activity itself, so both are rechecked
					// before scanning.
					if (destroyed || measureCancelled) {
						return;
					}
					measureManager.startBleDeviceMeasure(DeviceMeasureUI.this, type, false, bluetoothCallback);
				}
			}, 4000);
		}
	}

	/**
	 * 检测是否支持蓝牙4.0
	 * 
	 * @return
	 */
	@SuppressLint("NewApi")
	private boolean checkBleSupport() {
		// 使用此检查确定BLE是否支持在设备上
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			// Without the BLE system feature the check fails without a message; callers pick a
			// fallback type or show their own toast.
			return false;
		}
		// 初始化蓝牙适配器
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		// Overwrites the adapter taken in initData with the BluetoothManager one, which
		// checkBluetoothAndMeasure then tests.
		bluetoothAdapter = bluetoothManager.getAdapter();
		// 检查设备上是否支持蓝牙
		if (bluetoothAdapter == null) {
			Toast.makeText(this, R.string.equipment_measure_toast_support, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Shared by every manager this screen creates. Handlers post their work to the UI thread
	 * through HHandlerProxy and test the session flags inside the posted runnable, so the test
	 * sees the state at run time, not at callback time.
	 */
	private BluetoothStateChangeCallback bluetoothCallback = new BluetoothStateChangeCallback() {

		@Override
		public void onTimeOut() {
			Logger.log(tag, tag + "->onTimeOut()");
			HHandlerProxy.runOnUIThread(new Runnable() {

				@Override
				public void run() {
					// A timeout after a cancel or an accepted result is stale and ignored.
					if (measureCancelled || measureFinished) {
						return;
					}
					// Only the bracelet gets a failure dialog on timeout; other devices just
					// return to the start button.
					if (deviceType == 4) {
						displayMeasureFailed(R.string.measure_device_bracelet_time_out_msg);
					}
					stopMeasure();
					spBtn.setVisibility(View.GONE);
					startBtn.setVisibility(View.VISIBLE);
				}
			});
		}

		// 发现设备
		@Override
		public void onDeviceDiscovered() {
			// Discovery is only logged; nothing on screen changes.
			Logger.log(tag, tag + "->onDeviceDiscovered()");
		}

		@Override
		public void onDeviceDisconnected() {
			Logger.log(tag, tag + "->onDeviceDisconnected()");
			HHandlerProxy.runOnUIThread(new Runnable() {

				@Override
				public void run() {
					// bluetoothOffFlag is tested here because the state receiver already shows its
					// own dialog while Bluetooth is turning off.
					if (measureCancelled || measureFinished || bluetoothOffFlag) {
						return;
					}
					spBtn.setVisibility(View.GONE);
					startBtn.setVisibility(View.VISIBLE);
					// 设备断开连接，测量终止
					stopMeasure();
					if (deviceType == 4) {
						displayMeasureFailed(R.string.measure_device_bracelet_time_out_msg);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(DeviceMeasureUI.this);
						builder.setTitle(R.string.measure_device_disconnect);
						builder.setMessage(R.string.measure_device_disconnect_info);
						builder.setPositiveButton(R.string.measure_i_know, null);
						// Stored so the failure dialog helper stays quiet while this notice is up.
						dialog = builder.show();
					}
				}
			});
		}

		@Override
		public void onDeviceConnected(String arg) {
			Logger.log(tag, tag + "->onDeviceConnected()");
			HHandlerProxy.runOnUIThread(new Runnable() {

				@Override
				public void run() {
					if (measureCancelled || measureFinished) {
						return;
					}
					// Only record type 11 (bracelet) changes the progress text once connected.
					if (recordType == 11) {
						spBtn.setBtnText(getString(R.string.measure_syncing_no_point));
					}
				}
			});
		}

		@Override
		public void onMeasureError() {
			Logger.log(tag, tag + "->onMeasureError()");
			HHandlerProxy.runOnUIThread(new Runnable() {

				@Override
				public void run() {
					if (measureCancelled || measureFinished) {
						return;
					}
					// The generic follow-the-steps message is used unless this is the bracelet,
					// which gets its timeout text.
					int msg = R.string.measure_please_follow_path;
					if (recordType == 11) {
						msg = R.string.measure_device_bracelet_time_out_msg;
					}
					displayMeasureFailed(msg);
					// The dialog is shown before stopping; displayMeasureFailed itself restores
					// the start button.
					stopMeasure();
				}
			});
		}

		@Override
		public void onMeasureFinish(final int diviceType, final boolean isSleepSyncComplete, final ArrayList<MeasureResultBase> measureResultBase) {
			Logger.log(tag, tag + "->onMeasureFinish()->diviceType:" + diviceType + ", isSleepSyncComplete:" + isSleepSyncComplete + " measureResultBase:" + measureResultBase);
			HHandlerProxy.runOnUIThread(new Runnable() {

				@Override
				public void run() {
					// measureFinished is set on the UI thread before any other work, so a second
					// finish posted after this one returns here.
					if (measureFinished || measureCancelled) {
						Logger.log(tag, tag + "->onMeasureFinish()-> 已禁止重复提交数据。");
						return;
					}
					measureFinished = true;
					boolean isSleepUpload = false; // 休眠数据是否上传
					// Sleep data is uploaded only for the bracelet and only when the manager
					// reports the sleep sync complete; the outcome travels on with the results.
					if (recordType == 11 && isSleepSyncComplete) {// 若为手环，则提交昨天睡眠数据
						mesureDataSaveManager.uploadYestodaySleepData();
						isSleepUpload = true;
					}
					handleMeasureResult(measureResultBase, isSleepUpload);
				}
			});
		}

		@Override
		public void onBPBleDataError() {// 血压计重试

			// The check passes while retryCount is 0 to 3, so a blood pressure BLE data error
			// restarts measurement at most four times, on the UI thread and not after a cancel,
			// a result or destroy. The old manager is stopped and a fresh one created on each retry.
			HHandlerProxy.runOnUIThread(new Runnable() {

				@Override
				public void run() {
					if (measureCancelled || measureFinished || destroyed || retryCount > 3) {
						return;
					}
					retryCount++;
					measureManager.stop();
					measureManager = new DeviceMeasureManager();
					measureManager.startBleDeviceMeasure(DeviceMeasureUI.this, 3, false, bluetoothCallback);
				}
			});
		}

		/**
		 * 发现旧秤时改用旧秤的方式重新测量
		 */
		@Override
		public void onOldScaleFound() {
			// Switches to measure type 1, the classic Bluetooth path; it does not test the session
			// flags, and startMeasureByType clears measureCancelled and bluetoothOffFlag.
			HHandlerProxy.runOnUIThread(new Runnable() {

				@Override
				public void run() {
					stopMeasure();
					startMeasureByType(1, false);
				}
			});
		}

	};

	/**
	 * 处理测量结果
	 * 
	 * @param measureResultBase
	 * @param isSleepUpload 是否上传睡眠数据
	 */
	private void handleMeasureResult(ArrayList<MeasureResultBase> measureResultBase, boolean isSleepUpload) {
		// The device is stopped first so no more callbacks feed this session. A bracelet result
		// with exactly two entries takes the step upload path, where index 1 holds the step data;
		// any other shape goes straight to buildMeasureResult, which reads index 0.
		stopMeasure();
		if (recordType == 11 && measureResultBase.size() == 2) {
			uploadBraceletStepData(measureResultBase, isSleepUpload);
		} else {
			buildMeasureResult(measureResultBase, isSleepUpload);
		}
	}

	/**
	 * 上传手环步数数据
	 * 
	 * @param measureResultBase
	 */
	private void uploadBraceletStepData(final ArrayList<MeasureResultBase> measureResultBase, final boolean isSleepUpload) {
		// Index 1 is cast to BraceletMeasureResult, so the manager's second bracelet entry must be
		// of that class.
		final MeasureResultBase result = measureResultBase.get(1);
		final BraceletMeasureResult br = (BraceletMeasureResult) result;
		final int stepCount = br.getStepCount();
		// The save and upload chain runs only for a positive step count; otherwise the result is
		// built at once.
		if(stepCount > 0){
			result.setDeviceType(deviceType);
			// Stamped with yesterday's morning time from DateUtils, the same value sent with the
			// upload, while index 0 later gets the current time.
			result.setMeasureDt(DateUtils.getYesterdayTimesmorning());
			result.setRecoderType(recordType);
			// Saving has to complete before the upload starts, and the result screen is built only
			// in the upload callback, whatever code it reports.
			mesureDataSaveManager.saveMeasureResult(result, 0, new MesureDataSaveManager.IOnSaveMeasureResultCallback() {

				@Override
				public void onSaveMeasureResultStateChanged() {
					mesureDataSaveManager.uploadSCMeasureResult(stepCount, br.getStepSegmentDatas(), deviceType, DateUtils.getYesterdayTimesmorning(), new MesureDataSaveManager.IOnSaveSCMesureResultCallback() {

						@Override
						public void onSaveSCMesureResultStateChanged(int code, StepCountInfo sc) {
							buildMeasureResult(measureResultBase, isSleepUpload);
						}
					});
				}
			});
		} else {
			buildMeasureResult(measureResultBase, isSleepUpload);
		}
	}

	/**
	 * 构建测量结果
	 * 
	 * @param measureResultBase
	 * @param isSleepUpload 是否上传睡眠数据
	 */
	@SuppressLint("UseSparseArrays")
	private void buildMeasureResult(ArrayList<MeasureResultBase> measureResultBase, boolean isSleepUpload) {
		// Element 0 is the primary result and is stamped with this screen's deviceType, the
		// current time and recordType before conversion; collectionDatas takes the main record and
		// extendDatas the secondary ones, keyed by the same code passed to setType.
		MeasureResultBase result = measureResultBase.get(0);
		result.setDeviceType(deviceType);
		result.setMeasureDt(System.currentTimeMillis());
		result.setRecoderType(recordType);
		// The current user id is written into every record built below.
		int userId = HApplication.getInstance().getManager(PesUserManager.class).getUid();
		List<BaseMeasureResult> collectionDatas = new ArrayList<BaseMeasureResult>();
		Map<Integer, BaseMeasureResult> extendDatas = new HashMap<Integer, BaseMeasureResult>();
		Logger.log(tag, tag + "->gotoMeasureResultUI()->measureResultBase:" + result.toString());
		// Record type 1 yields a blood pressure entry (type 1) and a heart rate extra (type 4)
		// from one reading. Record types other than 1, 11 and 3 match no branch and build nothing.
		if (recordType == 1) {
			BPMeasureResult br = (BPMeasureResult) result;
			BloodPressureInfo bpInfo = new BloodPressureInfo();
			bpInfo.setDeviceId(br.getDeviceType());
			bpInfo.setInsertDt(br.getMeasureDt());
			bpInfo.setSysValue(br.getSystolicPressure());
			bpInfo.setDiaValue(br.getDiastolicPressure());
			bpInfo.setIsMedication(br.getMedicationState());
			bpInfo.setUserId(userId);
			bpInfo.setType(1);
			collectionDatas.add(bpInfo);
			HeartRateInfo hrInfo = new HeartRateInfo();
			hrInfo.setDeviceId(br.getDeviceType());
			hrInfo.setInsertDt(br.getMeasureDt());
			hrInfo.setHeartRateValue(br.getHeartRate());
			hrInfo.setUserId(userId);
			hrInfo.setType(4);
			extendDatas.put(4, hrInfo);
			NewDataMeasureResult newDataMeasureResult = new NewDataMeasureResult(result, collectionDatas, extendDatas);
			gotoNewDataUI(newDataMeasureResult);
		} else if (recordType == 11) {
			BraceletMeasureResult br = (BraceletMeasureResult) result;
			// Zero steps show the no-data dialog instead of a result; that dialog clears
			// measureFinished so a new sync can be accepted.
			if (br.getStepCount() == 0) {
				displayNoDataDialog();
				return;
			}
			StepCountInfo sc = new StepCountInfo();
			sc.setDeviceId(br.getDeviceType());
			sc.setInsertDt(br.getMeasureDt());
			sc.setStepValue(br.getStepCount());
			sc.setUserId(userId);
			sc.setType(11);
			collectionDatas.add(sc);
			NewDataMeasureResult newDataMeasureResult = new NewDataMeasureResult(result, collectionDatas, extendDatas);
			gotoNewDataUI(newDataMeasureResult);
		} else if (recordType == 3) {
			WeightMeasureResult wr = (WeightMeasureResult) result;
			// Weights of 0 or above 250 are rejected: 251 fails and 250 passes.
			if (wr.getWeight() == 0 || wr.getWeight() > 250) {
				// Cleared before showing the failure because displayMeasureFailed returns early
				// while measureFinished is true. Clearing it also lets a later measurement be
				// submitted.
				measureFinished = false;
				displayMeasureFailed(R.string.measure_data_exception_bluetooth_tip);
				return;
			}
			WeightInfo weightInfo = new WeightInfo();
			weightInfo.setDeviceId(wr.getDeviceType());
			weightInfo.setInsertDt(wr.getMeasureDt());
			weightInfo.setWeight(wr.getWeight());
			weightInfo.setUserId(userId);
			weightInfo.setType(3);
			collectionDatas.add(weightInfo);
			// Each body composition value becomes an extra only when positive, so a reading with
			// zeros for them yields the weight alone. Keys: 10 BMI, 15 fat, 14 muscle, 7 BMR, 8
			// water, 9 visceral fat, 16 bone, 17 protein.
			if (wr.getBmi() > 0) {// bmi
				BMIInfo bmi = new BMIInfo();
				bmi.setDeviceId(wr.getDeviceType());
				bmi.setInsertDt(wr.getMeasureDt());
				bmi.setBmiValue(wr.getBmi());
				bmi.setUserId(userId);
				bmi.setType(10);
				extendDatas.put(10, bmi);
			}
			if (wr.getFatRate() > 0) {// 脂肪率
				FatRateInfo fatRate = new FatRateInfo();
				fatRate.setDeviceId(wr.getDeviceType());
				fatRate.setInsertDt(wr.getMeasureDt());
				fatRate.setFatRate(wr.getFatRate());
				fatRate.setUserId(userId);
				fatRate.setType(15);
				extendDatas.put(15, fatRate);
			}
			if (wr.getMuscleRate() > 0) {// 肌肉率 (Muscle)
				MuscleRateInfo muscleRate = new MuscleRateInfo();
				muscleRate.setDeviceId(wr.getDeviceType());
				muscleRate.setInsertDt(wr.getMeasureDt());
				muscleRate.setMuscleRate(wr.getMuscleRate());
				muscleRate.setUserId(userId);
				muscleRate.setType(14);
				extendDatas.put(14, muscleRate);
			}
			if (wr.getBmr() > 0) {// 基础代谢量BMR
				BMRInfo bmrInfo = new BMRInfo();
				bmrInfo.setDeviceId(wr.getDeviceType());
				bmrInfo.setInsertDt(wr.getMeasureDt());
				// The int cast discards any fractional part of the BMR value.
				bmrInfo.setBmr((int) wr.getBmr());
				bmrInfo.setUserId(userId);
				bmrInfo.setType(7);
				extendDatas.put(7, bmrInfo);
			}
			if (wr.getWaterRate() > 0) {// 水分(Water)
				WaterInfo water = new WaterInfo();
				water.setDeviceId(wr.getDeviceType());
				water.setInsertDt(wr.getMeasureDt());
				water.setWaterRate(wr.getWaterRate());
				water.setUserId(userId);
				water.setType(8);
				extendDatas.put(8, water);
			}
			if (wr.getVisceralFat() > 0) {// 内脏脂肪(Visceral Fat)
				VisceralFatInfo visceralFat = new VisceralFatInfo();
				visceralFat.setDeviceId(wr.getDeviceType());
				visceralFat.setInsertDt(wr.getMeasureDt());
				visceralFat.setVisceralFatRate(wr.getVisceralFat());
				visceralFat.setUserId(userId);
				visceralFat.setType(9);
				extendDatas.put(9, visceralFat);
			}
			if (wr.getBoneMass() > 0) {// 骨量(Bone)
				BoneInfo bone = new BoneInfo();
				bone.setDeviceId(wr.getDeviceType());
				bone.setInsertDt(wr.getMeasureDt());
				bone.setBoneValue(wr.getBoneMass());
				bone.setUserId(userId);
				bone.setType(16);
				extendDatas.put(16, bone);
			}
			if (wr.getProtein() > 0) {// 蛋白质(Protein)
				ProteinInfo protein = new ProteinInfo();
				protein.setDeviceId(wr.getDeviceType());
				protein.setInsertDt(wr.getMeasureDt());
				protein.setProteinValue(wr.getProtein());
				protein.setUserId(userId);
				protein.setType(17);
				extendDatas.put(17, protein);
			}

			NewDataMeasureResult newDataMeasureResult = new NewDataMeasureResult(result, collectionDatas, extendDatas);
			gotoNewDataUI(newDataMeasureResult);
		}
	}

	/**
	 * 跳转到数据展示界面
	 * 
	 * @param newDataMeasureResult
	 */
	private void gotoNewDataUI(NewDataMeasureResult newDataMeasureResult) {
		Intent intent = new Intent();
		intent.setClass(this, NewDataUI.class);
		// The result travels under this key, so NewDataUI must read the same string.
		intent.putExtra("cn.velmeria.health.ui.NewDataUI.extra_data_key_measure_result", newDataMeasureResult);
		startActivity(intent);
		overridePendingTransition(R.anim.move_bottom_in_avtivity, R.anim.move_bottom_out_activity);
		// Finishing after the launch keeps back from returning to a completed measurement.
		finish();
	}

	private void displayMeasureFailed(int msgId) {
		Logger.log(tag, tag + "->displayMeasureFailed()->msg:" + msgId);
		// Does nothing once a result is accepted, after destroy, or while another stored dialog is
		// up, so several error paths firing together produce one dialog. Otherwise it restores the
		// start button and resets the progress button before showing the message.
		if (measureFinished || destroyed || (dialog != null && dialog.isShowing())) {
			return;
		}
		startBtn.setVisibility(View.VISIBLE);
		spBtn.setVisibility(View.GONE);
		spBtn.initialise();
		int titleId = R.string.measure_failed;
		// The bracelet uses the sync-failed title and clears the tip, scales restore the start
		// tip, and other record types keep the current tip and the generic title.
		switch (recordType) {
		case 11:
			operateTipTv.setText("");
			titleId = R.string.measure_sync_failed;
			break;
		case 5:
			break;
		case 3:
			operateTipTv.setText(getString(R.string.measure_39_scale_start_tip));
			break;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleId);
		builder.setMessage(msgId);
		builder.setPositiveButton(R.string.measure_i_know, null);
		dialog = builder.show();
	}

	private void displayNoDataDialog() {
		// Shares the destroy and open-dialog guards with displayMeasureFailed but deliberately
		// runs while measureFinished is true, since it is reached from an accepted bracelet
		// result.
		if (destroyed || (dialog != null && dialog.isShowing())) {
			return;
		}
		// Clears the flag that onMeasureFinish set so a later sync is not discarded as a
		// duplicate.
		measureFinished = false;
		startBtn.setVisibility(View.VISIBLE);
		spBtn.setVisibility(View.GONE);
		spBtn.initialise();
		operateTipTv.setText("");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.measure_device_bracelet_no_data_title);
		builder.setMessage(R.string.measure_device_bracelet_no_data_msg);
		builder.setPositiveButton(R.string.measure_i_know, null);
		dialog = builder.show();
	}

	private void stopMeasure() {
		// Can be called repeatedly: the manager is stopped each time one exists and the receiver
		// is unregistered only while registered. Results, failures, cancel, back and onDestroy all
		// call it.
		if (measureManager != null) {
			measureManager.stop();
		}
		unregisterReceiverIfNeeded();
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		// The argument is compared against ViewPager scroll states. Idle and settling restart the
		// 3 s countdown and dragging only cancels it, so a page the user is holding never jumps
		// away.
		switch (position) {
		// 静止
		case ViewPager.SCROLL_STATE_IDLE:
			// 去除消息
			handler.removeCallbacks(sketchMapAutoScroll);
			// 延迟消息，自动滚动ViewPager
			handler.postDelayed(sketchMapAutoScroll, 3000);
			break;
		// 正在拖动
		case ViewPager.SCROLL_STATE_DRAGGING:
			// 去除消息
			handler.removeCallbacks(sketchMapAutoScroll);
			break;
		// 松手后滚动中
		case ViewPager.SCROLL_STATE_SETTLING:
			// 去除消息
			handler.removeCallbacks(sketchMapAutoScroll);
			// 延迟消息，当前页展示3秒
			handler.postDelayed(sketchMapAutoScroll, 3000);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// First, last and middle pages set the arrow visibility and the button enabled state; with
		// the two bracelet images, page 1 is the last.
		if (position == 0) {
			lastStepBtn.setVisibility(View.INVISIBLE);
			nextStepBtn.setVisibility(View.VISIBLE);
			lastBtn.setEnabled(false);
			nextBtn.setEnabled(true);
		} else if (position == sketchMapImages.length - 1) {
			nextStepBtn.setVisibility(View.INVISIBLE);
			lastStepBtn.setVisibility(View.VISIBLE);
			lastBtn.setEnabled(true);
			nextBtn.setEnabled(false);
		} else {
			lastStepBtn.setVisibility(View.VISIBLE);
			nextStepBtn.setVisibility(View.VISIBLE);
			lastBtn.setEnabled(true);
			nextBtn.setEnabled(true);
		}

		// Walks all seven icons, including hidden ones, marking only the selected index as
		// checked.
		for (int i = 0; i < leadIcons.length; i++) {
			if (i == position) {
				leadIcons[i].setImageResource(R.drawable.ic_device_measure_img_checked);
			} else {
				leadIcons[i].setImageResource(R.drawable.ic_device_measure_img_unchecked);
			}
		}
	}

	/**
	 * 监听蓝牙开关状态
	 */
	class BluetoothStateReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Reads -1 when the state extra is absent, which falls to the default case.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			switch (state) {
			// Only TURNING_OFF acts; the other states are received but ignored.
			case BluetoothAdapter.STATE_ON:
				break;
			case BluetoothAdapter.STATE_TURNING_ON:
				break;
			case BluetoothAdapter.STATE_OFF:
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				// Set before the dialog so an onDeviceDisconnected caused by the shutdown skips
				// its own dialog.
				bluetoothOffFlag = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				if (deviceType == 4) {
					builder.setTitle(R.string.measureclassify_bluetooth_trun_off_error_title);
					builder.setMessage(R.string.measureclassify_bluetooth_trun_off_error_message);
				} else {
					builder.setTitle(R.string.measure_device_disconnect);
					builder.setMessage(R.string.measure_device_disconnect_info);
				}
				builder.setPositiveButton(R.string.measure_i_know, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The session is stopped only when the user confirms, and the work is
						// posted to the UI thread.
						HHandlerProxy.runOnUIThread(new Runnable() {

							@Override
							public void run() {
								spBtn.setVisibility(View.GONE);
								startBtn.setVisibility(View.VISIBLE);
								stopMeasure();
							}
						});
					}
				});
				builder.show();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onUnbindDeviceStateChanged(int result, int returnDeviceType) {
		// Success needs result 0 and the echoed device type matching this screen; any other
		// combination shows the no-network failure text. The progress indicator added in
		// showUnbindDialog is removed in both cases.
		if (result == 0 && returnDeviceType == deviceType) {
			showToast(R.string.measure_unbind_success);
			Intent intent = new Intent(this, MeasureUI.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			showToast(R.string.measure_unbind_fail_no_net);
		}
		actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// super.onBackPressed has already begun finishing; when this was the last activity in the
		// task, the start screen is opened so the app keeps a screen.
		if (isTaskRoot()) {
			startActivity(new Intent(getActivity(), AppStartUI.class));
			finish();
		}
	}

	/**
	 * 若为手环，界面初始化完毕，直接开始测量
	 */
	private void startBraceletMeasureIfNeeded() {
		// Only the bracelet starts on its own, at the end of onCreate after the views and the
		// sketch map exist.
		if (deviceType != 4) {
			return;
		}
		startMeasure();
	}

	/**
	 * 通过反射替换ViewPager的Scroller，从而调整ViewPager的滚动速度。
	 */
	private void replaceViewPagerScroller() {
		try {
			// Reflectively replaces ViewPager's private mScroller with ViewPagerScroller to change
			// page-change scrolling; if the field is absent or inaccessible the exceptions are
			// swallowed and the default scroller stays.
			Field f = ViewPager.class.getDeclaredField("mScroller");
			f.setAccessible(true);
			ViewPagerScroller scroller = new ViewPagerScroller(sketchMapPager.getContext());
			f.set(sketchMapPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
	}

	private void unregisterReceiverIfNeeded() {
		if (receiverRegistered) {
			// Uses the receiver created in checkBluetoothAndMeasure; clearing the flag keeps a
			// second call from unregistering an already removed receiver, which would throw
			// IllegalArgumentException.
			unregisterReceiver(bluetoothStateReceiver);
			receiverRegistered = false;
		}
	}
}
