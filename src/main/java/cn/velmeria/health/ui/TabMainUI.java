/*
 * Runs the app's main three-tab screen (measure, ask doctor, search medicine), where each tab is a
 * TabFragment kept in the fragment manager under its tab id as tag. onCreate finds the views and
 * always shows the measure tab first, then the tab asked for in the intent. It also registers for
 * handler messages 3 and 4, starts loading supported and bound devices, and checks the app
 * version. switchTab is the one place that recolors the tab bar, moves the indicator and swaps
 * fragments; currentTab and currentFragment carry that state between calls. The device callback
 * fills supportDevices, which onBindDevicesLoaded uses to route a notification launch to a
 * measuring or binding screen. A second back press within three seconds ends the process.
 */
package cn.velmeria.health.ui;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewParent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.app.HManager;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.fragment.AskDoctorFragment;
import cn.velmeria.health.fragment.MyHealthFragment;
import cn.velmeria.health.fragment.SearchMedicineFragment;
import cn.velmeria.health.fragment.TabFragment;
import cn.velmeria.health.manager.BraceletSyncManager;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.DeviceManager.IOnGetSupportDeviceCallback;
import cn.velmeria.health.manager.MemoryDataManager;
import cn.velmeria.health.manager.NewDataRemindManager;
import cn.velmeria.health.manager.VersionManager;
import cn.velmeria.health.manager.VersionManager.IonCancleClick;
import cn.velmeria.health.manager.account.HMasterManager;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.common.ScreenUtils;
import cn.velmeria.health.util.handler.MessageSender;

import java.util.ArrayList;
import java.util.List;

public class TabMainUI extends BaseActivity implements OnClickListener,
		IOnGetSupportDeviceCallback, IonCancleClick {

	/**
	 * 重新设置TAB
	 */
	public static final String OPTION_CHANGETAB = "changeTab";

	/**
	 * 切换用户
	 */
	public static final String OPTION_CHANGEMASTER = "changeMaster";

	public static final String OPTION_CHANGEMASTER_TURN_LOGIN = "changeMasterTurnLogin";

	public static final String OPTION_KEY = "option";

	public static final String EXTRA_DATA_KEY_TAB_ID = "cn.velmeria.health.ui.TabMainUI.tab.id";

	/**
	 * Tab ids; switchTab also turns them into fragment tags by string concatenation, so the
	 * ask-doctor fragment is tagged "2".
	 */
	public static final int TAB_MAIN_MEASURE = 1;
	public static final int TAB_MAIN_ASK_DOCTOR = 2;
	public static final int TAB_MAIN_SEARCH_MEDICINE = 3;

	private View tabBarView;

	private RelativeLayout measureTabLayout;
	private TextView measureTabText;
	private View measureTabIndicator;

	private RelativeLayout askDoctorTabLayout;
	private TextView askDoctorTabText;
	private View askDoctorTabIndicator;

	private RelativeLayout searchMedicineTabLayout;
	private TextView searchMedicineTabText;
	private View searchMedicineTabIndicator;

	private ImageView tabIcon;

	private AlertDialog errorDialog;

	/**
	 * -1 tells switchTab there is no earlier tab text to grey out; onCreate replaces it with the
	 * requested tab before the first switchTab, so that first call greys the requested tab's text
	 * before recoloring the new one.
	 */
	private int currentTab = -1;
	/**
	 * The fragment attached now; switchTab detaches it before showing the next, so only one tab
	 * fragment is attached at a time.
	 */
	private TabFragment currentFragment;

	/**
	 * Time of the back press that last showed the hint toast; starting at 0 means the first press
	 * always counts as older than 3000 ms.
	 */
	private long lastBackPressTime = 0;

	/**
	 * Stays null until onGetSupportDeviceStateChanged delivers the list.
	 */
	private ArrayList<SupportDevice> supportDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main);

		ScreenUtils.getScreenWidth(this);
		dipToPx(73.67f);

		// The measure tab is used when the intent carries no tab id.
		int tabId = getIntent().getIntExtra(EXTRA_DATA_KEY_TAB_ID,
				TAB_MAIN_MEASURE);
		currentTab = tabId;

		findView();
		// The measure fragment is always built first under tag "1"; a different requested tab is
		// switched to a few lines below.
		switchTab(TAB_MAIN_MEASURE);

		measureTabLayout.setOnClickListener(this);
		askDoctorTabLayout.setOnClickListener(this);
		searchMedicineTabLayout.setOnClickListener(this);
		// Messages 3 and 4 are handled in handleMessage.
		registMessage(3);
		registMessage(4);

		if (tabId != TAB_MAIN_MEASURE) {
			switchTab(tabId);
		}

		DeviceManager.getInstance().getSupportDevicesFromDb(this);

		// Bound GSM devices are fetched only for a signed-in user, never for a guest.
		if (!HMasterManager.getInstance().isGuest()) {
			DeviceManager.getInstance().getBindedGsmDevices();
		}
		// The result comes back through a BindDevicesListener that is given this activity.
		DeviceManager.getInstance().getBindDevicesFromDb(
				HMasterManager.getInstance().getMasterInfo().getUserId(),
				new BindDevicesListener(this));

		checkAppVersion();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		String option = intent.getStringExtra(OPTION_KEY);
		int tabId = intent.getIntExtra(EXTRA_DATA_KEY_TAB_ID,
				TAB_MAIN_MEASURE);

		log("TabMainUI->onNewIntent()->option:" + option + ", tabId:" + tabId);

		// Only the "changeTab" option acts here; any other option value is only logged.
		if (OPTION_CHANGETAB.equals(option)) {
			switchTab(tabId);
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 程序是否在前台运行
	 */
	public boolean isAppRunningForeground(Context context, String packageName) {
		// Compares the package of the top activity of the most recent running task with
		// packageName; a null or empty task list counts as not in the foreground.
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
		if (taskList != null && !taskList.isEmpty()) {
			ComponentName componentName = taskList.get(0).topActivity;
			String packgeName = componentName.getPackageName();
			if (packgeName != null && packgeName.equals(packageName)) {
				return true;
			} else {
				return false;
			}
		}
		return false;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);

		switch (msg.what) {
		// Message 3 shows a dialog only to a signed-in user while the app is in front; online
		// state 4 picks the duplicate-login text, and every other state picks the
		// authentication-failure text.
		case 3:
			if (HMasterManager.getInstance().isGuest()) {
				break;
			}
			if (!isAppRunningForeground(this, getApplicationInfo().packageName)) {
				break;
			}
			if (MemoryDataManager.getOnlineState() == 4) {
				showErrorDialog(getString(R.string.error_msg_duplicate_login));
			} else {
				showErrorDialog(getString(R.string.error_msg_authentication_failure));
			}
			break;
		// Message 4 just reruns the version check.
		case 4:
			checkAppVersion();
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// Starts from the current tab, so a click on an unknown view or on the tab already
		// selected leaves tabId equal to currentTab and nothing is switched.
		int tabId = currentTab;
		switch (v.getId()) {
		case R.id.main_tab_measure_layout:
			tabId = TAB_MAIN_MEASURE;
			break;
		case R.id.main_tab_ask_doctor_layout:
			tabId = TAB_MAIN_ASK_DOCTOR;
			break;
		case R.id.main_tab_search_medicine_layout:
			tabId = TAB_MAIN_SEARCH_MEDICINE;
			break;
		default:
			break;
		}
		if (tabId != currentTab) {
			switchTab(tabId);
		}
	}

	public void onFastIconClicked(View v) {
		// Quick repeat taps are ignored so the target screen is not opened twice.
		if (isFastDoubleClick()) {
			return;
		}
		Intent activity = null;
		// The screen opened depends on the selected tab; any other value of currentTab starts
		// nothing.
		switch (currentTab) {
		case TAB_MAIN_MEASURE:
			activity = new Intent(this, MeasureUI.class);
			break;
		case TAB_MAIN_ASK_DOCTOR:
			if (HMasterManager.getInstance().getMasterInfo().getUserId() == 120) {
				ActivitySwitcher.triggerLogin(getActivity(), -1);
				return;
			}
			activity = new Intent(getActivity(), AskDoctorUI.class);
			break;
		case TAB_MAIN_SEARCH_MEDICINE:
			activity = new Intent(this, HotWordSerarchUI.class);
			break;
		default:
			break;
		}

		if (activity != null) {
			startActivity(activity);
		}
	}

	private void findView() {
		findViewById(R.id.rl_tab_main);
		tabBarView = findViewById(R.id.main_tab_bar);

		measureTabLayout = (RelativeLayout) findViewById(R.id.main_tab_measure_layout);
		measureTabText = (TextView) findViewById(R.id.tab_measure_txt);
		measureTabIndicator = (View) findViewById(R.id.tab_text_measure_indicator);

		askDoctorTabLayout = (RelativeLayout) findViewById(R.id.main_tab_ask_doctor_layout);
		askDoctorTabText = (TextView) findViewById(R.id.tab_ask_doctor_txt);
		askDoctorTabIndicator = (View) findViewById(R.id.tab_text_ask_doctor_indicator);

		searchMedicineTabLayout = (RelativeLayout) findViewById(R.id.main_tab_search_medicine_layout);
		searchMedicineTabText = (TextView) findViewById(R.id.tab_search_medicine_txt);
		searchMedicineTabIndicator = (View) findViewById(R.id.tab_text_search_medicine_indicator);

		tabIcon = (ImageView) findViewById(R.id.main_tab_circle_img);
	}

	/**
	 * Order matters here: the old tab's text is greyed through currentTab before currentTab is
	 * overwritten. For example, going from 1 to 3 greys the measure text, shows only the search
	 * indicator, turns the bar and text brown, sets currentTab to 3, detaches fragment "1" and
	 * attaches or creates fragment "3".
	 */
	private void switchTab(int tabId) {
		int color = 0;
		int tabIconResId = 0;

		if (currentTab != -1) {
			getTabTextView(currentTab).setTextColor(Color.parseColor("#929292"));
		}

		// Each tab chooses its bar color and center icon and shows its own indicator while hiding
		// the other two.
		if (tabId == TAB_MAIN_MEASURE) {
			color = getResources().getColor(R.color.measure_circle_bg_green);
			tabIconResId = R.drawable.tabs_add_btn_test_selector;
			measureTabIndicator.setVisibility(View.VISIBLE);
			askDoctorTabIndicator.setVisibility(View.GONE);
			searchMedicineTabIndicator.setVisibility(View.GONE);
		} else if (tabId == TAB_MAIN_ASK_DOCTOR) {
			color = getResources().getColor(R.color.measure_circle_bg_blue);
			tabIconResId = R.drawable.tabs_add_btn_selector;
			measureTabIndicator.setVisibility(View.GONE);
			askDoctorTabIndicator.setVisibility(View.VISIBLE);
			searchMedicineTabIndicator.setVisibility(View.GONE);
		} else if (tabId == TAB_MAIN_SEARCH_MEDICINE) {
			color = getResources().getColor(R.color.measure_circle_bg_brown);
			tabIconResId = R.drawable.tabs_add_btn_search_selector;
			measureTabIndicator.setVisibility(View.GONE);
			askDoctorTabIndicator.setVisibility(View.GONE);
			searchMedicineTabIndicator.setVisibility(View.VISIBLE);
		}
		getTabTextView(tabId).setTextColor(color);
		tabBarView.setBackgroundColor(color);
		tabIcon.setImageDrawable(getResources().getDrawable(tabIconResId));

		currentTab = tabId;

		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (currentFragment != null) {
			transaction.detach(currentFragment);
		}
		// Lookup by tag means a fragment added earlier and since detached is attached again rather
		// than rebuilt, so its instance is reused.
		TabFragment fragment = (TabFragment) fragmentManager
				.findFragmentByTag("" + tabId);
		if (fragment == null) {
			switch (tabId) {
			case TAB_MAIN_MEASURE:
				fragment = new MyHealthFragment();
				break;
			case TAB_MAIN_ASK_DOCTOR:
				fragment = new AskDoctorFragment();
				break;
			case TAB_MAIN_SEARCH_MEDICINE:
				fragment = new SearchMedicineFragment();
				break;
			default:
				throw new IllegalArgumentException("createTabFragmentById\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u06b5\ufffdTAB\ufffd\ufffd"
						+ tabId);
			}
			fragment.setTabId(tabId);
			if (fragment != null) {
				transaction.add(R.id.fragment_container, fragment, "" + tabId);
			}
		} else {
			transaction.attach(fragment);
		}

		currentFragment = fragment;
		// commitAllowingStateLoss lets the swap commit even after the activity state was saved,
		// for example from onNewIntent, but the change may then be lost if the activity is
		// restored.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Maps a tab id to its label; it returns null for any id other than the three tabs.
	 */
	private TextView getTabTextView(int tabId) {
		TextView textView = null;
		switch (tabId) {
		case TAB_MAIN_MEASURE:
			textView = measureTabText;
			break;
		case TAB_MAIN_ASK_DOCTOR:
			textView = askDoctorTabText;
			break;
		case TAB_MAIN_SEARCH_MEDICINE:
			textView = searchMedicineTabText;
			break;
		default:
			break;
		}
		return textView;
	}

	private void showErrorDialog(String msg) {
		// The TCP error text only gets a toast; every other message goes to the shared error
		// dialog, and the relogin flag is cleared first.
		if (msg.equals(getString(R.string.error_msg_tcp))) {
			Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
		} else {
			MemoryDataManager.setNeedRelogin(false);
			// The dialog is built once and then reused; later calls only swap its message, and
			// nothing happens while it is already visible.
			if (null == errorDialog) {
				Builder builder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// The builder takes the application context rather than the activity, and the
					// window type is then set to TYPE_PHONE, a system window type, so the dialog
					// is not bound to this activity's window.
					builder = new Builder(
							HApplication.getAppApplicationContext(),
							2131165199);
				} else {
					builder = new Builder(
							HApplication.getAppApplicationContext());
				}
				builder.setTitle(R.string.dialog_error_title);
				builder.setPositiveButton(R.string.dialog_error_button,
						new DialogConfirmListener(this));
				builder.setMessage(msg);
				builder.setCancelable(false);
				errorDialog = builder.create();
				Window dialogWindow = errorDialog.getWindow();
				dialogWindow.setType(WindowManager.LayoutParams.TYPE_PHONE);
			}
			if (errorDialog != null && !errorDialog.isShowing()) {
				errorDialog.setMessage(msg);
				errorDialog.show();
			}
		}
	}

	/**
	 * Local state is reset to a guest account and listeners are told through broadcasts, handler
	 * messages and the new-data reminder manager; then the bracelet link is closed, and HManager
	 * logs out and disconnects last.
	 */
	protected void logout() {
		MemoryDataManager.setOnlineState((byte) 0);
		HMasterManager.getInstance().changeToGuest();
		UserPropertyManger.getInstance().reInit();

		sendBroadcast(new Intent("com.health.action.reload.avatar"));
		Intent updateReplyNum = new Intent("com.health.action.action.update.new.reply.num");
		updateReplyNum.putExtra("unread_num", 0);
		sendBroadcast(updateReplyNum);
		MessageSender.sendEmptyMessage(1);
		HealthPreferences.setStringValue("general_report_complication", "");
		
		MessageSender.sendEmptyMessage(8);
		MessageSender.sendEmptyMessage(9);
		/**切换账号重置新数据提示**/
		NewDataRemindManager newDataRemindManager = (NewDataRemindManager) getSystemService("health_service_new_data_service");
		newDataRemindManager.changeAccount();
		
		//断开蓝牙连接
		BraceletSyncManager.getInstance().closeConnect();
		
		HManager.logOut();
		HManager.disconnect();
	}

	/**
	 * Nothing happens unless the client version is below the newest version, and both inner
	 * branches then open the same prompt. With client 5, newest 7 and limit 6 the first branch
	 * runs; with client 6, newest 7 and limit 5 the second one runs.
	 */
	private void checkAppVersion() {
		if (VersionManager.getClientVersion() < VersionManager.getNewVersion()) {
			if (VersionManager.getClientVersion() < MemoryDataManager.getServerLimitVersion()) {
				VersionManager.startVersion(this, this);
			} else if(VersionManager.getClientVersion() < VersionManager.getNewVersion()) {
				VersionManager.startVersion(this, this);
			}
		}
	}

	/**
	 * Cancelling the version prompt has no effect here.
	 */
	@Override
	public void onCancleClick() {

	}

	@Override
	@SuppressLint("ShowToast")
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: the first press finds a gap over 3000 ms, shows the toast and records the
			// time; a second press 2000 ms later ends the process.
			long duration = System.currentTimeMillis() - lastBackPressTime;
			if (duration > 3000) {
				Toast.makeText(this, getString(R.string.back_once_more_msg),
						3000).show();
				lastBackPressTime = System.currentTimeMillis();
			} else {
				// 标记主界面已销毁后退出进程
				finish();
				// The flag is written after finish and before System.exit(0) ends the process, so
				// code run on a later start can see that the main screen was closed this way.
				HealthPreferences.setBooleanValue("is_main_destroy", true);
				System.exit(0);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The guide shows once: a signed-in user's first start clears the flag, while guests
		// neither see the guide nor clear the flag.
		if (HealthPreferences.getBooleanValue(
				"mian_tab_is_fristin", true)) {
			if (!HMasterManager.getInstance().isGuest()) {
				// 首次起动显示引导层
				int[] layoutIdSteps = new int[] { R.layout.guide_step1,
						R.layout.guide_step2, R.layout.guide_step3 };
				// The guide layers go into the parent of a decor view child found by id, and only
				// when that parent is a FrameLayout; the flag is still cleared below even when it
				// is not.
				ViewParent rootFrame = getWindow().getDecorView()
						.findViewById(2131297674).getParent();
				if (rootFrame instanceof FrameLayout) {
					final FrameLayout rootView = (FrameLayout) rootFrame;
					final List<View> guides = new ArrayList<View>();
					// All three steps are inflated up front, but only the first is added; each
					// step's listener gets the root and the list so it can move through the steps.
					for (int layoutId : layoutIdSteps) {
						View v = getLayoutInflater().inflate(layoutId, null);
						guides.add(v);
					}

					rootView.addView(guides.get(0));
					guides.get(0).setOnClickListener(
							new GuideStep1ClickListener(this, rootView, guides));
					guides.get(1).setOnClickListener(
							new GuideStep2ClickListener(this, rootView, guides));
					guides.get(2).setOnClickListener(
							new GuideStep3ClickListener(this, rootView, guides));
				}
				HealthPreferences.setBooleanValue(
						"mian_tab_is_fristin", false);
			}
		}
	}

	/**
	 * 从通知启动时，打开对应设备的测量界面或绑定界面
	 */
	void onBindDevicesLoaded(ArrayList<BindDeviceInfo> bindDevices) {
		// Every route below reuses this one intent, switching its target class for the binding
		// screen.
		Intent intent = new Intent(getActivity(), DeviceMeasureUI.class);
		BindDeviceInfo bindDevice = null;
		// Runs only for a notification launch; record types 1 and 3 open the measuring screen for
		// the device type directly, and other record types do nothing.
		if (getIntent().getBooleanExtra("isNoticeLaunch", false)) {
			int deviceType = getIntent().getIntExtra("deviceType", -1);
			switch (getIntent().getIntExtra("recordType", -1)) {
			case 1:
				intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", deviceType);
				startActivity(intent);
				break;
			case 3:
				intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", deviceType);
				startActivity(intent);
				break;
			case 5:
				if (bindDevices != null && bindDevices.size() > 0) {
					// If several bound devices share the id, the last match wins.
					for (BindDeviceInfo info : bindDevices) {
						if (info.getDeviceId() == deviceType) {
							bindDevice = info;
						}
					}
				}
				// Only an owner flag of 1 opens measuring with the bound device; otherwise the
				// same intent is retargeted to the binding screen with the supported device, which
				// can be null when none matches.
				if (bindDevice != null && bindDevice.isOwner() == 1) {
					intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", deviceType);
					intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device", bindDevice);
					startActivity(intent);
					break;
				}
				intent.setClass(getActivity(), BindDeviceUI.class);
				intent.putExtra("cn.velmeria.health.ui.BindDeviceUI.extra_data_key_device", findSupportDevice(deviceType));
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * A linear search by device id that returns null when nothing matches; it needs supportDevices
	 * to have been delivered first.
	 */
	final SupportDevice findSupportDevice(int deviceType) {
		for (SupportDevice device : supportDevices) {
			if (device.getDeviceId() == deviceType) {
				return device;
			}
		}
		return null;
	}

	@Override
	public void onGetSupportDeviceStateChanged(int deviceId, int deviceStatus,
			ArrayList<SupportDevice> supportedDevices) {
		// Keeps the list reference from the callback; deviceId and deviceStatus are not used.
		supportDevices = supportedDevices;
	}

}
