/*
 * Shows one kind of health measurement, chosen by an integer entry type from the launching intent,
 * and sends the user on to device measuring, manual input, history, an in-depth report or a doctor
 * query for that kind. onCreate reads the type first, because the title, help text, device family,
 * record queries and click routing all switch on it. It then wires the views, registers for
 * message 16, requests bound and supported devices, and loads records from the local database and,
 * when online, from the network. Device results come back through the two callbacks, which store
 * bindDevice and supportDevices and toggle the measure buttons. The finishOnStop flag, set per
 * click and cleared in onResume, decides whether leaving for another screen also closes this one.
 */
package cn.velmeria.health.ui;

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
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.chart.LineChartView;
import cn.velmeria.health.customView.chart.RangeView;
import cn.velmeria.health.dialog.CustomHelpWindow;
import cn.velmeria.health.entity.BMIInfo;
import cn.velmeria.health.entity.BaseMeasureResult;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.BloodPressureInfo;
import cn.velmeria.health.entity.BloodSugarInfo;
import cn.velmeria.health.entity.HeartRateInfo;
import cn.velmeria.health.entity.HeightInfo;
import cn.velmeria.health.entity.StepCountInfo;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.entity.WeightInfo;
import cn.velmeria.health.manager.DBManager;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.health.MeasureRecordManager;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.common.ColorUtil;

import java.util.ArrayList;

public class SingleReportUI extends BaseActivity implements View.OnClickListener, HActionBar.OnActionBarClickListerner, DeviceManager.IOnGetBindDeviceCallback, DeviceManager.IOnGetSupportDeviceCallback {
    /**
     * Simple class name, usable as a log tag.
     */
    public final String TAG = SingleReportUI.class.getSimpleName();

    /**
     * Derived from the fully qualified class name, so every instance of this screen gets the same
     * value.
     */
    public final int ID = SingleReportUI.class.getName().hashCode();

    // 进入单项报告界面需要带的参数
    public static final String SINGLREPORT_ENTYPE = "SINGLEREPORT_ENTTYPE";

    /**
     * Passed to showHelpWindow from onCreate: the dialog shows only while the per-type first-entry
     * preference is still true, and that preference is then cleared.
     */
    public static final int HELP_WINDOW_TAG_FRIST = 0;
    /**
     * Passed to showHelpWindow from the action bar's right image: the dialog shows every time and
     * the first-entry preference is left as it is.
     */
    public static final int HELP_WINDOW_TAG_NORMAL = 1;

    private HActionBar actionBar;

    /**
     * Views below are package-private and are only looked up here in findViews; nothing in this
     * class writes text into them.
     */
    TextView valuesText;
    TextView unitText;
    ImageView pillImage;
    TextView timeText;
    TextView mealText;
    TextView goalText;
    RangeView rangeView;
    TextView healthTipsText;
    /**
     * Made visible by updateRangeVisibility when the result has a range description; a tap opens
     * the in-depth report, or the login flow for guests.
     */
    private RelativeLayout healthTipsLayout;
    /**
     * Made visible by updateRangeVisibility on both of its branches.
     */
    private View divider;

    /**
     * Registered for clicks in bindListeners by looking up its id again, and routed in onClick to
     * a history screen.
     */
    RelativeLayout recentlyLayout;
    LineChartView chartView;
    Button equipmentMeasureButton;
    Button handInputButton;
    Button askDoctorButton;

    /**
     * Shown when the current result has no range description and hidden when it has one.
     */
    private LinearLayout offlineLayout;

    /**
     * Read by updateRangeVisibility and getAskDoctorDesc, which cast it to the subtype that
     * matches entryType; nothing in this class assigns it.
     */
    BaseMeasureResult measureResult;

    /**
     * Created once in findViews; showHelpWindow fills in its title and content for the current
     * entry type and resizes it on every call.
     */
    private CustomHelpWindow helpWindow;

    // 进入这个页面的类型，通过intent传入
    private int entryType;

    ArrayList<BaseMeasureResult> measureResults;

    /**
     * True only after the hand-input button starts its screen; onStop then finishes this activity.
     * onResume and the device-measure click both reset it to false.
     */
    private boolean finishOnStop;

    public static final String EXTRA_KEY_EQUIPMENT_TYPE = "cn.velmeria.health.ui.extra_key_equipment_type";
    public static final String EXTRA_KEY_EQUIPMENT_TYPE_MUSCLERATE = "cn.velmeria.health.ui.extra_key_equipment_type_muscleRate";
    public static final String EXTRA_KEY_EQUIPMENT_TYPE_FATRATE = "cn.velmeria.health.ui.extra_key_equipment_type_fatRate";
    public static final String EXTRA_KEY_EQUIPMENT_TYPE_WATERRATE = "cn.velmeria.health.ui.extra_key_equipment_type_waterRate";
    public static final String EXTRA_KEY_EQUIPMENT_TYPE_VISCERALFAT = "cn.velmeria.health.ui.extra_key_equipment_type_visceralFat";

    public static final String EXTRA_KEY_BRIEFREPORTITEM_DATA = "cn.velmeria.health.ui.extra_key_briefreportitem_data";
    public static final String EXTRA_KEY_BRIEFREPORTITEM_RESULT_DATA = "cn.velmeria.health.ui.extra_key_briefreportitem_result_data";

    DeviceManager.IOnGetBindDeviceCallback bindDeviceCallback;

    /**
     * Last value passed to onGetBindDeviceStateChanged, and null until then. The device-measure
     * click passes it on or, for some entry types, checks its ownership first.
     */
    BindDeviceInfo bindDevice;

    /**
     * Device family computed from entryType in readEntryType. It is passed to the measure screen
     * and used to look up a supported device for binding.
     */
    int deviceId;

    /**
     * Filled by onGetSupportDeviceStateChanged after the database request in onCreate;
     * findSupportDevice iterates it, so that callback must arrive first.
     */
    private ArrayList<SupportDevice> supportDevices;

    public static final int CODE_MESURE_RESPONSE = 0;

    public static final int MESSAGE_STATE_CHANGE = 1;

    public static final int MESSAGE_READ = 2;

    public static final int MESSAGE_WRITE = 3;

    public static final int MESSAGE_DEVICE_NAME = 4;

    public static final int MESSAGE_TOAST = 5;

    public static final int MESSAGE_LOST = 6;

    public static final String DEVICE_NAME = "device_name";

    public static final int VERTICAL_LINE_NUMBER = 8;

    /**
     * Runs for messages registered in registerMessages; only what == 16 is acted on, and it
     * reloads this type's records from the database. The base handler still runs first for every
     * message.
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 16: {
                loadRecordsFromDb();
            }
            break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.single_report_ui);

        readEntryType();
        findViews();
        registerMessages();
        setActionBarTitle();
        loadBindedDevices();
        loadSupportDevicesFromDb();
        loadRecordsFromDb();
        loadRecordsFromNet(true);
        showHelpWindow(HELP_WINDOW_TAG_FRIST);
        bindListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        finishOnStop = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (finishOnStop) {
            finish();
        }
    }

    /**
     * A missing extra gives entryType 0, which matches no case anywhere: there is no title, no
     * help dialog, deviceId is 0 and the hand-input intent carries no measure type. For example, 9
     * falls in 7..10 and gives deviceId 2, while 6 and 13 fall through to 0.
     */
    private void readEntryType() {
        entryType = getIntent().getIntExtra(SINGLREPORT_ENTYPE, 0);
        // The device family of the type: 1 for blood pressure and heart rate, 7 for blood sugar, 4
        // for steps and sleep, 2 for the body-composition items, 0 for the others.
        deviceId = entryType == 1 || entryType == 4 ? 1 : entryType == 5 ? 7 : entryType == 11 || entryType == 12 ? 4
                : entryType == 3 || (entryType >= 7 && entryType <= 10) || (entryType >= 14 && entryType <= 17) ? 2 : 0;
    }

    /**
     * Only looks up views and builds the help dialog; no listeners are set here, that waits for
     * bindListeners at the end of onCreate.
     */
    private void findViews() {
        actionBar = findViewById(R.id.single_report_actionbar);

        valuesText = findViewById(R.id.single_report_values);
        unitText = findViewById(R.id.single_report_unit);
        pillImage = findViewById(R.id.single_report_pill);
        timeText = findViewById(R.id.single_report_time);
        mealText = findViewById(R.id.single_report_meal);
        goalText = findViewById(R.id.single_report_goal);
        rangeView = findViewById(R.id.single_report_range_chart);
        healthTipsText = findViewById(R.id.single_report_health_tips);

        healthTipsLayout = findViewById(R.id.health_tips_layout);
        divider = findViewById(R.id.one_line);
        recentlyLayout = findViewById(R.id.thisrecently_layout);

        chartView = findViewById(R.id.single_report_chart);
        equipmentMeasureButton = findViewById(R.id.singlereport_equimpment_measure_button);
        handInputButton = findViewById(R.id.singlereport_handinput_button);
        askDoctorButton = findViewById(R.id.singlereport_to_askdoctor_btn);
        helpWindow = new CustomHelpWindow(this);

        offlineLayout = findViewById(R.id.single_report_offline_ll);
    }

    /**
     * Message 16 is the one handleMessage reacts to; any other code registered here would reach
     * only the base handler.
     */
    private void registerMessages() {
        registMessage(16);
    }

    /**
     * Runs last in onCreate, so no click can arrive before the views, devices and records have
     * been requested.
     */
    private void bindListeners() {
        equipmentMeasureButton.setOnClickListener(this);
        handInputButton.setOnClickListener(this);
        healthTipsLayout.setOnClickListener(this);
        actionBar.setOnActionBarClickListerner(this);
        askDoctorButton.setOnClickListener(this);
        findViewById(R.id.thisrecently_layout).setOnClickListener(this);
    }

    /**
     * Expects measureResult to be set. A description that is non-empty after trimming shows the
     * tips and range chart and hides the offline layout. Otherwise only the offline layout is made
     * visible, and the tips and chart keep whatever visibility they had. For example, a
     * description of three spaces trims to length 0 and takes the offline branch. The divider is
     * shown in both cases.
     */
    final void updateRangeVisibility() {
        if (measureResult.getRangeDesc() != null && measureResult.getRangeDesc().trim().length() > 0) {
            offlineLayout.setVisibility(View.GONE);
            healthTipsLayout.setVisibility(View.VISIBLE);
            rangeView.setVisibility(View.VISIBLE);
        } else {
            offlineLayout.setVisibility(View.VISIBLE);
        }
        divider.setVisibility(View.VISIBLE);
    }

    private void setActionBarTitle() {
        // Types 6 and 13, and any value above 17, have no case and leave the action bar title
        // unchanged.
        switch (entryType) {
            case 1: {
                actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_bloodpressure));
            }
            break;
            case 2: {
                actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_height));
            }
            break;
            case 3: {
                actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_weight));
            }
            break;
            case 4: {
                actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_heartrate));
            }
            break;
            case 5: {
                actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_bloodglucose));
            }
            break;
            case 7: {
                actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_bmr));
            }
            break;
            case 8: {
                actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_water));
            }
            break;
            case 9: {
                actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_visceralfat));
            }
            break;
            case 10: {
                actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_bmi));
            }
            break;
            case 11: {
                actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_step));
            }
            break;
            case 12: {
                actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_sleep));
            }
            break;
            case 14: {
                actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_musclerate));
            }
            break;
            case 15: {
                actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_fatrate));
            }
            break;
            case 16: {
                actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_bone_mass));
            }
            break;
            case 17: {
                actionBar.setTitleText(getResources().getString(R.string.myhealth_briereport_name_protein));
            }
            break;
            default:
                break;
        }
    }

    /**
     * Sends the request with a callback bound to this activity; it runs once from onCreate and
     * again each time message 16 arrives.
     */
    private void loadRecordsFromDb() {
        MeasureRecordManager.getInstance().getMeasureRecordFromDb(entryType, new MeasureRecordDbCallback(this));
    }

    /**
     * Queries the network only when both a connection exists and update is true; otherwise it does
     * nothing and the database records stand alone. onCreate always passes true.
     */
    private void loadRecordsFromNet(boolean update) {
        if (NetworkManager.hasNet() && update) {
            MeasureRecordManager.getInstance().getMeasureRecordsFromNet(entryType, "0", new MeasureRecordNetCallback(this));
        }
    }

    /**
     * Each type has its own preference key, which defaults to true when it is absent. For example,
     * on the first entry to weight (type 3) with tag FRIST the key reads true, the dialog shows
     * and the key is set to false, so later entries skip it; tag NORMAL shows the dialog
     * regardless. The dialog is resized after the switch for every type, including ones that did
     * not show it.
     */
    private void showHelpWindow(int tag) {
        switch (entryType) {
            case 1: {
                // Preference keys are written exactly as they appear and must match between this
                // read and the write below, or the dialog would show on every entry.
                if (HealthPreferences.getBooleanValue("single_report_bloodpressure_is_firstin", true) || tag != HELP_WINDOW_TAG_FRIST) {
                    helpWindow.show();
                    helpWindow.setTitle(getString(R.string.depth_report_helpwindow_bloodpressure_title));
                    helpWindow.setContent(getString(R.string.depth_report_helpwindow_bloodpressure_content));
                    if (tag == HELP_WINDOW_TAG_FRIST) {
                        HealthPreferences.setBooleanValue("single_report_bloodpressure_is_firstin", false);
                    }
                }
            }
            break;
            case 2: {
                if (HealthPreferences.getBooleanValue("single_report_height_is_firstin", true) || tag != HELP_WINDOW_TAG_FRIST) {
                    helpWindow.show();
                    helpWindow.setTitle(getString(R.string.depth_report_helpwindow_height_title));
                    helpWindow.setContent(getString(R.string.depth_report_helpwindow_height_content));
                    if (tag == HELP_WINDOW_TAG_FRIST) {
                        HealthPreferences.setBooleanValue("single_report_height_is_firstin", false);
                    }
                }
            }
            break;
            case 3: {
                if (HealthPreferences.getBooleanValue("single_report_weight_is_firstin", true) || tag != HELP_WINDOW_TAG_FRIST) {
                    helpWindow.show();
                    helpWindow.setTitle(getString(R.string.depth_report_helpwindow_weight_title));
                    helpWindow.setContent(getString(R.string.depth_report_helpwindow_weight_content));
                    if (tag == HELP_WINDOW_TAG_FRIST) {
                        HealthPreferences.setBooleanValue("single_report_weight_is_firstin", false);
                    }
                }
            }
            break;
            case 4: {
                if (HealthPreferences.getBooleanValue("single_report_heartrate_is_firstin", true) || tag != HELP_WINDOW_TAG_FRIST) {
                    helpWindow.show();
                    helpWindow.setTitle(getString(R.string.depth_report_helpwindow_heartrate_title));
                    helpWindow.setContent(getString(R.string.depth_report_helpwindow_heartrate_content));
                    if (tag == HELP_WINDOW_TAG_FRIST) {
                        HealthPreferences.setBooleanValue("single_report_heartrate_is_firstin", false);
                    }
                }
            }
            break;
            case 5: {
                if (HealthPreferences.getBooleanValue("single_report_bloodglucose_is_firstin", true) || tag != HELP_WINDOW_TAG_FRIST) {
                    helpWindow.show();
                    helpWindow.setTitle(getString(R.string.depth_report_helpwindow_bloodglucose_title));
                    helpWindow.setContent(getString(R.string.depth_report_helpwindow_bloodglucose_content));
                    if (tag == HELP_WINDOW_TAG_FRIST) {
                        HealthPreferences.setBooleanValue("single_report_bloodglucose_is_firstin", false);
                    }
                }
            }
            break;
            case 7: {
                if (HealthPreferences.getBooleanValue("single_report_bmr_is_firstin", true) || tag != HELP_WINDOW_TAG_FRIST) {
                    helpWindow.show();
                    helpWindow.setTitle(getString(R.string.depth_report_helpwindow_bmr_title));
                    helpWindow.setContent(getString(R.string.depth_report_helpwindow_bmr_content));
                    if (tag == HELP_WINDOW_TAG_FRIST) {
                        HealthPreferences.setBooleanValue("single_report_bmr_is_firstin", false);
                    }
                }
            }
            break;
            case 8: {
                if (HealthPreferences.getBooleanValue("single_report_water_is_firstin", true) || tag != HELP_WINDOW_TAG_FRIST) {
                    helpWindow.show();
                    helpWindow.setTitle(getString(R.string.depth_report_helpwindow_water_title));
                    helpWindow.setContent(getString(R.string.depth_report_helpwindow_water_content));
                    if (tag == HELP_WINDOW_TAG_FRIST) {
                        HealthPreferences.setBooleanValue("single_report_water_is_firstin", false);
                    }
                }
            }
            break;
            case 9: {
                if (HealthPreferences.getBooleanValue("single_report_visceral_fat_rate_is_firstin", true) || tag != HELP_WINDOW_TAG_FRIST) {
                    helpWindow.show();
                    helpWindow.setTitle(getString(R.string.depth_report_helpwindow_visceralfat_title));
                    helpWindow.setContent(getString(R.string.depth_report_helpwindow_visceralfat_content));
                    if (tag == HELP_WINDOW_TAG_FRIST) {
                        HealthPreferences.setBooleanValue("single_report_visceral_fat_rate_is_firstin", false);
                    }
                }
            }
            break;
            case 10: {
                if (HealthPreferences.getBooleanValue("single_report_bmi_is_firstin", true) || tag != HELP_WINDOW_TAG_FRIST) {
                    helpWindow.show();
                    helpWindow.setTitle(getString(R.string.depth_report_helpwindow_bmi_title));
                    helpWindow.setContent(getString(R.string.depth_report_helpwindow_bmi_content));
                    if (tag == HELP_WINDOW_TAG_FRIST) {
                        HealthPreferences.setBooleanValue("single_report_bmi_is_firstin", false);
                    }
                }
            }
            break;
            case 11: {
                if (HealthPreferences.getBooleanValue("single_report_stepcount_is_firstin", true) || tag != HELP_WINDOW_TAG_FRIST) {
                    helpWindow.show();
                    helpWindow.setTitle(getString(R.string.depth_report_helpwindow_stepcount_title));
                    helpWindow.setContent(getString(R.string.depth_report_helpwindow_stepcount_content));
                    if (tag == HELP_WINDOW_TAG_FRIST) {
                        HealthPreferences.setBooleanValue("single_report_stepcount_is_firstin", false);
                    }
                }
            }
            break;
            case 12: {
                if (HealthPreferences.getBooleanValue("single_report_sleep_is_firstin", true) || tag != HELP_WINDOW_TAG_FRIST) {
                    helpWindow.show();
                    helpWindow.setTitle(getString(R.string.depth_report_helpwindow_sleep_title));
                    helpWindow.setContent(getString(R.string.depth_report_helpwindow_sleep_content));
                    if (tag == HELP_WINDOW_TAG_FRIST) {
                        HealthPreferences.setBooleanValue("single_report_sleep_is_firstin", false);
                    }
                }
            }
            break;
            case 14: {
                if (HealthPreferences.getBooleanValue("single_report_muscle_rate_is_firstin", true) || tag != HELP_WINDOW_TAG_FRIST) {
                    helpWindow.show();
                    helpWindow.setTitle(getString(R.string.depth_report_helpwindow_musclerate_title));
                    helpWindow.setContent(getString(R.string.depth_report_helpwindow_musclerate_content));
                    if (tag == HELP_WINDOW_TAG_FRIST) {
                        HealthPreferences.setBooleanValue("single_report_muscle_rate_is_firstin", false);
                    }
                }
            }
            break;
            case 15: {
                if (HealthPreferences.getBooleanValue("single_report_fat_rate_is_firstin", true) || tag != HELP_WINDOW_TAG_FRIST) {
                    helpWindow.show();
                    helpWindow.setTitle(getString(R.string.depth_report_helpwindow_fatrate_title));
                    helpWindow.setContent(getString(R.string.depth_report_helpwindow_fatrate_content));
                    if (tag == HELP_WINDOW_TAG_FRIST) {
                        HealthPreferences.setBooleanValue("single_report_fat_rate_is_firstin", false);
                    }
                }
            }
            break;
            case 16: {
                if (HealthPreferences.getBooleanValue("single_report_bone_is_firstin", true) || tag != HELP_WINDOW_TAG_FRIST) {
                    helpWindow.show();
                    helpWindow.setTitle(getString(R.string.depth_report_helpwindow_bone_title));
                    helpWindow.setContent(getString(R.string.depth_report_helpwindow_bone_content));
                    if (tag == HELP_WINDOW_TAG_FRIST) {
                        HealthPreferences.setBooleanValue("single_report_bone_is_firstin", false);
                    }
                }
            }
            break;
            case 17: {
                if (HealthPreferences.getBooleanValue("single_report_pritein_is_firstin", true) || tag != HELP_WINDOW_TAG_FRIST) {
                    helpWindow.show();
                    helpWindow.setTitle(getString(R.string.depth_report_helpwindow_protein_title));
                    helpWindow.setContent(getString(R.string.depth_report_helpwindow_protein_content));
                    if (tag == HELP_WINDOW_TAG_FRIST) {
                        HealthPreferences.setBooleanValue("single_report_pritein_is_firstin", false);
                    }
                }
            }
            break;
            default:
                break;
        }
        // Runs even when no case matched and the dialog stayed hidden, so the size is set before
        // the dialog is next shown.
        resizeDialog(helpWindow);
    }

    /**
     * Sizes the dialog window from the default display. For example, a 1080 by 1920 display gives
     * a height of (int)(1920 * 0.8) = 1536 and a width of (int)(1080 * 0.95) = 1026, with the
     * fractional part cut off by the int cast.
     */
    private void resizeDialog(Dialog dialog) {
        WindowManager windowManager = this.getWindowManager();
        Window window = dialog.getWindow();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = window.getAttributes();
        // windowManager.getDefaultDisplay()获取屏幕尺寸
        lp.height = (int) (display.getHeight() * 0.8); // 高度设置取屏幕高度0.8
        lp.width = (int) (display.getWidth() * 0.95); // 宽度设置取屏幕0.95
        window.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.health_tips_layout:
                // Guest status is read from the user info here, while the device-measure branch
                // asks the login manager directly.
                if (!PesLoginManager.getInstance().getPesUserInfo().isGuest()) {
                    Intent intent = new Intent(getActivity(), SingleDepthReportUI.class);
                    bundle.putInt("cn.velmeria.health.ui.extra_key_enter_type", entryType);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    ActivitySwitcher.triggerLogin(SingleReportUI.this, -1);
                }
                break;
            case R.id.singlereport_to_askdoctor_btn: {
                if (PesLoginManager.getInstance().getPesUserInfo().isGuest()) {
                    ActivitySwitcher.triggerLogin(SingleReportUI.this, -1);
                } else {
                    Intent intent = new Intent(SingleReportUI.this, AskDoctorUI.class);
                    // The extra carries the text from getAskDoctorDesc, so measureResult has to be
                    // set, and of the matching subtype, for types 1, 4 and 5.
                    intent.putExtra("cn.velmeria.health.ui.extra_data_drug_name", getAskDoctorDesc());
                    startActivity(intent);
                }
            }
            break;
            case R.id.thisrecently_layout: {
                // Types 1, 5 and 11 replace the default list screen with the statistic charts
                // screen; every other type, including unknown ones, uses the history list. The
                // same routing appears under the action bar's right text.
                Intent intent = new Intent(getActivity(), HistoryRecordsUI.class);
                switch (entryType) {
                    case 1: {
                        intent = new Intent(getActivity(), HistoryRecordsStatisticChartsUI.class);
                    }
                    break;
                    case 5: {
                        intent = new Intent(getActivity(), HistoryRecordsStatisticChartsUI.class);
                    }
                    break;
                    case 11: {
                        intent = new Intent(getActivity(), HistoryRecordsStatisticChartsUI.class);
                        }
                    break;
                    default:
                        break;
                }
                intent.putExtra("cn.velmeria.health.ui.extra_data_key_record_type", entryType);
                startActivity(intent);
            }
            break;
            case R.id.singlereport_equimpment_measure_button: {
                // For types 5, 12 and 11, measuring needs a device this user owns, meaning
                // isOwner() == 1; if not, the same intent is retargeted to the bind screen with
                // the supported device of this family, which is null when no device in the list
                // matches. Every other type goes straight to the measure screen with bindDevice,
                // which may still be null.
                if (PesLoginManager.getInstance().isGuest()) {
                    ActivitySwitcher.triggerLogin(SingleReportUI.this, -1);
                } else {
                    Intent intent = new Intent(SingleReportUI.this, DeviceMeasureUI.class);
                    if (entryType == 5 || entryType == 12 || entryType == 11) {
                        if (bindDevice != null && bindDevice.isOwner() == 1) {
                            intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device", bindDevice);
                            intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", deviceId);
                        } else {
                            intent.setClass(SingleReportUI.this, BindDeviceUI.class);
                            intent.putExtra("cn.velmeria.health.ui.BindDeviceUI.extra_data_key_device", findSupportDevice(deviceId));
                        }

                    } else {
                        intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device", bindDevice);
                        intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", deviceId);
                    }
                    // Keeps this screen alive after the measure or bind screen opens, unlike the
                    // hand-input route.
                    finishOnStop = false;
                    startActivity(intent);
                }
            }
            break;
            case R.id.singlereport_handinput_button: {
                // For types 1, 2, 3, 4, 5, 11 and 12 the measure-type extra equals entryType.
                // Every other type starts the input screen without that extra.
                Intent intent = new Intent(getActivity(), HandInputMeasureUI.class);
                switch (entryType) {
                    case 1: {
                        intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_type", 1);
                    }
                    break;
                    case 5: {
                        intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_type", 5);
                    }
                    break;
                    case 4: {
                        intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_type", 4);
                    }
                    break;
                    case 2: {
                        intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_type", 2);
                    }
                    break;
                    case 3: {
                        intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_type", 3);
                    }
                    break;
                    case 12: {
                        intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_type", 12);
                    }
                    break;
                    case 11: {
                        intent.putExtra("cn.velmeria.health.ui.extra_data_key_measure_type", 11);
                    }
                    break;
                    default:
                        break;
                }
                if (intent != null) {
                    // Marks this screen to finish in onStop once the input screen covers it.
                    finishOnStop = true;
                    startActivity(intent);
                }
            }
            break;
            default:
                break;
        }
    }

    @Override
    public boolean onActionBarClickListener(int code) {
        switch (code) {
            case HActionBar.FUNCTION_BACK:
                finish();
                break;
            case HActionBar.FUNCTION_RIGHT_IMAGE: {
                showHelpWindow(HELP_WINDOW_TAG_NORMAL);
            }
            break;
            case HActionBar.FUNCTION_RIGHT_TEXT: {
                Intent intent = new Intent(getActivity(), HistoryRecordsUI.class);
                switch (entryType) {
                    case 1: {
                        intent = new Intent(getActivity(), HistoryRecordsStatisticChartsUI.class);
                    }
                    break;
                    case 5: {
                        intent = new Intent(getActivity(), HistoryRecordsStatisticChartsUI.class);
                    }
                    break;
                    case 11: {
                        intent = new Intent(getActivity(), HistoryRecordsStatisticChartsUI.class);
                        }
                    break;
                    default:
                        break;
                }
                intent.putExtra("cn.velmeria.health.ui.extra_data_key_record_type", entryType);
                startActivity(intent);
            }
            break;
            default:
                break;
        }
        return false;
    }

    /*
     * 获取问医生描述字符串
     */
    public String getAskDoctorDesc() {
        // Builds the text only for types 1, 5, 4 and 10; every other type returns the empty
        // string. Types 1, 4 and 5 cast measureResult and read it without a null check, while type
        // 10 falls back to zeros when a value is null.
        String stringDesc = "";
        switch (entryType) {
            case 1: {
                BloodPressureInfo info = ((BloodPressureInfo) measureResult);
                stringDesc = String.format(getString(R.string.ask_doctor_blood_pressure_unusual_data_range), info.getRangeDesc());
                stringDesc += String.format(getString(R.string.ask_doctor_blood_pressure_unusual_data_sysValue), info.getSysValue());
                stringDesc += String.format(getString(R.string.ask_doctor_blood_pressure_unusual_data_diavalue), info.getDiaValue());
            }
            break;
            case 5: {
                BloodSugarInfo info = ((BloodSugarInfo) measureResult);
                // A user state of 5, 7 or 9 selects the after-meal label and any other state the
                // before-meal label; the range description is appended straight after the label.
                // For example, state 7 with range text R gives the after-meal label followed by R.
                String measureString = getString(R.string.equipment_measure_bloodsugar_beforemeal);
                if (info.getUserState() == 5 || info.getUserState() == 7
                        || info.getUserState() == 9) {
                    measureString = getString(R.string.equipment_measure_bloodsugar_aftermeal);
                }
                measureString += info.getRangeDesc();
                stringDesc = String.format(getString(R.string.ask_doctor_blood_sugar_unusual_data_range), measureString);
                stringDesc += String.format(getString(R.string.ask_doctor_blood_sugar_unusual_data_value), info.getSugarValue());
            }
            break;
            case 4: {
                HeartRateInfo info = ((HeartRateInfo) measureResult);
                stringDesc = String.format(getString(R.string.ask_doctor_heart_rate_unusual_data_range), info.getRangeDesc());
                stringDesc += String.format(getString(R.string.ask_doctor_heart_rate_unusual_data_heartvalue), info.getHeartRateValue());
            }
            break;
            case 10: {
                BMIInfo info = (BMIInfo) measureResult;
                // Height and weight come from the latest database records for the logged-in user,
                // not from measureResult; a missing record is formatted as 0 or 0.0.
                HeightInfo heightInfo = DBManager.getInstance().getHealthDBHelper().getDbHeight().getLastHeightInfo(PesLoginManager.getInstance().getUid());
                WeightInfo weightInfo = DBManager.getInstance().getHealthDBHelper().getDbWeight().getLastWeightInfo(PesLoginManager.getInstance().getUid());
                String heightString = String.format(getString(R.string.ask_doctor_bmi_height_unusual_data_value), heightInfo == null ? 0 : heightInfo.getHeight());
                String weightString = String.format(getString(R.string.ask_doctor_bmi_weight_unusual_data_value), weightInfo == null ? 0.0F : weightInfo.getWeight());
                String bmiString = String.format(getString(R.string.ask_doctor_bmi_unusual_data_value), info == null ? 0.0F : info.getBmiValue());
                stringDesc = heightString + weightString + bmiString;
                // A null BMI result adds nothing here, so the text ends with the formatted zero
                // BMI.
                stringDesc += info == null ? "" : info.getRangeDesc();
            }
            break;
            default:
                break;
        }
        return stringDesc;
    }

    /**
     * Step count (type 11) takes the cursor position and percentage from the step value, uses a
     * fixed cursor label and the constant 6, and turns on goal drawing. Every other type takes the
     * index from ColorUtil and the percentage, label and color value from the result itself. Both
     * branches call invalidate so the view redraws with the new values.
     */
    final void showRangeChart(BaseMeasureResult info, ArrayList<Integer> colors) {
        rangeView.setColor(colors);
        if (entryType == 11) {
            rangeView.setNeedDrawGoal(true);
            rangeView.setIndex(ColorUtil.getStepCountIndexByStepValue(((StepCountInfo) info).getStepValue()), ColorUtil.getStepPerByStepValue(((StepCountInfo) info).getStepValue()), getString(R.string.singlereport_cursor_text), 6);
            rangeView.invalidate();
        } else {
            rangeView.setIndex(ColorUtil.getRangeViewIndexByInfo(info), info.getColorValuePer(), info.getRangeDesc(), info.getColorValue());
            rangeView.invalidate();
        }
    }

    /**
     * The result arrives later through onGetSupportDeviceStateChanged, which stores the list for
     * findSupportDevice.
     */
    private void loadSupportDevicesFromDb() {
        DeviceManager.getInstance().getSupportDevicesFromDb(this);
    }

    /**
     * Linear scan that returns the first device whose id matches, or null when none does.
     */
    private SupportDevice findSupportDevice(int deviceId) {
        for (SupportDevice device : supportDevices) {
            if (device.getDeviceId() == deviceId) {
                return device;
            }
        }
        return null;
    }

    /**
     * Guests skip the request completely, so for them bindDevice stays null unless the callback is
     * invoked from elsewhere.
     */
    private void loadBindedDevices() {
        if (!PesLoginManager.getInstance().isGuest()) {
            DeviceManager.getInstance().getBindedGsmDevices();
        }
    }

    @Override
    public void onGetBindDeviceStateChanged(BindDeviceInfo bindDeviceInfo) {
        handInputButton.setVisibility(bindDeviceInfo != null ? View.GONE : View.VISIBLE);
        equipmentMeasureButton.setVisibility(bindDeviceInfo != null ? View.VISIBLE : View.GONE);
        bindDevice = bindDeviceInfo;
    }

    @Override
    public void onGetSupportDeviceStateChanged(int deviceId, int deviceModel, ArrayList<SupportDevice> supportDevices) {
        this.supportDevices = supportDevices;
    }
}
