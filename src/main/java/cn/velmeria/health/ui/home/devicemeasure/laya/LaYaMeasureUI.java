/*
 * Drives one measurement session with a LaYa device through the shared SDK held by the injected
 * measure manager. On create it reads the entry type and gets location permission, then takes the
 * SDK from the manager and registers three listeners. Tapping the bottom bar scans and connects to
 * the first LaYa device found. Connection and device-state callbacks update the tip text; when the
 * device reports state 3, the result is converted and shown in a confirm dialog, whose choice is
 * submitted through the manager. The flags resultPending and userDisconnecting, and the
 * deviceScanner field, are shared between these callbacks to suppress duplicate dialogs, toasts
 * and stale scans.
 */
package cn.velmeria.health.ui.home.devicemeasure.laya;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.manager.measure.LaYaMeasureManager;
import cn.velmeria.health.manager.measure.model.LayaInfoAnnotation;
import cn.velmeria.health.manager.measure.model.LayaMeasureResultInfo;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.home.devicemeasure.laya.view.LaYaSaveCholesterolDialog;
import cn.velmeria.health.ui.home.devicemeasure.laya.view.LaYaSelectDiningStateDialog;
import cn.velmeria.health.ui.home.devicemeasure.laya.view.LaYaSelectGenderDialog;
import cn.velmeria.health.ui.home.devicemeasure.laya.view.LayaMeasureConnectStatusView;
import cn.velmeria.health.ui.home.devicemeasure.laya.view.LayaMeasureResultDialog;
import cn.velmeria.health.util.log.Logger;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.HActionBar;

import com.guijk.layasdk.LaYaCommand;
import com.guijk.layasdk.LaYaDeviceConnectState;
import com.guijk.layasdk.LaYaDeviceScanner;
import com.guijk.layasdk.LaYaSDK;
import com.guijk.layasdk.OnLaYaDeviceChangeListener;
import com.guijk.layasdk.OnLaYaDeviceConnectStateChangeListener;
import com.guijk.layasdk.OnReceiveLaYaCommandListener;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * 雷亚设备的测量页UI界面
 */
public class LaYaMeasureUI extends BaseActivity {
    /**
     * Entry types are passed in through startActivity as an intent extra. After a successful
     * submit, types 1 and 3 open LaYaInspectStartUI before finishing, while type 2 only finishes.
     */
    public static final int LAYA_MEASURE_FROM_TYPE_OTHER = 1;
    public static final int LAYA_MEASURE_FROM_TYPE_FROM_LIST_TYPE = 2;
    public static final int LAYA_MEASURE_FROM_TYPE_FROM_LIST_DETAIL = 3;
    private static final String LOG_TAG = "LaYaMeasureUI";

    /**
     * Intent extra key read by readEntryType; when the extra is missing, entryType falls back to
     * LAYA_MEASURE_FROM_TYPE_OTHER.
     */
    private static final String ENTRY_TYPE_KEY = "entry_type";
    /**
     * These request codes route results: the location permission result goes to
     * onRequestPermissionsResult, and the enable-Bluetooth screen result goes to onActivityResult.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    private static final int REQUEST_ENABLE_BLUETOOTH = 2;
    /**
     * Injected through the annotation; it supplies the SDK instance in initSdk and performs the
     * upload in submitMeasureData.
     */
    @HApplication.Manager
    private LaYaMeasureManager measureManager;
    @FindViewById(R.id.activity_laya_measure_action_bar)
    private HActionBar actionBar;
    @FindViewById(R.id.activity_laya_measure_connect_tips)
    private TextView connectTipsText;
    @FindViewById(R.id.activity_laya_measure_bottom_bar)
    private TextView bottomBarText;
    @FindViewById(R.id.activity_laya_measure_connect_status)
    private LayaMeasureConnectStatusView connectStatusView;
    /**
     * Built lazily by showScanProgress and set back to null by dismissScanProgress, so each scan
     * after a dismissal gets a new dialog.
     */
    private ProgressDialog scanProgressDialog;
    private LaYaSDK laYaSdk;
    /**
     * The scan currently in progress; the scanner's onStop compares itself with this field, so a
     * scanner that was replaced or cleared in onDestroy does nothing when it stops.
     */
    private LaYaDeviceScanner deviceScanner;
    /**
     * Set just before this activity calls disconnect, in toggleConnection or onDestroy, so the
     * next DISCONNECTED callback is consumed silently and resets the flag instead of showing the
     * disconnected toast.
     */
    private boolean userDisconnecting = false;
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * True from the moment a result dialog is shown until the submission callback returns. While
     * true, refreshMeasureStatus and every show*Dialog method return early, so repeated state-3
     * reports do not stack dialogs. Cancelling a dialog finishes the activity without clearing it.
     */
    private boolean resultPending = false;
    private int entryType;//1：其他方式；  2：从测量类型列表进入；  3：从检测详情页进入

    /**
     * Runs on every connection state change reported by the SDK; only CONNECTED and DISCONNECTED
     * change the UI, and the other states are only logged.
     */
    private OnLaYaDeviceConnectStateChangeListener connectStateListener = new OnLaYaDeviceConnectStateChangeListener() {
        @Override
        public void onLaYaDeviceConnectStateChange(LaYaDeviceConnectState newState) {
            switch (newState) {
                case CONNECTING:
                    Logger.e(LOG_TAG, "正在连接");
                    break;
                case CONNECTED:
                    connectStatusView.setConnectStatus(LayaMeasureConnectStatusView.ConnectStatus.CONNECTED);
                    bottomBarText.setVisibility(View.INVISIBLE);
                    // Reads the device's current measurement state so the tip text is correct
                    // right after connecting; it also dismisses the spinner opened by
                    // startDeviceScan.
                    refreshMeasureStatus();
                    dismissScanProgress();
                    Logger.e(LOG_TAG, "已连接");
                    break;
                case DISCONNECTING:
                    Logger.e(LOG_TAG, "正在断开");
                    break;
                case DISCONNECTED:
                    // Only a disconnect this activity did not request shows a toast, resets the UI
                    // to the disconnected layout and closes any scan spinner.
                    if (userDisconnecting) {
                        userDisconnecting = false;
                    } else {
                        showToast(R.string.laya_measure_has_already_disconnected);
                        refreshConnectState();
                        dismissScanProgress();
                    }
                    Logger.e(LOG_TAG, "已断开");
                    break;
            }
        }
    };

    /**
     * Registered as the SDK's command listener; it only logs the command, its optional parameter
     * and its description.
     */
    private OnReceiveLaYaCommandListener commandListener = new OnReceiveLaYaCommandListener() {
        @Override
        public void onReceiveLaYaCommand(@NonNull LaYaCommand command, @Nullable String param) {
            Logger.e(LOG_TAG, new StringBuilder()
                    .append(command.getCmd()).append(param == null ? "" : "  " + param).append("\n\t")
                    .append(command.getDesc()).append("\n\n").toString());
        }
    };
    /**
     * 雷亚设备状态变化事件
     */
    private OnLaYaDeviceChangeListener deviceChangeListener = new OnLaYaDeviceChangeListener() {
        // Each device change re-reads the measurement state through refreshMeasureStatus, which is
        // where a finished result is picked up.
        @Override
        public void onLaYaDeviceChange() {
            refreshMeasureStatus();
        }
    };


    /**
     * Starts this screen with one of the LAYA_MEASURE_FROM_TYPE_* values as its entry type.
     */
    public static void startActivity(Context context, int entryType) {
        Intent intent = new Intent(context, LaYaMeasureUI.class);
        intent.putExtra(ENTRY_TYPE_KEY, entryType);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_laya_measure_ui);
        ViewInjecter.inject(this);
        // The entry type is read before the permission check. initMeasure can then run either
        // inside checkLocationPermission or later, in onRequestPermissionsResult.
        readEntryType();
        checkLocationPermission();
    }

    private void readEntryType() {
        entryType = getIntent().getIntExtra(ENTRY_TYPE_KEY, LAYA_MEASURE_FROM_TYPE_OTHER);

    }

    /**
     * The new intent replaces the stored one, but entryType keeps the value read in onCreate. Only
     * the connection UI is re-synced from the SDK here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        refreshConnectState();
    }

    /**
     * 检查定位权限
     */
    private void checkLocationPermission() {
        // Below API 23 the permission is not requested at runtime, so measurement setup starts
        // immediately.
        if (Build.VERSION.SDK_INT >= 23) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // The rationale dialog cannot be cancelled or dismissed by touching outside it, so
                // its only exit is the system request. The user's answer to that request arrives
                // in onRequestPermissionsResult.
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    // 显示对话框，提示授予定位权限
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setMessage(R.string.permission_msg_location_for_measure);
                    builder.setPositiveButton(R.string.dialog_sure, new DialogInterface.OnClickListener() {
                        @TargetApi(Build.VERSION_CODES.M)
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                        }
                    });
                    builder.setCancelable(false);
                    AlertDialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                } else {
                    // 无法显示对话框，直接请求授予定位权限
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
                }
            } else {
                initMeasure();
            }
        } else {
            initMeasure();
        }
    }

    /**
     * Listeners are bound only after the SDK was obtained. On failure initSdk has already called
     * finish, so nothing else is wired.
     */
    private void initMeasure() {
        if (initSdk()) {
            bindListeners();
        }
    }

    private boolean initSdk() {
        // Only an SDK the manager reports as initialized is used; otherwise a toast is shown and
        // the activity closes.
        if (measureManager.isHasInit()) {
            laYaSdk = measureManager.getInstance();
        } else {
            showToast(R.string.laya_measure_ble_init_failed);
            finish();
            return false;
        }
        return true;
    }

    /**
     * The bottom bar is the only control that starts scanning or connecting. When Bluetooth is
     * off, it opens the system enable screen instead, and onActivityResult continues with
     * toggleConnection.
     */
    private void bindListeners() {
        laYaSdk.setOnReceiveLaYaCommandListener(commandListener);
        laYaSdk.addOnLaYaDeviceConnectStateChangeListener(connectStateListener);
        laYaSdk.addOnLaYaDeviceChangeListener(deviceChangeListener);
        bottomBarText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bluetoothAdapter.isEnabled()) {
                    toggleConnection();
                } else {
                    Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                    startActivityForResult(intent, REQUEST_ENABLE_BLUETOOTH);
                }
            }
        });
        actionBar.setOnActionBarClickListener(new HActionBar.OnActionBarClickListener() {
            @Override
            public boolean onActionBarClickListener(int actionType) {
                // Back on the action bar goes through onBackPressed, so the confirmation shown
                // during a measurement also applies here.
                if (actionType == HActionBar.FUNCTION_BACK) {
                    onBackPressed();
                    return false;
                }
                return true;
            }
        });
    }

    /**
     * Rebuilds the tip text and bottom bar from the SDK's current connection state rather than
     * from the last callback; the bottom bar is visible only while not connected.
     */
    private void refreshConnectState() {
        if (laYaSdk.getDeviceConnectState() == LaYaDeviceConnectState.CONNECTED) {
            connectStatusView.setConnectStatus(LayaMeasureConnectStatusView.ConnectStatus.CONNECTED);
            connectTipsText.setText(R.string.laya_measure_wait_for_measure);
            connectTipsText.setTextColor(getResources().getColor(R.color.C5f5f5f));
            bottomBarText.setVisibility(View.INVISIBLE);
        } else {
            connectStatusView.setConnectStatus(LayaMeasureConnectStatusView.ConnectStatus.DISCONNECT);
            connectTipsText.setText(R.string.laya_measure_connect_device_tips);
            connectTipsText.setTextColor(getResources().getColor(R.color.C5f5f5f));
            bottomBarText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A connected device is first disconnected, with the flag set so no toast appears, and a new
     * scan always follows. If the state is still not DISCONNECTED when that scan ends,
     * connectFirstDevice only closes the spinner.
     */
    private void toggleConnection() {
        if (laYaSdk.getDeviceConnectState() == LaYaDeviceConnectState.CONNECTED) {
            userDisconnecting = true;
            laYaSdk.disconnect();
        }
        startDeviceScan();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void startDeviceScan() {
        // Zero lets the scan proceed. The values -1, -2 and -3 map to their own toasts, and any
        // other code is shown to the user as a number.
        int code = laYaSdk.checkBluetoothState();
        if (code != 0) {
            if (code == -1) {
                showToast(R.string.permission_msg_locate_failed);
            } else if (code == -2) {
                showToast(R.string.laya_measure_connect_not_support_ble);
            } else if (code == -3) {
                showToast(R.string.laya_measure_connect_open_ble_plz);
            } else {
                showToast("扫描设备失败，错误码:" + code);
            }
            return;
        }
        showScanProgress();
        LaYaDeviceScanner scanner = new LaYaDeviceScanner(this,
                new LaYaDeviceScanner.LaYaDeviceScannerListener() {
                    @Override
                    public void onScan(final LaYaDeviceScanner scanner) {
                        // Stops as soon as at least one LaYa device is in the list, so only the
                        // first device found is later used.
                        if (scanner.getLaYaDevices().size() > 0) {
                            scanner.stopScan();
                        }
                    }

                    @Override
                    public void onStop(final LaYaDeviceScanner scanner) {
                        // Ignores a scanner that is no longer the current one. Clearing the field
                        // first means later callbacks from this scanner are ignored too.
                        if (scanner != deviceScanner) {
                            return;
                        }
                        deviceScanner = null;
                        log("scan onStop");
                        // Every Bluetooth device seen is only logged; connection is attempted only
                        // from the LaYa-filtered list.
                        List<BluetoothDevice> devices = scanner.getDevices();
                        for (BluetoothDevice device : devices) {
                            String name = device.getName();
                            log("扫描到蓝牙设备列表, address = " + device.getAddress() + ", name = " + name);
                        }
                        List<BluetoothDevice> laYaDevices = scanner.getLaYaDevices();
                        connectFirstDevice(laYaDevices);
                    }
                });
        // Stored before starting, so the onStop guard can recognize this scanner as the current
        // one.
        deviceScanner = scanner;
        scanner.startScan(10000L);
    }

    /**
     * 连接第一个设备
     */
    private void connectFirstDevice(List<BluetoothDevice> devices) {
        // An empty list means no LaYa device was found, so the spinner closes and the failure
        // toast is shown.
        if (devices.size() == 0) {
            dismissScanProgress();
            showToast(R.string.laya_measure_connect_device_failed);
            return;
        }
        BluetoothDevice bluetoothDevice = devices.get(0);
        LaYaDeviceConnectState connectState = laYaSdk.getDeviceConnectState();
        // If the SDK is still connecting, connected or disconnecting, no new connection is
        // started; the spinner is closed and nothing else is shown.
        if (connectState != LaYaDeviceConnectState.DISCONNECTED) {
            dismissScanProgress();
            return;
        }
        // When the call succeeds, the spinner stays up until the CONNECTED callback, or an
        // unrequested DISCONNECTED callback, dismisses it. An exception closes it immediately with
        // the failure toast.
        try {
            laYaSdk.connectDevice(bluetoothDevice.getAddress());
        } catch (Exception e) {
            e.printStackTrace();
            dismissScanProgress();
            showToast(R.string.laya_measure_connect_device_failed);
        }
    }

    /**
     * The dialog cannot be cancelled, so it stays up until a connection callback or
     * connectFirstDevice dismisses it.
     */
    private void showScanProgress() {
        if (scanProgressDialog == null) {
            scanProgressDialog = new ProgressDialog(this);
            scanProgressDialog.setMessage(getString(R.string.laya_measure_scan_device_dialog_message));
            scanProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            scanProgressDialog.setIndeterminate(false);
            scanProgressDialog.setCancelable(false);
        }
        scanProgressDialog.show();
    }

    /**
     * The reference is cleared only when the dialog was showing; a dialog that was not showing is
     * kept and reused by the next showScanProgress.
     */
    private void dismissScanProgress() {
        if (scanProgressDialog != null && scanProgressDialog.isShowing()) {
            scanProgressDialog.dismiss();
            scanProgressDialog = null;
        }
    }

    /**
     * 刷新测量状态
     */
    private void refreshMeasureStatus() {
        // While a result dialog or submission is pending, device updates do not touch the tip
        // text.
        if (resultPending) {
            return;
        }
        // States 0, 1, 2 and 6 set a tip in color C5f5f5f, and states 4 and 5 use Cff8800. State 3
        // hands off to showMeasureResult, and any other value leaves the tip unchanged.
        switch (laYaSdk.getLaYaDevice().getState()) {//测量状态
            case 0:
                connectTipsText.setText(R.string.laya_measure_wait_for_measure);
                connectTipsText.setTextColor(getResources().getColor(R.color.C5f5f5f));
                break;
            case 1:
                connectTipsText.setText(R.string.laya_measure_wait_for_drop);
                connectTipsText.setTextColor(getResources().getColor(R.color.C5f5f5f));
                break;
            case 2:
                connectTipsText.setText(R.string.laya_measure_measure_ing);
                connectTipsText.setTextColor(getResources().getColor(R.color.C5f5f5f));
                break;
            case 3:
                showMeasureResult();
                break;
            case 4:
                connectTipsText.setText(R.string.laya_measure_expired_paper);
                connectTipsText.setTextColor(getResources().getColor(R.color.Cff8800));
                break;
            case 5:
                connectTipsText.setText(R.string.laya_measure_restart_measure_plz);
                connectTipsText.setTextColor(getResources().getColor(R.color.Cff8800));
                break;
            case 6:
                connectTipsText.setText(R.string.laya_measure_restart_ble_device);
                connectTipsText.setTextColor(getResources().getColor(R.color.C5f5f5f));
                break;
            default:
                break;
        }
    }

    /**
     * 测量结果
     */
    private void showMeasureResult() {
        // The device type selects the divisor. The result string is parsed, divided, formatted to
        // two decimals and parsed back. US symbols keep the decimal point a dot, so Float.valueOf
        // can read it under any default locale.
        int itemType = laYaSdk.getLaYaDevice().getType();
        DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
        switch (itemType) {
            // Type -1 shows the same expired-paper message as state 4, and no dialog opens.
            case -1:
                connectTipsText.setText(R.string.laya_measure_expired_paper);
                connectTipsText.setTextColor(getResources().getColor(R.color.Cff8800));
                break;
            case 0:
                connectTipsText.setText(R.string.laya_measure_is_over);
                connectTipsText.setTextColor(getResources().getColor(R.color.C5f5f5f));
                // Example: a result of "108" gives 108 / 18.0 = 6.0, which formats as "6.00" and
                // becomes 6.0.
                float diningStateValue = Float.valueOf(df.format(Float.parseFloat(laYaSdk.getLaYaDevice().getResult()) / 18.0F));
                showDiningStateDialog(diningStateValue);
                break;
            case 1:
                connectTipsText.setText(R.string.laya_measure_is_over);
                connectTipsText.setTextColor(getResources().getColor(R.color.C5f5f5f));
                // Example: "0.42" / 0.1681 ≈ 2.4985, which rounds to "2.50" and becomes 2.5.
                float bloodAcid = Float.valueOf(df.format(Float.parseFloat(laYaSdk.getLaYaDevice().getResult()) / 0.1681));
                showUricAcidDialog(bloodAcid);
                break;
            case 2:
                connectTipsText.setText(R.string.laya_measure_is_over);
                connectTipsText.setTextColor(getResources().getColor(R.color.C5f5f5f));
                // Example: "177.09" / 88.545 = 2.0, which formats as "2.00".
                float bloodGlucose = Float.valueOf(df.format(Float.parseFloat(laYaSdk.getLaYaDevice().getResult()) / 88.545));
                showBloodGlucoseDialog(bloodGlucose);
                break;
            case 3:
                connectTipsText.setText(R.string.laya_measure_is_over);
                connectTipsText.setTextColor(getResources().getColor(R.color.C5f5f5f));
                // Example: "193.35" / 38.67 = 5.0, which formats as "5.00".
                float cholesterol = Float.valueOf(df.format(Float.parseFloat(laYaSdk.getLaYaDevice().getResult()) / 38.67));
                showSaveCholesterolDialog(cholesterol);
                break;
            default:
                break;
        }

    }

    /**
     * Each result dialog follows the same pattern. Return if one is pending, build the dialog,
     * then set resultPending just before showing it. Confirming submits the value, and cancelling
     * finishes the activity.
     */
    private void showSaveCholesterolDialog(final float value) {
        if (resultPending) {
            return;
        }
        LaYaSaveCholesterolDialog dialog = new LaYaSaveCholesterolDialog(this, value, 2);
        dialog.setOnDialogClickListener(new LaYaSaveCholesterolDialog.OnSaveCholesterolClickListener() {
            @Override
            protected void onEnsure() {
                // This dialog has no selection, so 0 is passed where the other dialogs pass the
                // selected index.
                submitMeasureData(value, 0, LayaInfoAnnotation.RECORD_TYPE_CHOLESTEROL);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        if (!dialog.isShowing()) {
            resultPending = true;
            dialog.show();
        }
    }

    private void showBloodGlucoseDialog(final float value) {
        if (resultPending) {
            return;
        }
        LaYaSelectGenderDialog dialog = new LaYaSelectGenderDialog(this, value, 2, R.string.unit_bloodglucose);
        dialog.setOnDialogClickListener(new LayaMeasureResultDialog.OnDialogClickListener() {
            @Override
            public void onSelected(int selectedIndex) {
                // The selected index from the dialog is passed on as bgType.
                submitMeasureData(value, selectedIndex, LayaInfoAnnotation.RECORD_TYPE_TRIGLYCERIDE);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        if (!dialog.isShowing()) {
            resultPending = true;
            dialog.show();
        }
    }

    private void showUricAcidDialog(final float value) {
        if (resultPending) {
            return;
        }
        // Built with the two-argument constructor, unlike the blood glucose dialog, which also
        // passes a count and a unit string.
        LaYaSelectGenderDialog dialog = new LaYaSelectGenderDialog(this, value);
        dialog.setOnDialogClickListener(new LayaMeasureResultDialog.OnDialogClickListener() {
            @Override
            public void onSelected(int selectedIndex) {
                submitMeasureData(value, selectedIndex, LayaInfoAnnotation.RECORD_TYPE_URIC_ACID);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        if (!dialog.isShowing()) {
            resultPending = true;
            dialog.show();
        }
    }

    private void showDiningStateDialog(final float value) {
        if (resultPending) {
            return;
        }
        // The dining-state index chosen in this dialog becomes bgType for the blood sugar record.
        LaYaSelectDiningStateDialog dialog = new LaYaSelectDiningStateDialog(this, value, 1);
        dialog.setOnDialogClickListener(new LayaMeasureResultDialog.OnDialogClickListener() {
            @Override
            public void onSelected(int selectedIndex) {
                submitMeasureData(value, selectedIndex, LayaInfoAnnotation.RECORD_TYPE_BLOOD_SUGAR);
            }

            @Override
            public void onCancel() {
                finish();
            }
        });
        if (!dialog.isShowing()) {
            resultPending = true;
            dialog.show();
        }
    }


    /**
     * 提交测量记录
     */
    private void submitMeasureData(float value, int bgType, @LayaInfoAnnotation.LaYaRecordType int dataFromType) {
        // Shows a blocking progress dialog until the manager calls back. The callback closes it
        // and clears resultPending, so a later state-3 report can open a new dialog.
        showIndeterminateProgressDialog();
        measureManager.submitMeasureData(value, bgType, dataFromType, new OnResultListener() {
            @Override
            public void onResult(int state, Object data) {
                // The callback's data object is cast to LayaMeasureResultInfo before being passed
                // on.
                handleSubmitResult(state, (LayaMeasureResultInfo) data);
            }

            public void handleSubmitResult(int state, LayaMeasureResultInfo info) {
                dismissIndeterminateProgressDialog();
                resultPending = false;
                // On success (state 0), entry types 1 and 3 open LaYaInspectStartUI, and every
                // entry type then finishes. On any other state the user stays on this screen with
                // a toast and the waiting tip.
                if (state == 0) {
                    if (entryType != LAYA_MEASURE_FROM_TYPE_FROM_LIST_TYPE) {
                        if (entryType == LAYA_MEASURE_FROM_TYPE_FROM_LIST_DETAIL) {
                            LaYaMeasureUI.this.startActivity(LaYaInspectStartUI.class);
                        } else if (entryType == LAYA_MEASURE_FROM_TYPE_OTHER) {
                            LaYaMeasureUI.this.startActivity(LaYaInspectStartUI.class);
                        }
                    }
                    finish();
                } else {
                    showToast(R.string.laya_measure_data_submit_failed);
                    connectTipsText.setText(R.string.laya_measure_wait_for_measure);
                    connectTipsText.setTextColor(getResources().getColor(R.color.C5f5f5f));
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // An empty result array, as when the request is interrupted, is treated the same as a
            // denial: a toast is shown and the activity closes.
            if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                showToast(R.string.permission_msg_locate_failed);
                finish();
                return;
            }
            initMeasure();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked. startDeviceScan's checkBluetoothState call decides
        // whether a scan actually starts after the user returns.
        if (requestCode == REQUEST_ENABLE_BLUETOOTH) {
            toggleConnection();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // laYaSdk is still null when setup never ran, for example after a permission denial or
        // failed init, so the cleanup below is skipped.
        if (laYaSdk != null) {
            if (deviceScanner != null) {
                // The field is cleared before stopScan, so the scanner's onStop guard returns
                // early and no connection is attempted after destruction.
                LaYaDeviceScanner scanner = deviceScanner;
                deviceScanner = null;
                scanner.stopScan();
            }
            // This activity's listeners are detached so the SDK object from the manager no longer
            // calls back into it.
            laYaSdk.setOnReceiveLaYaCommandListener(null);
            laYaSdk.removeOnLaYaDeviceConnectStateChangeListener(connectStateListener);
            laYaSdk.removeOnLaYaDeviceChangeListener(deviceChangeListener);
            // The flag is set before disconnecting, so the final DISCONNECTED event does not show
            // the disconnected toast.
            if (laYaSdk.getDeviceConnectState() == LaYaDeviceConnectState.CONNECTED) {
                userDisconnecting = true;
                laYaSdk.disconnect();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only while connected and the device reports state 2, which refreshMeasureStatus shows as
        // the measuring tip, does back ask for confirmation. Confirming finishes the activity, and
        // in every other case back behaves normally.
        if (laYaSdk.getDeviceConnectState() == LaYaDeviceConnectState.CONNECTED) {
            if (laYaSdk.getLaYaDevice().getState() == 2) {
                //正在测量时
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.dialog_title);
                builder.setMessage(R.string.laya_measure_give_up_message);
                builder.setPositiveButton(R.string.dialog_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                return;
            }
        }
        super.onBackPressed();
    }
}
