/*
 * Scanner screen that opens the camera once permission is granted and routes each decoded code to
 * a drug lookup, a GSM device binding, a server request for an in-app jump, or the manual medicine
 * search. onCreate asks for the camera permission. When it is granted on request, the activity
 * finishes and restarts itself so that initCamera runs during creation. onResume prepares the
 * preview surface and opens the camera either at once or from surfaceCreated. onPause stops the
 * capture handler and closes the camera driver. The hasSurface, captureHandler and codeType fields
 * are shared by the lifecycle, the surface callbacks and the result dialogs.
 */
package cn.velmeria.health.ui.common.sweep;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.DrugInstructionInfo;
import cn.velmeria.health.entity.inquiry.InquiryFrom;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.GetDrugsManager;
import cn.velmeria.health.manager.camera.CameraManager;
import cn.velmeria.health.manager.camera.CaptureActivityHandler;
import cn.velmeria.health.manager.camera.DecodeScreen;
import cn.velmeria.health.manager.InactivityTimer;
import cn.velmeria.health.manager.drugs.DrugsManager;
import cn.velmeria.health.manager.home.HomeDataManager;
import cn.velmeria.health.manager.registration.GetAppJumpInfoByQRCodeRequester;
import cn.velmeria.health.old.task.OnResultListener;
import cn.velmeria.health.ui.home.medicinal.MedicinalDetailsUI;
import cn.velmeria.health.ui.home.medicinal.MedicineInputSearchUI;
import cn.velmeria.health.dialog.CustomProgressDialog;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.log.Logger;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.ViewfinderView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

import org.json.JSONObject;

/**
 * Activity that is both the surface callback for the preview and the receiver of decode,
 * drug-lookup and device-binding callbacks, so every result lands back on this instance.
 */
@SuppressWarnings("ForLoopReplaceableByForEach")
public class SweepUI extends BaseActivity implements
        SurfaceHolder.Callback,
        RadioGroup.OnCheckedChangeListener,
        DeviceManager.IOnBindDeviceCallback,
        GetDrugsManager.OnGetDrugsInstructionCallBack,
        HActionBar.OnActionBarClickListener, DecodeScreen {
    private final String TAG = SweepUI.class.getSimpleName();
    private boolean isDestroyed = false;
    /**
     * True between surfaceCreated and surfaceDestroyed; setupSurface uses it to decide whether the
     * camera can be opened immediately or must wait for the surface callback.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private CustomProgressDialog progressDialog = null;
    /**
     * Created in openCamera and dropped in onPause or when a failed bind restarts scanning, so it
     * is null whenever the camera is closed.
     */
    private CaptureActivityHandler captureHandler;
    private ViewfinderView viewfinderView;

    @HApplication.Manager
    private DrugsManager drugsManager;

    @HApplication.Manager
    private DeviceManager deviceManager;

    private HActionBar actionBar;
    private RadioGroup codeTypeGroup;
    private RadioButton qrCodeRadio;
    private RadioButton barCodeRadio;
    /**
     * Passed into each new CaptureActivityHandler together with characterSet; setupSurface resets
     * both to null.
     */
    private Vector<BarcodeFormat> decodeFormats;
    private String characterSet;
    /**
     * Starts from the intent extra (-1 when absent) and is overwritten by the radio buttons;
     * handleDecode consults it only for codes that are not 13 or 9 characters long.
     */
    private int codeType;
    private int uid; // 用户id
    /**
     * Intent extra read in initData; the relaunch after a permission grant copies the intent, so
     * this value survives the restart.
     */
    public final static String EXTRA_KEY_CODE_TYPE = "cn.velmeria.health.ui"
            + ".extra_key_code_type";
    public final static int CODE_TYPE_MEDICATION = 0;
    public final static int CODE_TYPE_HEALTH_CARD = 1;
    public final static int CODE_TYPE_BIND_GSN_DEVICE = 2;
    public final static int CODE_TYPE_URL = 3;
    private TextView frameUpText;
    private ProgressDialog waitDialog;
    private static final int MSG_DECODE_SUCCEEDED = 300;
    private static final int MSG_DECODE_FAILED = 303;

    /**
     * Every message first dismisses waitDialog, then a success message hands its String payload to
     * onDecodeResult and a failure shows a toast; returning true marks the message as consumed.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            waitDialog.dismiss();
            switch (msg.what) {
                case MSG_DECODE_SUCCEEDED:
                    onDecodeResult((String) msg.obj);
                    break;
                case MSG_DECODE_FAILED:
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.twodimension_sweepcode_fiale), Toast.LENGTH_LONG).show();
                    break;
            }
            return true;
        }
    });

    private static String getQueryPart(String url) {
        url = url.trim().toLowerCase(Locale.getDefault());
        String s[] = url.split("[?]");
        return (url.length() > 1 && s.length > 1 && s[1] != null) ? s[1]
                : null;
    }

    /**
     * Returns the lowercased part before the first "?" only when a "?" is present, e.g. "H/P?x=1"
     * gives "h/p" while "h/p" alone gives null.
     */
    public String UrlPage(String strURL) {
        String strPage = null;
        String[] arrSplit = null;
        strURL = strURL.trim().toLowerCase(Locale.getDefault());
        arrSplit = strURL.split("[?]");
        if (strURL.length() > 0) {
            if (arrSplit.length > 1) {
                if (arrSplit[0] != null) {
                    strPage = arrSplit[0];
                }
            }
        }
        return strPage;
    }

    // 解析url中的请求参数部分
    public Map<String, String> URLRequest(String URL) {
        // Keys and values come out lowercased because getQueryPart lowercases the URL; a later
        // duplicate key overwrites an earlier one.
        Map<String, String> mapRequest = new HashMap<>();

        String strUrlParam = getQueryPart(URL);
        if (strUrlParam == null) {
            return mapRequest;
        }

        String[] arrSplit = strUrlParam.split("[&]");
        for (String aArrSplit : arrSplit) {
            // Only the first two pieces are kept, so "a=1=2" stores a→1. Because split drops
            // trailing empty strings, "a=" becomes ["a"] and is stored with an empty value.
            String[] arrSplitEqual = aArrSplit.split("[=]");

            // 解析出键值
            if (arrSplitEqual.length > 1) {
                // 正确解析
                mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
            } else {
                // An empty segment, as produced by "&&", splits to [""] and is skipped rather than
                // stored under an empty key.
                if (!arrSplitEqual[0].equals("")) {
                    // 只有参数没有值，以空值加入
                    mapRequest.put(arrSplitEqual[0], "");
                }
            }
        }
        return mapRequest;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sweepui);
        // Initialised here even before permission is known, because onPause calls
        // CameraManager.get() on every pause, including when initCamera never ran.
        CameraManager.init(getApplicationContext());
        requestCameraPermission();
    }

    private void requestCameraPermission() {
        // When the permission is already held, the views are set up at once; otherwise setup waits
        // for the relaunch in onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            initCamera();
        } else {
            // With a rationale dialog, only its positive button issues the request; request code
            // 100 must match the check in onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.permission_title);
                builder.setMessage(R.string.permission_msg_camera);
                builder.setPositiveButton(R.string.permission_sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 100);
                    }
                });
                builder.show();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 100);
            }
        }
    }

    private void initCamera() {
        // initData must run first because initViews reads codeType to choose titles and the
        // preselected radio button.
        initData();
        initViews();
        bindListeners();
    }

    private void initData() {
        // 初始化 CameraManager
        CameraManager.init(getApplicationContext());
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        // A missing extra yields -1, which falls through to the generic title here and to the
        // failure dialog in handleDecode for codes of other lengths.
        codeType = getIntent().getIntExtra(EXTRA_KEY_CODE_TYPE, -1);
        uid = HApplication.getInstance().getManager(PesUserManager.class).getUid();

    }

    // 初始化视图
    private void initViews() {
        actionBar = (HActionBar) findViewById(R.id.sweepui_actionbar);
        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        codeTypeGroup = (RadioGroup) findViewById(R.id.sweepui_choice_code_type_rg);
        qrCodeRadio = (RadioButton) findViewById(R.id.sweepui_qrcoderb);
        barCodeRadio = (RadioButton) findViewById(R.id.sweepui_barcoderb);
        frameUpText = (TextView) findViewById(R.id.sweepui_frame_up_text);
        if (codeType == CODE_TYPE_MEDICATION) { // 扫描条码
            // The radio is checked before bindListeners attaches the listener, so this initial
            // selection does not fire onCheckedChanged and overwrite the title just set.
            barCodeRadio.setChecked(true);
            actionBar.setTitleText(getResources().getString(R.string.equipment_manager_sweep));
            frameUpText.setText(getResources().getString(R.string.set_richscan_box_tip));
        } else if (codeType == CODE_TYPE_HEALTH_CARD) { // 扫描二维码
            actionBar.setTitleText(getResources().getString(R.string.twodimension_sweep_health_card));
            qrCodeRadio.setChecked(true);
        } else if (codeType == CODE_TYPE_BIND_GSN_DEVICE) {
            frameUpText.setText(getResources().getString(R.string.set_richscan_gsm_bg_tip));
            actionBar.setTitleText(getResources().getString(R.string.equipment_manager_sweep));
        } else { // 扫描二维码
            actionBar.setTitleText(getResources().getString(R.string.equipment_manager_sweep));
        }
    }

    private void bindListeners() {
        codeTypeGroup.setOnCheckedChangeListener(this);
        actionBar.setOnActionBarClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so the camera is reopened after each onPause has closed it.
        setupSurface();
    }

    private void setupSurface() {
        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // If the surface still exists, for example after a quick pause and resume, the camera
        // opens now; otherwise surfaceCreated opens it once the holder is ready.
        if (hasSurface) {
            openCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // 初始化为null
        decodeFormats = null;
        characterSet = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (captureHandler != null) {
            // The handler is stopped and nulled so that the next openCamera creates a fresh one
            // instead of reusing a stopped handler.
            captureHandler.quitSynchronously();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        if (inactivityTimer != null) {
            inactivityTimer.shutdown();
        }
        // Checked by onBindDeviceStateChanged so that a bind result arriving after destruction
        // shows no dialog.
        isDestroyed = true;
        super.onDestroy();
    }

    /**
     * Handler scan result
     */
    public void handleDecode(Result result, Bitmap barcode) {
        inactivityTimer.onActivity();
        // This local String shadows the codeType field, so the field is reached below through
        // SweepUI.this.codeType.
        String codeType = result.getBarcodeFormat().toString();
        String strResult = result.getText().toString();
        Logger.log(TAG, TAG + "->handleDecode()->codeType:" + codeType + ", codeType:" + SweepUI.this.codeType + ",  code:" + strResult);
        // Length decides first, whatever the selected mode: a 13-character code such as
        // "6901234567892" goes to the drug lookup, whose answer arrives in
        // onDrugsInstrustionCallBack.
        if (strResult.length() == 13) {
            drugsManager.getDrugByBar(strResult, this);
        } else if (strResult.length() == 9) { // 9位码用于绑定GSM设备
            // Binding needs a logged-in user, so the login screen is started and this scanner
            // closes instead of binding.
            if (HApplication.getInstance().getManager(PesUserManager.class).isNeedLogin()) {
                ActivitySwitcher.triggerLogin(this, -1);
                finish();
            } else {
                showProgressDialog();
                // The result of CommonUtils.checkCodeStrting selects which of the two numeric
                // arguments is passed to the bind call; the outcome comes back in
                // onBindDeviceStateChanged.
                if (CommonUtils.checkCodeStrting(strResult)) {
                    deviceManager.bindGsmDevice("", 8, strResult, this);
                } else {
                    deviceManager.bindGsmDevice("", 7, strResult, this);
                }
            }
        } else if (SweepUI.this.codeType == CODE_TYPE_HEALTH_CARD) {
            startMedicineInputSearch(1);
        } else if (SweepUI.this.codeType == CODE_TYPE_MEDICATION) {
            startMedicineInputSearch(1);
        } else if (SweepUI.this.codeType == CODE_TYPE_BIND_GSN_DEVICE) {
            showBindFailedDialog();
        } else if (SweepUI.this.codeType == CODE_TYPE_URL) {
            requestQrCodeJumpInfo(strResult);
        } else {
            showBindFailedDialog();
        }

    }

    /**
     * 获取应用内跳转信息
     *
     * @param qrCode 扫描内容
     */
    private void requestQrCodeJumpInfo(final String qrCode) {
        // An empty scan shows the failure dialog without contacting the server.
        if (TextUtils.isEmpty(qrCode)) {
            showBindFailedDialog();
        } else {
            showIndeterminateProgressDialog();
            //请求服务器
            new GetAppJumpInfoByQRCodeRequester(qrCode, new OnResultListener<JSONObject>() {
                @Override
                public void onResult(int code, JSONObject jsonObject) {
                    // The spinner is dismissed first so it is gone on every result branch.
                    dismissIndeterminateProgressDialog();
                    if (code == 0) {// 请求成功
                        // optInt yields 0 and optString an empty string for missing keys, so an
                        // incomplete response still reaches HomeDataManager.
                        int jumpType = jsonObject.optInt("jump_type");
                        int appColumn = jsonObject.optInt("app_column");
                        String content = jsonObject.optString("content");
                        //跳转
                        getManager(HomeDataManager.class).startActivity(jumpType, appColumn, content, getActivity(), new OnResultListener<Void>() {
                            @Override
                            public void onResult(int code, Void unused) {
                                if (code != 0) {
                                    showToast(R.string.net_error);
                                }
                                // The scanner closes after the jump whether it succeeded or not; a
                                // non-zero code only adds a network-error toast.
                                finish();
                            }
                        },"");
                    } else if (code == -102) {
                        // In URL mode, pressing OK on this dialog finishes the activity, because
                        // codeType is not the bind mode.
                        showBindFailedDialog();
                    } else {
                        showToast(R.string.net_error);
                        finish();
                    }
                }
            }).execute();
        }
    }


    /**
     * 打开Camera
     *
     * @param surfaceHolder 预览界面
     */
    private void openCamera(SurfaceHolder surfaceHolder) {
        // If openDriver throws, no capture handler is created, so nothing is decoded and a
        // failure toast is shown.
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (Throwable e) {
            showToast(R.string.twodimension_sweepcode_fiale);
            return;
        }
        // An existing handler is kept, so repeated calls while one is running start no second
        // decoder.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The guard opens the camera once per created surface even if the callback is delivered
        // again.
        if (!hasSurface) {
            hasSurface = true;
            openCamera(surfaceHolder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Reset so that the next onResume registers for surfaceCreated instead of opening the
        // camera on a dead surface.
        hasSurface = false;
    }

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public Handler getMyHandler() {
        // May be null before the camera opens, after a failed openDriver, or after onPause.
        return captureHandler;
    }

    public void drawViewfinder() {
        // viewfinderView is assigned only in initViews, which does not run while the camera
        // permission is missing.
        if (viewfinderView == null) {
            return;
        }
        viewfinderView.drawViewfinder();

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Switching the radio changes the mode that handleDecode uses for codes that are neither
        // 13 nor 9 characters long; both options show the same frame tip.
        switch (checkedId) {
            case R.id.sweepui_qrcoderb:
                codeType = CODE_TYPE_HEALTH_CARD;
                actionBar.setTitleText(getResources().getString(
                        R.string.twodimension_sweep_health_card));
                frameUpText.setText(getResources().getString(R.string.set_richscan_box_tip));
                break;
            case R.id.sweepui_barcoderb:
                codeType = CODE_TYPE_MEDICATION;
                actionBar.setTitleText(getResources().getString(
                        R.string.twodimension_sweep_medicine_box));
                frameUpText.setText(getResources().getString(R.string.set_richscan_box_tip));
                break;
        }
    }

    private void onDecodeResult(String result) {
    }

    @Override
    public void onDrugsInstrustionCallBack(int code, DrugInstructionInfo drugInstructionInfo) {
        if (code == 0 && drugInstructionInfo != null) {
            // An id of 0 means the barcode matched no drug, so the user is sent to the manual
            // search, as on a failed request.
            if (drugInstructionInfo.getId() == 0) {
                startMedicineInputSearch(1);
            } else {
                // The instruction record is copied into a DrugInfo because the detail screen
                // receives both objects under separate extras.
                DrugInfo mdInfo = new DrugInfo();
                mdInfo.setId(drugInstructionInfo.getId());
                mdInfo.setAvgPrice(drugInstructionInfo.getMinstoreprice());
                mdInfo.setAliasCN(drugInstructionInfo.getAliasCn());
                mdInfo.setNameCN(drugInstructionInfo.getNameCn());
                mdInfo.setNewOTC(drugInstructionInfo.getNewotc());
                mdInfo.setMedCare(drugInstructionInfo.getMedcare());
                mdInfo.setBaseMed(drugInstructionInfo.isBasemed());
                mdInfo.setRefDrugCompanyName(drugInstructionInfo.getRefdrugCompanyName());
                mdInfo.setGongneng(drugInstructionInfo.getGongneng());
                mdInfo.setRefdrugbrandname(drugInstructionInfo.getRefcorpaddress());
                mdInfo.setScore(drugInstructionInfo.getScore());
                Intent intent = new Intent(SweepUI.this, MedicinalDetailsUI.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("cn.velmeria.health.ui.extra_data_key_medicine_info", mdInfo);
                bundle.putSerializable("cn.velmeria.health.ui.extra_key_druginstruction_info", drugInstructionInfo);
                // 填写会话来源
                intent.putExtra("inquiry_from", new InquiryFrom(getString(R.string.from_code_sweep_med, mdInfo.getNameCN()), "1.28"));
                intent.putExtras(bundle);
                startActivity(intent);
                // Only this success path closes the scanner; the manual-search paths leave it in
                // the back stack.
                finish();
            }
        } else {
            startMedicineInputSearch(1);
        }
    }

    @Override
    public boolean onActionBarClickListener(int id) {
        // The back button closes the scanner, while the right icon opens the manual search with
        // from=0, unlike the value 1 used after a scan.
        if (id == HActionBar.FUNCTION_BACK) {
            finish();
        } else if (id == HActionBar.FUNCTION_RIGHT_ICON) {
            startMedicineInputSearch(0);
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // finish is called before the event goes on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 启动手动记录用药UI
     *
     * @param from 进入类型
     */
    private void startMedicineInputSearch(int from) {
        Intent intent = new Intent(SweepUI.this, MedicineInputSearchUI.class);
        // from is forwarded unchanged as the enter-type extra: 0 from the action bar icon, 1 after
        // a scan.
        intent.putExtra("cn.velmeria.health.ui.extra_key_enter_type", from);
        startActivity(intent);
    }

    @Override
    public void onBindDeviceStateChanged(int state, BindDeviceInfo bindDeviceInfo) {
        // The spinner is dismissed before the destroyed check; dismissProgressDialog does its own
        // destroyed check.
        dismissProgressDialog();
        if (isDestroyed) {
            return;
        }
        // Only state 0 with a non-null device counts as success; every other outcome shows the
        // network-check dialog, which finishes the activity.
        if (state == 0 && bindDeviceInfo != null) {
            showBindSuccessDialog(bindDeviceInfo);
        } else {
            showBindBluetoothFailedDialog();
        }
    }

    //绑定失败提示框
    private void showBindFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SweepUI.this);
        builder.setTitle(R.string.measure_bind_gsm_device_failed_title);
        builder.setMessage(R.string.measure_bind_gsm_device_failed_message);
        builder.setPositiveButton(R.string.measure_i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // In bind mode, OK restarts scanning: the handler is stopped and the driver
                // closed, then setupSurface reopens the camera at once because hasSurface is still
                // true. Other modes just close the screen.
                if (codeType == CODE_TYPE_BIND_GSN_DEVICE) {
                    if (captureHandler != null) {
                        captureHandler.quitSynchronously();
                        captureHandler = null;
                    }
                    CameraManager.get().closeDriver();
                    setupSurface();
                } else {
                    finish();
                }

            }
        });
        builder.show();
    }

    /**
     * 绑定成功提示框
     */
    private void showBindSuccessDialog(BindDeviceInfo bindDeviceInfo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SweepUI.this);
        builder.setTitle(R.string.measure_bind_success);
        builder.setMessage(bindDeviceInfo.getDeviceName() + getString(R.string.measure_bind_gsm_device_success_message));
        builder.setPositiveButton(R.string.measure_i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    //绑定失败，提示检查网络
    private void showBindBluetoothFailedDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(SweepUI.this);
        builder.setTitle(R.string.measure_bind_bluetooth_device_failed_title);
        builder.setMessage(R.string.check_net_tip);
        builder.setPositiveButton(R.string.measure_i_know, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.show();
    }

    private void showProgressDialog() {
        if (progressDialog == null) {
            // Created once and reused; it is not cancelable so the user cannot dismiss it while a
            // bind request is in flight.
            progressDialog = CustomProgressDialog.createDialog(this);
            progressDialog.setCancelable(false);
        }
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Skipping after destruction keeps the dialog from being touched once its window is gone.
        if (isActivityDestroyed()) {
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 100) {
            // An empty result array, as when the request is interrupted, is treated as a denial.
            if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Granting the permission relaunches a copy of the current intent, so onCreate
                // runs again with the permission held and initCamera performs the full setup.
                finish();
                startActivity(new Intent(getIntent()).setClass(this, SweepUI.class));
            } else {
                showToast(R.string.permission_msg_camera_failed);
                finish();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
