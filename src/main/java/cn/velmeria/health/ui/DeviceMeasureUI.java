/*
 * Runs the measurement screen for one bound health device. It reads the device and its type from
 * the launching Intent, picks a recorder type and a layout for that type, and shows paged
 * instruction images that advance by themselves every three seconds. Pressing start checks
 * Bluetooth support and state, then passes a transport code to a new DeviceMeasureManager.
 * handleMeasureResults stops the measurement and turns its results into index records plus a map
 * of extra records keyed by type; these go to NewDataUI and this screen closes, while failures and
 * empty bracelet syncs show a dialog and bring back the start button. A Bluetooth state receiver
 * is registered only while a measurement runs and is removed by stopMeasure, and a wake lock is
 * held from onResume to onPause.
 */
package cn.velmeria.health.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import cn.velmeria.health.adapter.MeasureSketchMapAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.SPButton;
import cn.velmeria.health.customView.ViewPagerScroller;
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
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.MesureDataSaveManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.bluetooth.BluetoothStateChangeCallback;
import cn.velmeria.health.manager.bluetooth.DeviceMeasureManager;
import cn.velmeria.health.util.DateUtils;
import cn.velmeria.health.util.log.Loger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own page-change, click, action-bar and unbind-result listener, so all of those
 * events reach the methods below and share this activity's fields.
 */
public class DeviceMeasureUI extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener, HActionBar.OnActionBarClickListerner, DeviceManager.IOnUnbindDeviceCallback {
    /**
     * Intent extra holding the Serializable BindDeviceInfo; for the bracelet type (4) its MAC is
     * shown on screen and in the unbind message.
     */
    public static final String EXTRA_DATA_KEY_DEVICE = "cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device";
    /**
     * Intent extra holding the int read into deviceType; when the extra is missing the value is
     * -1, which matches no case in setupDeviceUi, initSketchMap or startMeasure.
     */
    public static final String EXTRA_DATA_KEY_DEVICE_ID = "cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id";
    private TextView operateTipTv;
    Button startBtn;
    SPButton spBtn;
    private LinearLayout gsmDeviceLayout;
    private Button lastBtn;
    private Button nextBtn;
    /**
     * Last dialog kept by prepareMeasure, displayMeasureFailed or showBraceletNoData; while it is
     * showing, the failure and no-data dialogs are skipped.
     */
    Dialog dialog;
    private MeasureSketchMapAdapter sketchMapAdapter;
    /**
     * Drawable ids of the instruction pages, one per page; its length bounds the step buttons and
     * onPageSelected, and it stays null for types without pages.
     */
    int[] sketchMapImages;
    BindDeviceInfo deviceInfo;
    /**
     * Type read from the Intent; it picks the layout in setupDeviceUi, the pages in initSketchMap
     * and the transport code in startMeasure.
     */
    int deviceType;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * A new manager is made on each beginMeasure; stopMeasure stops whichever one is current.
     */
    DeviceMeasureManager measureManager;
    /**
     * Set only in setupDeviceUi (1, 3, 5 or 11, otherwise left 0); chooses the branch in
     * handleMeasureResults and dispatchMeasureResult and the texts in displayMeasureFailed.
     */
    int recorderType;
    private PowerManager.WakeLock wakeLock;
    private BluetoothStateReceiver stateReceiver;
    HActionBar actionBar;
    private TextView deviceNameTv;
    private TextView deviceMacTv;
    private TextView stepTipTv;
    private ImageButton lastStepIb;
    private ImageButton nextStepIb;
    ViewPager sketchMapViewPager;
    private RelativeLayout bluetoothDeviceLayout;
    final String tag = DeviceMeasureUI.class.getSimpleName();
    private final int defaultMode = 0;
    /**
     * Seven page-indicator icons, matching the largest page count (type 7); initSketchMap reveals
     * one per page and onPageSelected marks the current one.
     */
    private ImageView[] leadIcons = new ImageView[7];
    int measureState = 0;
    /**
     * While true, displayMeasureFailed shows nothing; the code in this file only ever sets it to
     * false.
     */
    boolean dataExceptionShown = false;
    /**
     * Set in onDestroy so a late failure or no-data report does not build a dialog for a destroyed
     * activity.
     */
    boolean destroyed = false;
    /**
     * Records whether stateReceiver is registered, so unregisterStateReceiver can be called
     * repeatedly without unregistering twice.
     */
    private boolean receiverRegistered = false;
    /**
     * Cleared when a measurement begins and set when the action bar's right text stops a running
     * one.
     */
    boolean measuring = false;
    /**
     * Cleared when a measurement begins; the state receiver sets it once Bluetooth starts turning
     * off.
     */
    boolean bluetoothOff = false;
    /**
     * Used only for the page auto-scroll; the delayed bracelet start in beginMeasure posts on
     * getHandler() instead.
     */
    private Handler handler = new Handler();
    /**
     * Built with this activity; first posted from onCreate, re-posted by onPageScrollStateChanged
     * and removed in onDestroy.
     */
    private Runnable pageAutoScroll = new AutoScrollRunnable(this);
    /**
     * Built with this activity and passed to both DeviceMeasureManager start calls in
     * beginMeasure.
     */
    BluetoothStateChangeCallback measureCallback = new MeasureStateCallback(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_measure);
        // initData must come before the view setup, because setupDeviceUi and initSketchMap switch
        // on deviceType, and initViews must come before both because they write to the views it
        // looks up.
        initData();
        initViews();
        setupDeviceUi();
        bindListeners();
        initSketchMap();
        // First automatic page advance comes after 3000 ms; onPageScrollStateChanged re-posts it
        // whenever the pager goes idle or settles.
        this.handler.postDelayed(this.pageAutoScroll, 3000L);
        // Only the bracelet starts syncing at once, without waiting for the start button.
        startBraceletIfNeeded();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the release in onPause, so the wake lock is held only while this screen is
        // in the foreground.
        this.wakeLock.acquire();
    }

    private void initData() {
        // The wake-lock flags are passed as a raw int, and the activity's simple class name serves
        // as the lock tag.
        this.wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(536870922, this.tag);
        this.deviceInfo = (BindDeviceInfo) getIntent().getSerializableExtra(EXTRA_DATA_KEY_DEVICE);
        this.deviceType = getIntent().getIntExtra(EXTRA_DATA_KEY_DEVICE_ID, -1);
        Log.i(this.tag, "initDate()->mDeviceId:" + this.deviceType);
        // finish() only schedules closing; the rest of initData and of onCreate still runs for
        // this instance.
        if (this.deviceType == 0) {
            finish();
        }
        // isBluetoothLeSupported may later replace this with BluetoothManager's adapter; null here
        // means the phone reports no Bluetooth adapter.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    private void initViews() {
        this.actionBar = (HActionBar) findViewById(R.id.acitivity_device_measure_actionbar);
        this.deviceNameTv = (TextView) findViewById(R.id.acitivity_device_measure_device_name_tv);
        this.deviceMacTv = (TextView) findViewById(R.id.acitivity_device_measure_device_mac);
        this.stepTipTv = (TextView) findViewById(R.id.acitivity_device_measure_device_step_tip_tv);
        this.lastStepIb = (ImageButton) findViewById(R.id.acitivity_device_measure_sketchmap_last_step_ib);
        this.nextStepIb = (ImageButton) findViewById(R.id.acitivity_device_measure_sketchmap_next_step_ib);
        this.sketchMapViewPager = (ViewPager) findViewById(R.id.acitivity_device_measure_sketchmap_vp);
        this.bluetoothDeviceLayout = (RelativeLayout) findViewById(R.id.acitivity_device_measure_bluetooth_device_layout);
        this.operateTipTv = (TextView) findViewById(R.id.acitivity_device_measure_operate_tip_tv);
        this.startBtn = (Button) findViewById(R.id.acitivity_device_measure_start_btn);
        this.spBtn = (SPButton) findViewById(R.id.acitivity_device_measure_spbtn);
        this.gsmDeviceLayout = (LinearLayout) findViewById(R.id.acitivity_device_measure_gsm_device_layout);
        this.lastBtn = (Button) findViewById(R.id.acitivity_device_measure_last_btn);
        this.nextBtn = (Button) findViewById(R.id.acitivity_device_measure_next_btn);
        this.leadIcons[0] = (ImageView) findViewById(R.id.acitivity_device_measure_lead_icon_one);
        this.leadIcons[1] = (ImageView) findViewById(R.id.acitivity_device_measure_lead_icon_two);
        this.leadIcons[2] = (ImageView) findViewById(R.id.acitivity_device_measure_lead_icon_three);
        this.leadIcons[3] = (ImageView) findViewById(R.id.acitivity_device_measure_lead_icon_four);
        this.leadIcons[4] = (ImageView) findViewById(R.id.acitivity_device_measure_lead_icon_five);
        this.leadIcons[5] = (ImageView) findViewById(R.id.acitivity_device_measure_lead_icon_six);
        this.leadIcons[6] = (ImageView) findViewById(R.id.acitivity_device_measure_lead_icon_seven);
        // Runs last, so sketchMapViewPager has been looked up before its scroller is replaced.
        replaceViewPagerScroller();
    }

    private void setupDeviceUi() {
        // Maps deviceType to recorderType and screen texts: 1 and 5 give recorder 1, 2 and 6 give
        // 3, 4 gives 11 and 7 gives 5; type 3 and unknown types change nothing and leave
        // recorderType at 0.
        switch (this.deviceType) {
            case 1:
                this.recorderType = 1;
                this.actionBar.setTitleText(R.string.measure_blood_pressure_measure);
                this.deviceNameTv.setText(R.string.measureclassify_intelligence_bloodpressure_instrument);
                this.deviceNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_bluetooth), null);
                this.stepTipTv.setText(R.string.measureclassify_prompt_message_blood_pressute);
                this.startBtn.setText(R.string.measure_start2);
                // For type 1 the right text opens SweepUI instead of the unbind dialog (see
                // onActionBarClickListener).
                this.actionBar.setRightText(R.string.search_medicine_richscan);
                return;
            case 2:
                this.recorderType = 3;
                this.actionBar.setTitleText(R.string.measure_physique_measure);
                this.actionBar.setRightText(R.string.measure_blood_pressure_right_text_null);
                this.deviceNameTv.setText(R.string.measureclassify_physique_instrument);
                this.deviceNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_bluetooth), null);
                this.stepTipTv.setText(R.string.measureclassify_prompt_message_physique);
                this.startBtn.setText(R.string.measure_start2);
                return;
            case 3:
            default:
                return;
            case 4:
                // Recorder 11 sends results through the bracelet branches of handleMeasureResults
                // and dispatchMeasureResult.
                this.recorderType = 11;
                this.actionBar.setTitleText(R.string.measure_bracelet_sync);
                this.deviceNameTv.setText(R.string.measureclassify_hande_ring_instrument);
                this.deviceNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_bluetooth), null);
                this.startBtn.setText(getString(R.string.measure_start_sync));
                // INVISIBLE keeps the view's space in the layout.
                this.operateTipTv.setVisibility(View.INVISIBLE);
                this.stepTipTv.setText(R.string.measureclassify_prompt_message_bracelet);
                this.nextStepIb.setVisibility(View.INVISIBLE);
                this.deviceMacTv.setVisibility(View.VISIBLE);
                // Shows the stored MAC after a fixed 00:00: prefix, the same form showUnbindDialog
                // uses.
                this.deviceMacTv.setText("(00:00:" + this.deviceInfo.getMac() + ")");
                return;
            case 5:
                this.recorderType = 1;
                this.actionBar.setTitleText(R.string.measure_blood_pressure_measure);
                // Type 5 sets only the title and the start tip; the device name and step text stay
                // as the layout defines them.
                this.operateTipTv.setText(getString(R.string.measure_39_blood_pressure_start_tip));
                return;
            case 6:
                this.recorderType = 3;
                this.actionBar.setTitleText(R.string.measure_weight_measure);
                this.operateTipTv.setText(getString(R.string.measure_39_scale_start_tip));
                return;
            case 7:
                this.recorderType = 5;
                this.actionBar.setTitleText(R.string.measure_blood_glucose_measure);
                this.deviceNameTv.setText(R.string.measureclassify_bloodsugar_instrument);
                this.deviceNameTv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.ic_measure_device_type_gsm), null);
                // The gsm block is only INVISIBLE and keeps its space, while the Bluetooth block
                // is GONE and frees its space.
                this.gsmDeviceLayout.setVisibility(View.INVISIBLE);
                this.stepTipTv.setVisibility(View.VISIBLE);
                this.bluetoothDeviceLayout.setVisibility(View.GONE);
                return;
        }
    }

    private void bindListeners() {
        this.actionBar.setOnActionBarClickListerner(this);
        this.lastStepIb.setOnClickListener(this);
        this.nextStepIb.setOnClickListener(this);
        // setOnPageChangeListener holds a single listener, so a later call would replace this one.
        this.sketchMapViewPager.setOnPageChangeListener(this);
        this.startBtn.setOnClickListener(this);
        this.lastBtn.setOnClickListener(this);
        this.nextBtn.setOnClickListener(this);
    }

    private void initSketchMap() {
        // Page counts per type: 3 for 1 and 5, 2 for 2 and 6, 2 for 4, and 7 for type 7, which
        // uses every lead icon.
        if (this.deviceType == 1 || this.deviceType == 5) {
            this.sketchMapImages = new int[]{R.drawable.bg_bluetooth_bp_first_step, R.drawable.bg_bluetooth_bp_second_step, R.drawable.bg_bluetooth_bp_third_step};
        } else if (this.deviceType == 2 || this.deviceType == 6) {
            this.sketchMapImages = new int[]{R.drawable.bg_bluetooth_scale_first_step, R.drawable.bg_bluetooth_scale_second_step};
        } else if (this.deviceType == 4) {
            this.sketchMapImages = new int[]{R.drawable.bg_bluetooth_bracelet_first_step, R.drawable.bg_bluetooth_bracelet_second_step};
        } else if (this.deviceType == 7) {
            this.sketchMapImages = new int[]{R.drawable.bg_gsm_bg_first_step, R.drawable.bg_gsm_bg_second_step, R.drawable.bg_gsm_bg_third_step, R.drawable.bg_gsm_bg_fourth_step, R.drawable.bg_gsm_bg_fifth_step, R.drawable.bg_gsm_bg_sixth_step, R.drawable.bg_gsm_bg_seventh_step};
        }
        // Type 3 and unknown types leave sketchMapImages null, so no adapter is set and the pager
        // stays empty.
        if (this.sketchMapImages != null) {
            List<View> sketchMapViewList = new ArrayList<>();
            for (int i = 0; i < this.sketchMapImages.length; i++) {
                // Each page view is inflated without a parent; the adapter receives the whole
                // list.
                View sketchMapView = getLayoutInflater().inflate(R.layout.item_measure_sketchmap, null);
                ImageView sketchMapImg = (ImageView) sketchMapView.findViewById(R.id.item_measure_sketchmap_img);
                sketchMapImg.setImageResource(this.sketchMapImages[i]);
                sketchMapViewList.add(sketchMapView);
                // Only icons for existing pages are revealed: with 2 pages, icons 0 and 1 become
                // visible and icons 2 to 6 keep their layout visibility.
                this.leadIcons[i].setVisibility(View.VISIBLE);
            }
            this.sketchMapAdapter = new MeasureSketchMapAdapter(sketchMapViewList);
            this.sketchMapViewPager.setAdapter(this.sketchMapAdapter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Marks the activity as gone for the dialog checks, then removes the pending page scroll
        // and stops any measurement and the Bluetooth receiver.
        this.destroyed = true;
        this.handler.removeCallbacks(this.pageAutoScroll);
        stopMeasure();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the acquire in onResume.
        this.wakeLock.release();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the measurement and finishes here, then still passes the key event to the
        // superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            stopMeasure();
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onActionBarClickListener(int btnId) {
        switch (btnId) {
            // For type 1 this opens SweepUI. Any other type first stops a measurement in progress
            // (spBtn is visible from beginMeasure until a failure or stop hides it), then asks
            // before unbinding.
            case HActionBar.FUNCTION_RIGHT_TEXT:
                if (this.deviceType != 1) {
                    if (this.spBtn.getVisibility() == View.VISIBLE) {
                        this.measuring = true;
                        this.startBtn.setVisibility(View.VISIBLE);
                        // Brings back the start button and hides spBtn, the same reset
                        // displayMeasureFailed performs.
                        this.spBtn.setVisibility(View.GONE);
                        this.spBtn.initialise();
                        stopMeasure();
                    }
                    showUnbindDialog();
                    break;
                } else {
                    Intent intent = new Intent(getActivity(), SweepUI.class);
                    startActivity(intent);
                    break;
                }
            case HActionBar.FUNCTION_BACK:
                stopMeasure();
                // When this activity is the task root, AppStartUI is started so that closing it
                // still leaves a screen to return to.
                if (isTaskRoot()) {
                    startActivity(new Intent(getActivity(), AppStartUI.class));
                    finish();
                    break;
                } else {
                    finish();
                    break;
                }
        }
        // Returns false for every button id.
        return false;
    }

    private void showUnbindDialog() {
        AlertDialog.Builder normalDiyDlg = new AlertDialog.Builder(this);
        normalDiyDlg.setTitle(R.string.measure_sure_unbind);
        normalDiyDlg.setMessage(R.string.measure_unbind_dialog_message);
        // The bracelet message replaces the generic one and adds a tab and the 00:00:-prefixed
        // MAC.
        if (this.deviceType == 4) {
            normalDiyDlg.setMessage(getString(R.string.measure_unbind_bracelet_dialog_message) + "\t00:00:" + this.deviceInfo.getMac());
        }
        // UnbindConfirmListener receives this activity; a null negative listener just dismisses
        // the dialog.
        normalDiyDlg.setPositiveButton(R.string.yes, new UnbindConfirmListener(this));
        normalDiyDlg.setNegativeButton(R.string.no, null);
        normalDiyDlg.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.acitivity_device_measure_sketchmap_last_step_ib:
                // Goes back one page unless already on the first, and hides itself on reaching
                // page 0. setCurrentItem also fires onPageSelected, which sets the same arrows and
                // buttons.
                if (this.sketchMapViewPager.getCurrentItem() != 0) {
                    this.nextStepIb.setVisibility(View.VISIBLE);
                    this.sketchMapViewPager.setCurrentItem(this.sketchMapViewPager.getCurrentItem() - 1);
                    if (this.sketchMapViewPager.getCurrentItem() == 0) {
                        this.lastStepIb.setVisibility(View.INVISIBLE);
                        return;
                    }
                    return;
                }
                return;
            case R.id.acitivity_device_measure_sketchmap_next_step_ib:
                // Mirrors the previous arrow: with 3 pages, going forward from page 1 lands on
                // page 2 and hides this arrow, since 2 == 3 - 1.
                if (this.sketchMapViewPager.getCurrentItem() != this.sketchMapImages.length - 1) {
                    this.lastStepIb.setVisibility(View.VISIBLE);
                    this.sketchMapViewPager.setCurrentItem(this.sketchMapViewPager.getCurrentItem() + 1);
                    if (this.sketchMapViewPager.getCurrentItem() == this.sketchMapImages.length - 1) {
                        this.nextStepIb.setVisibility(View.INVISIBLE);
                        return;
                    }
                    return;
                }
                return;
            default:
                return;
            case R.id.acitivity_device_measure_start_btn:
                startMeasure();
                return;
            case R.id.acitivity_device_measure_last_btn:
                // The text buttons move pages like the arrows and also switch the other text
                // button's enabled state.
                if (this.sketchMapViewPager.getCurrentItem() != 0) {
                    this.nextStepIb.setVisibility(View.VISIBLE);
                    this.nextBtn.setEnabled(true);
                    this.sketchMapViewPager.setCurrentItem(this.sketchMapViewPager.getCurrentItem() - 1);
                    if (this.sketchMapViewPager.getCurrentItem() == 0) {
                        this.lastStepIb.setVisibility(View.INVISIBLE);
                        this.lastBtn.setEnabled(false);
                        return;
                    }
                    return;
                }
                return;
            case R.id.acitivity_device_measure_next_btn:
                if (this.sketchMapViewPager.getCurrentItem() != this.sketchMapImages.length - 1) {
                    this.lastStepIb.setVisibility(View.VISIBLE);
                    this.lastBtn.setEnabled(true);
                    this.sketchMapViewPager.setCurrentItem(this.sketchMapViewPager.getCurrentItem() + 1);
                    if (this.sketchMapViewPager.getCurrentItem() == this.sketchMapImages.length - 1) {
                        this.nextStepIb.setVisibility(View.INVISIBLE);
                        this.nextBtn.setEnabled(false);
                        return;
                    }
                    return;
                }
                return;
        }
    }

    private void startMeasure() {
        // Chooses the transport code for beginMeasure: type 1 gives 3 with Bluetooth LE or 2
        // without, type 2 gives 4 or 1, type 4 gives 5 and type 6 gives 0; types 4 and 6 only show
        // a toast without LE, and types 5, 7, 3 or unknown do nothing.
        switch (this.deviceType) {
            case 1:
                // Example: a type 1 device on a phone without the LE feature gets code 2, which
                // beginMeasure sends to startLowBluetoothMeasure.
                if (isBluetoothLeSupported()) {
                    prepareMeasure(3);
                    return;
                } else {
                    prepareMeasure(2);
                    return;
                }
            case 2:
                if (isBluetoothLeSupported()) {
                    prepareMeasure(4);
                    return;
                } else {
                    prepareMeasure(1);
                    return;
                }
            case 3:
            default:
                return;
            case 4:
                if (isBluetoothLeSupported()) {
                    prepareMeasure(5);
                    return;
                } else {
                    Toast.makeText(this, R.string.equipment_measure_nosuppotble, Toast.LENGTH_SHORT).show();
                    return;
                }
            case 6:
                if (isBluetoothLeSupported()) {
                    prepareMeasure(0);
                    return;
                } else {
                    Toast.makeText(this, R.string.equipment_measure_nosuppotble, Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }

    private void prepareMeasure(int type) {
        // Three outcomes: with no adapter a toast appears; with an enabled adapter the measurement
        // starts at once; with a disabled adapter a dialog appears whose confirm button is handled
        // by EnableBluetoothListener.
        if (this.bluetoothAdapter == null) {
            Toast.makeText(getActivity(), R.string.equipment_measure_toast_support, Toast.LENGTH_LONG).show();
        } else if (this.bluetoothAdapter.isEnabled()) {
            // The measurement starts first and the receiver is registered afterwards, to catch
            // Bluetooth turning off while it runs.
            beginMeasure(type, false);
            this.stateReceiver = new BluetoothStateReceiver();
            IntentFilter stateFilter = new IntentFilter("android.bluetooth.adapter.action.STATE_CHANGED");
            registerReceiver(this.stateReceiver, stateFilter);
            // Tells unregisterStateReceiver there is a receiver to remove.
            this.receiverRegistered = true;
        } else if (this.bluetoothAdapter != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.measureclassify_bluetooth_allowance_msg);
            builder.setPositiveButton(R.string.measureclassify_bluetooth_allowance_open, new EnableBluetoothListener(this));
            builder.setNegativeButton(R.string.measureclassify_bluetooth_allowance_cancle, null);
            // Kept in this.dialog, so the failure and no-data dialogs stay suppressed while it is
            // open.
            this.dialog = builder.show();
        }
    }

    /**
     * Not private; passes isRetry on to the manager. Each call clears measuring and bluetoothOff,
     * swaps the start button for spBtn and creates a new DeviceMeasureManager.
     */
    void beginMeasure(int type, boolean isRetry) {
        this.measuring = false;
        this.bluetoothOff = false;
        this.startBtn.setVisibility(View.INVISIBLE);
        this.spBtn.setVisibility(View.VISIBLE);
        if (type == 5) {
            this.spBtn.setBtnText(getString(R.string.measure_binding_bracelet));
        }
        this.measureManager = new DeviceMeasureManager();
        // Codes 1 and 2 use the classic Bluetooth call, codes 0, 3 and 4 the LE call, and code 5
        // starts 4000 ms later through DelayedBraceletStartTask; any other code starts nothing
        // while spBtn stays visible.
        if (type == 2 || type == 1) {
            Loger.log(this.tag, String.valueOf(this.tag) + "->startMeasure old scale");
            this.measureManager.startLowBluetoothMeasure(this, type, isRetry, this.measureCallback);
        } else if (type == 3 || type == 0 || type == 4) {
            this.measureManager.startBleDeviceMeasure(this, type, isRetry, this.measureCallback);
        } else if (type == 5) {
            // Posted on getHandler() from the base class; onDestroy does not remove it.
            getHandler().postDelayed(new DelayedBraceletStartTask(this, type), 4000L);
        }
    }

    /**
     * Checks the LE system feature and, when it is present, also replaces bluetoothAdapter with
     * BluetoothManager's adapter, which prepareMeasure then null-checks.
     */
    @SuppressLint({"NewApi"})
    private boolean isBluetoothLeSupported() {
        // Without the feature it returns false with no toast; startMeasure then picks the classic
        // code or shows its own toast.
        if (getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService("bluetooth");
            this.bluetoothAdapter = bluetoothManager.getAdapter();
            if (this.bluetoothAdapter == null) {
                Toast.makeText(this, R.string.equipment_measure_toast_support, Toast.LENGTH_SHORT).show();
                return false;
            }
            return true;
        }
        return false;
    }

    void handleMeasureResults(ArrayList<MeasureResultBase> measureResults, boolean isBle) {
        // Stops the manager and unregisters the receiver before any result is saved or shown.
        stopMeasure();
        // Bracelet syncs with exactly two results go through saveBraceletResult; any other list
        // uses only element 0 in dispatchMeasureResult.
        if (this.recorderType == 11 && measureResults.size() == 2) {
            saveBraceletResult(measureResults, isBle);
        } else {
            dispatchMeasureResult(measureResults, isBle);
        }
    }

    private void saveBraceletResult(ArrayList<MeasureResultBase> measureResults, boolean isBle) {
        // Element 1 is cast to BraceletMeasureResult; element 0 is the one dispatchMeasureResult
        // later shows.
        MeasureResultBase result = measureResults.get(1);
        int stepCount = ((BraceletMeasureResult) result).getStepCount();
        // A zero or negative step count is not saved; today's result goes on at once.
        if (stepCount <= 0) {
            dispatchMeasureResult(measureResults, isBle);
            return;
        }
        result.setDeviceType(this.deviceType);
        // Dated with DateUtils.getYesterdayTimesmorning() rather than the current time, which
        // dispatchMeasureResult gives element 0.
        result.setMeasureDt(DateUtils.getYesterdayTimesmorning());
        result.setRecoderType(this.recorderType);
        // Saved with mode 0; BraceletSaveCallback receives this activity, the step count, this
        // result, the full list and isBle.
        MesureDataSaveManager.getInstance().saveMeasureResult(result, 0, new BraceletSaveCallback(this, stepCount, (BraceletMeasureResult) result, measureResults, isBle));
    }

    @SuppressLint({"UseSparseArrays"})
    final void dispatchMeasureResult(ArrayList<MeasureResultBase> measureResults, boolean isBle) {
        // Only element 0 is read. It is stamped with deviceType, the current time and recorderType
        // before any record copies its fields.
        MeasureResultBase measureResultBase = measureResults.get(0);
        measureResultBase.setDeviceType(this.deviceType);
        measureResultBase.setMeasureDt(System.currentTimeMillis());
        measureResultBase.setRecoderType(this.recorderType);
        int uid = PesLoginManager.getInstance().getUid();
        List<BaseMeasureResult> indexRecords = new ArrayList<>();
        // Extra records are keyed by the same code each record gets from setType, for example 4
        // for heart rate and 10 for BMI.
        Map<Integer, BaseMeasureResult> complexRecords = new HashMap<>();
        Loger.log(this.tag, String.valueOf(this.tag) + "->gotoMeasureResultUI()->measureResultBase:" + measureResultBase.toString());
        // Blood pressure gives one index record of type 1 and the heart rate in the map under 4,
        // with no value checks; a recorderType other than 1, 11 or 3 builds nothing and leaves the
        // screen as it is.
        if (this.recorderType == 1) {
            BPMeasureResult bpMeasureResult = (BPMeasureResult) measureResultBase;
            BloodPressureInfo bloodPressureInfo = new BloodPressureInfo();
            bloodPressureInfo.setDeviceId(bpMeasureResult.getDeviceType());
            bloodPressureInfo.setInsertDt(bpMeasureResult.getMeasureDt());
            bloodPressureInfo.setSysValue(bpMeasureResult.getSystolicPressure());
            bloodPressureInfo.setDiaValue(bpMeasureResult.getDiastolicPressure());
            bloodPressureInfo.setIsMedication(bpMeasureResult.getMedicationState());
            bloodPressureInfo.setUserId(uid);
            bloodPressureInfo.setType(1);
            indexRecords.add(bloodPressureInfo);
            HeartRateInfo heartRateInfo = new HeartRateInfo();
            heartRateInfo.setDeviceId(bpMeasureResult.getDeviceType());
            heartRateInfo.setInsertDt(bpMeasureResult.getMeasureDt());
            heartRateInfo.setHeartRateValue(bpMeasureResult.getHeartRate());
            heartRateInfo.setUserId(uid);
            heartRateInfo.setType(4);
            complexRecords.put(4, heartRateInfo);
            gotoNewDataUi(new NewDataMeasureResult(measureResultBase, indexRecords, complexRecords));
        } else if (this.recorderType == 11) {
            BraceletMeasureResult braceletMeasureResult = (BraceletMeasureResult) measureResultBase;
            // A step count of exactly 0 shows the no-data dialog instead of opening NewDataUI.
            if (braceletMeasureResult.getStepCount() == 0) {
                showBraceletNoData();
            } else {
                StepCountInfo stepCountInfo = new StepCountInfo();
                stepCountInfo.setDeviceId(braceletMeasureResult.getDeviceType());
                stepCountInfo.setInsertDt(braceletMeasureResult.getMeasureDt());
                stepCountInfo.setStepValue(braceletMeasureResult.getStepCount());
                stepCountInfo.setUserId(uid);
                stepCountInfo.setType(11);
                indexRecords.add(stepCountInfo);
                gotoNewDataUi(new NewDataMeasureResult(measureResultBase, indexRecords, complexRecords));
            }
        } else if (this.recorderType == 3) {
            WeightMeasureResult weightMeasureResult = (WeightMeasureResult) measureResultBase;
            // Weights of exactly 0 or above 250 are rejected: 250.0 passes, 250.1 fails. The flag
            // is cleared first so displayMeasureFailed is not suppressed by an earlier
            // data-exception dialog.
            if (weightMeasureResult.getWeight() == 0.0f || weightMeasureResult.getWeight() > 250.0f) {
                this.dataExceptionShown = false;
                displayMeasureFailed(R.string.measure_data_exception_bluetooth_tip);
                return;
            }
            WeightInfo weightInfo = new WeightInfo();
            weightInfo.setDeviceId(weightMeasureResult.getDeviceType());
            weightInfo.setInsertDt(weightMeasureResult.getMeasureDt());
            weightInfo.setWeight(weightMeasureResult.getWeight());
            weightInfo.setUserId(uid);
            weightInfo.setType(3);
            indexRecords.add(weightInfo);
            // Each optional body metric becomes a map entry only when it is above zero. Example:
            // weight 70.0 with BMI 22.9 and fat rate 0 adds key 10 and skips key 15.
            if (weightMeasureResult.getBmi() > 0.0f) {
                BMIInfo bmiInfo = new BMIInfo();
                bmiInfo.setDeviceId(weightMeasureResult.getDeviceType());
                bmiInfo.setInsertDt(weightMeasureResult.getMeasureDt());
                bmiInfo.setBmiValue(weightMeasureResult.getBmi());
                bmiInfo.setUserId(uid);
                bmiInfo.setType(10);
                complexRecords.put(10, bmiInfo);
            }
            if (weightMeasureResult.getFatRate() > 0) {
                FatRateInfo fatRateInfo = new FatRateInfo();
                fatRateInfo.setDeviceId(weightMeasureResult.getDeviceType());
                fatRateInfo.setInsertDt(weightMeasureResult.getMeasureDt());
                fatRateInfo.setFatRate(weightMeasureResult.getFatRate());
                fatRateInfo.setUserId(uid);
                fatRateInfo.setType(15);
                complexRecords.put(15, fatRateInfo);
            }
            if (weightMeasureResult.getMuscleRate() > 0) {
                MuscleRateInfo muscleRateInfo = new MuscleRateInfo();
                muscleRateInfo.setDeviceId(weightMeasureResult.getDeviceType());
                muscleRateInfo.setInsertDt(weightMeasureResult.getMeasureDt());
                muscleRateInfo.setMuscleRate(weightMeasureResult.getMuscleRate());
                muscleRateInfo.setUserId(uid);
                muscleRateInfo.setType(14);
                complexRecords.put(14, muscleRateInfo);
            }
            if (weightMeasureResult.getBmr() > 0.0f) {
                BMRInfo bmrInfo = new BMRInfo();
                bmrInfo.setDeviceId(weightMeasureResult.getDeviceType());
                bmrInfo.setInsertDt(weightMeasureResult.getMeasureDt());
                // BMR is truncated to an int, so 1523.8 becomes 1523.
                bmrInfo.setBmr((int) weightMeasureResult.getBmr());
                bmrInfo.setUserId(uid);
                bmrInfo.setType(7);
                complexRecords.put(7, bmrInfo);
            }
            if (weightMeasureResult.getWaterRate() > 0) {
                WaterInfo waterInfo = new WaterInfo();
                waterInfo.setDeviceId(weightMeasureResult.getDeviceType());
                waterInfo.setInsertDt(weightMeasureResult.getMeasureDt());
                waterInfo.setWaterRate(weightMeasureResult.getWaterRate());
                waterInfo.setUserId(uid);
                waterInfo.setType(8);
                complexRecords.put(8, waterInfo);
            }
            if (weightMeasureResult.getVisceralFat() > 0) {
                VisceralFatInfo visceralFatInfo = new VisceralFatInfo();
                visceralFatInfo.setDeviceId(weightMeasureResult.getDeviceType());
                visceralFatInfo.setInsertDt(weightMeasureResult.getMeasureDt());
                visceralFatInfo.setVisceralFatRate(weightMeasureResult.getVisceralFat());
                visceralFatInfo.setUserId(uid);
                visceralFatInfo.setType(9);
                complexRecords.put(9, visceralFatInfo);
            }
            if (weightMeasureResult.getBoneMass() > 0.0f) {
                BoneInfo boneInfo = new BoneInfo();
                boneInfo.setDeviceId(weightMeasureResult.getDeviceType());
                boneInfo.setInsertDt(weightMeasureResult.getMeasureDt());
                boneInfo.setBoneValue(weightMeasureResult.getBoneMass());
                boneInfo.setUserId(uid);
                boneInfo.setType(16);
                complexRecords.put(16, boneInfo);
            }
            if (weightMeasureResult.getProtein() > 0.0f) {
                ProteinInfo proteinInfo = new ProteinInfo();
                proteinInfo.setDeviceId(weightMeasureResult.getDeviceType());
                proteinInfo.setInsertDt(weightMeasureResult.getMeasureDt());
                proteinInfo.setProteinValue(weightMeasureResult.getProtein());
                proteinInfo.setUserId(uid);
                proteinInfo.setType(17);
                complexRecords.put(17, proteinInfo);
            }
            gotoNewDataUi(new NewDataMeasureResult(measureResultBase, indexRecords, complexRecords));
        }
    }

    private void gotoNewDataUi(NewDataMeasureResult measureResult) {
        Intent intent = new Intent();
        intent.setClass(this, NewDataUI.class);
        // The result travels as an extra under a key named after NewDataUI.
        intent.putExtra("cn.velmeria.health.ui.NewDataUI.extra_data_key_measure_result", measureResult);
        startActivity(intent);
        // Must follow startActivity to apply to this transition; finish then removes this screen
        // from the back stack.
        overridePendingTransition(R.anim.move_bottom_in_avtivity, R.anim.move_bottom_out_activity);
        finish();
    }

    final void displayMeasureFailed(int msg) {
        Loger.log(this.tag, String.valueOf(this.tag) + "->displayMeasureFailed()->msg:" + msg);
        // Skipped when dataExceptionShown is set, after onDestroy, or while the dialog kept in
        // this.dialog is visible.
        if (this.dataExceptionShown || this.destroyed || (this.dialog != null && this.dialog.isShowing())) {
            return;
        }
        this.startBtn.setVisibility(View.VISIBLE);
        this.spBtn.setVisibility(View.GONE);
        this.spBtn.initialise();
        // Scale failures reset the start tip; bracelet failures clear the tip and use the
        // sync-failed title; other types keep the measure_failed title and leave the tip
        // unchanged.
        int title = R.string.measure_failed;
        switch (this.recorderType) {
            case 3:
                this.operateTipTv.setText(getString(R.string.measure_39_scale_start_tip));
                break;
            case 11:
                this.operateTipTv.setText("");
                title = R.string.measure_sync_failed;
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton(R.string.measure_i_know, null);
        // Kept so that another failure report arriving while this dialog is open is ignored.
        this.dialog = builder.show();
    }

    private void showBraceletNoData() {
        // Unlike displayMeasureFailed, this does not check dataExceptionShown; it clears the flag
        // instead.
        if (this.destroyed || (this.dialog != null && this.dialog.isShowing())) {
            return;
        }
        this.dataExceptionShown = false;
        this.startBtn.setVisibility(View.VISIBLE);
        this.spBtn.setVisibility(View.GONE);
        this.spBtn.initialise();
        this.operateTipTv.setText("");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.measure_device_bracelet_no_data_title);
        builder.setMessage(R.string.measure_device_bracelet_no_data_msg);
        builder.setPositiveButton(R.string.measure_i_know, null);
        this.dialog = builder.show();
    }

    final void stopMeasure() {
        // Runs on back, on results and on destroy: stop() is called on whichever manager exists
        // each time, and the receiver is removed only if it is registered.
        if (this.measureManager != null) {
            this.measureManager.stop();
        }
        unregisterStateReceiver();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // States 0, 1 and 2 are ViewPager's idle, dragging and settling: the auto-scroll is
        // cancelled while the user drags and set again for 3000 ms once the pager idles or
        // settles.
        switch (state) {
            case 0:
                this.handler.removeCallbacks(this.pageAutoScroll);
                this.handler.postDelayed(this.pageAutoScroll, 3000L);
                return;
            case 1:
                this.handler.removeCallbacks(this.pageAutoScroll);
                return;
            case 2:
                this.handler.removeCallbacks(this.pageAutoScroll);
                this.handler.postDelayed(this.pageAutoScroll, 3000L);
                return;
            default:
                return;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int page) {
        // Page 0 is checked before the last page; the first page disables going back, the last
        // disables going forward, and middle pages enable both.
        if (page == 0) {
            this.lastStepIb.setVisibility(View.INVISIBLE);
            this.nextStepIb.setVisibility(View.VISIBLE);
            this.lastBtn.setEnabled(false);
            this.nextBtn.setEnabled(true);
        } else if (page == this.sketchMapImages.length - 1) {
            this.nextStepIb.setVisibility(View.INVISIBLE);
            this.lastStepIb.setVisibility(View.VISIBLE);
            this.lastBtn.setEnabled(true);
            this.nextBtn.setEnabled(false);
        } else {
            this.lastStepIb.setVisibility(View.VISIBLE);
            this.nextStepIb.setVisibility(View.VISIBLE);
            this.lastBtn.setEnabled(true);
            this.nextBtn.setEnabled(true);
        }
        // All seven icons are set, including hidden ones beyond the page count; only the icon at
        // the selected index gets the checked image.
        for (int i = 0; i < this.leadIcons.length; i++) {
            if (i == page) {
                this.leadIcons[i].setImageResource(R.drawable.ic_device_measure_img_checked);
            } else {
                this.leadIcons[i].setImageResource(R.drawable.ic_device_measure_img_unchecked);
            }
        }
    }

    @Override
    public void onUnbindDeviceStateChanged(int errorCode, int deviceId) {
        // Success needs both error code 0 and a device id equal to deviceType; anything else shows
        // the no-network failure toast.
        if (errorCode == 0 && deviceId == this.deviceType) {
            showToast(R.string.measure_unbind_success);
            Intent intent = new Intent(this, MeasureUI.class);
            // FLAG_ACTIVITY_CLEAR_TOP returns to an existing MeasureUI, dropping activities above
            // it.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
        } else {
            showToast(R.string.measure_unbind_fail_no_net);
        }
        // The progress indicator is removed on both outcomes.
        this.actionBar.removeFunction(HActionBar.FUNCTION_PROGRESS);
    }

    @Override
    public void onBackPressed() {
        // The default onBackPressed finishes the activity first; for a task root, AppStartUI is
        // then started.
        super.onBackPressed();
        if (isTaskRoot()) {
            startActivity(new Intent(getActivity(), AppStartUI.class));
            finish();
        }
    }

    private void startBraceletIfNeeded() {
        // Only the bracelet starts on its own; startMeasure then checks LE support and Bluetooth
        // state just as for a tap.
        if (this.deviceType == 4) {
            startMeasure();
        }
    }

    // Swaps the ViewPager's internal scroller for a ViewPagerScroller via reflection.
    private void replaceViewPagerScroller() {
        try {
            // Relies on ViewPager's private field name mScroller; any of the three caught
            // exceptions leaves the default scroller in place.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            ViewPagerScroller scrollerSub = new ViewPagerScroller(this.sketchMapViewPager.getContext());
            field.set(this.sketchMapViewPager, scrollerSub);
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e2) {
        } catch (NoSuchFieldException e3) {
        }
    }

    private void unregisterStateReceiver() {
        if (this.receiverRegistered) {
            unregisterReceiver(this.stateReceiver);
            // Cleared after unregistering, so a second call does nothing.
            this.receiverRegistered = false;
        }
    }

    /**
     * A non-static inner class, so it reads and writes the enclosing activity's fields directly.
     */
    class BluetoothStateReceiver extends BroadcastReceiver {
        BluetoothStateReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reads the new adapter state from the STATE_CHANGED broadcast; the value is -1 when
            // the extra is missing.
            int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", -1);
            switch (state) {
                // Every other state, including -1 for a missing extra, is ignored.
                case BluetoothAdapter.STATE_TURNING_OFF:
                    // Sets bluetoothOff, then warns with the bracelet-specific texts for type 4 or
                    // the generic disconnect texts otherwise.
                    DeviceMeasureUI.this.bluetoothOff = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    if (DeviceMeasureUI.this.deviceType == 4) {
                        builder.setTitle(R.string.measureclassify_bluetooth_trun_off_error_title);
                        builder.setMessage(R.string.measureclassify_bluetooth_trun_off_error_message);
                    } else {
                        builder.setTitle(R.string.measure_device_disconnect);
                        builder.setMessage(R.string.measure_device_disconnect_info);
                    }
                    builder.setPositiveButton(R.string.measure_i_know, new BluetoothOffAlertListener(DeviceMeasureUI.this));
                    // This dialog is not kept in this.dialog, so it does not suppress
                    // displayMeasureFailed or showBraceletNoData.
                    builder.show();
                    return;
                default:
                    return;
            }
        }
    }
}
