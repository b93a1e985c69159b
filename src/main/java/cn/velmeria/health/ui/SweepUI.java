/*
 * Runs the camera scanner and routes each decoded code by the length of its text. onResume opens
 * the camera driver at once when the preview surface survived a pause, or otherwise from
 * surfaceCreated. A CaptureActivityHandler is built after a successful open and is torn down in
 * onPause before the driver closes. handleDecode sends 13-character codes to a drug lookup,
 * 16-character codes to the VIP upgrade and 9-character codes to device binding, and falls back on
 * the chosen code type otherwise. The manager callbacks then open drug details, VIP success, login
 * or manual entry, or show bind dialogs.
 */
package cn.velmeria.health.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.ViewfinderView;
import cn.velmeria.health.dialog.CustomProgressDialog;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.DrugInfo;
import cn.velmeria.health.entity.DrugInstructionInfo;
import cn.velmeria.health.entity.UserVIPInfo;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.GetDrugsManager;
import cn.velmeria.health.manager.InactivityTimer;
import cn.velmeria.health.manager.NetworkManager;
import cn.velmeria.health.manager.UpdateToVIPManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.camera.CameraManager;
import cn.velmeria.health.manager.camera.CaptureActivityHandler;
import cn.velmeria.health.manager.camera.DecodeScreen;
import cn.velmeria.health.manager.drugs.DrugsManager;
import cn.velmeria.health.preference.HealthPreferences;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.log.Loger;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

/**
 * 二维码扫描界面
 * 
 */
public class SweepUI extends BaseActivity implements SurfaceHolder.Callback, RadioGroup.OnCheckedChangeListener,
		HActionBar.OnActionBarClickListerner, DeviceManager.IOnBindDeviceCallback,
		GetDrugsManager.OnGetDrugsInstructionCallBack, UpdateToVIPManager.OnUpdateToVIPCallback, DecodeScreen {

	private final String TAG = SweepUI.class.getSimpleName();

	private HActionBar actionBar;
	private InactivityTimer inactivityTimer;
	/**
	 * Created by openCamera after the driver opens and set to null in onPause; getMyHandler hands
	 * it out, so it is null while paused or after a failed open.
	 */
	CaptureActivityHandler captureHandler;
	ProgressDialog progressDialog;

	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; initCamera reads it to choose between
	 * opening the camera now and waiting for the callback.
	 */
	private boolean hasSurface;
	/**
	 * Both are reset to null each time initCamera runs and are passed to every new
	 * CaptureActivityHandler.
	 */
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private RadioGroup codeTypeGroup;
	/**
	 * Read from the intent extra, -1 when absent, and changed by the radio group; it sets titles
	 * and picks handleDecode's fallback when the text length matches no known code.
	 */
	int codeType;
	/**
	 * Taken once at creation and sent with each VIP upgrade request.
	 */
	private int userId;
	private ViewfinderView viewfinderView;
	private RadioButton qrCodeRadio;
	private RadioButton barCodeRadio;
	private TextView frameUpText;

	private static final int MSG_DECODE_SUCCEEDED = 300;

	private static final int MSG_RESTART_PREVIEW = 303;

	/**
	 * SweepHealthCardFailUI sets this extra to CODE_TYPE_HEALTH_CARD when it reopens the scanner.
	 */
	public static final String EXTRA_KEY_CODE_TYPE = "cn.velmeria.health.ui.extra_key_code_type";

	/** 药品条形码 */
	public static final int CODE_TYPE_MEDICATION = 0;
	/** 健康卡 */
	public static final int CODE_TYPE_HEALTH_CARD = 1;
	/** 绑定GSM设备 */
	public static final int CODE_TYPE_BIND_GSN_DEVICE = 2;

	private CustomProgressDialog loadingDialog; // 加载圈
	
	/**
	 * Set in onDestroy so a bind result that arrives later shows no dialog.
	 */
	private boolean isDestroyed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sweepui);

		initData();
		initViews();
		// setListeners runs after initViews, so the radios checked there do not trigger
		// onCheckedChanged, and the texts set in initViews stay.
		setListeners();
	}

	private void initData() {
		// Initialised before any CameraManager.get call in openCamera or onPause.
		CameraManager.init(getApplicationContext());

		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);

		codeType = getIntent().getIntExtra(EXTRA_KEY_CODE_TYPE, -1);
		userId = PesLoginManager.getInstance().getUid();
	}

	private void initViews() {
		actionBar = (HActionBar) this.findViewById(R.id.sweepui_actionbar);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		codeTypeGroup = (RadioGroup) this.findViewById(R.id.sweepui_choice_code_type_rg);
		qrCodeRadio = (RadioButton) this.findViewById(R.id.sweepui_qrcoderb);
		barCodeRadio = (RadioButton) this.findViewById(R.id.sweepui_barcoderb);
		frameUpText = (TextView) findViewById(R.id.sweepui_frame_up_text);

		// Medication mode checks the bar code radio and health-card mode the QR radio; bind mode
		// and an absent type check neither.
		if (codeType == CODE_TYPE_MEDICATION) {
			barCodeRadio.setChecked(true);
			actionBar.setTitleText(getResources().getString(R.string.equipment_manager_sweep));
			frameUpText.setText(getResources().getString(R.string.set_richscan_box_tip));
			actionBar.setBackgroundColor(getResources().getColor(R.color.bg_bottom_tab_green));
		} else if (codeType == CODE_TYPE_HEALTH_CARD) {
			actionBar.setTitleText(getResources().getString(R.string.twodimension_sweep_health_card));
			qrCodeRadio.setChecked(true);
		} else if (codeType == CODE_TYPE_BIND_GSN_DEVICE) {
			frameUpText.setText(getResources().getString(R.string.set_richscan_gsm_bg_tip));
			actionBar.setTitleText(getResources().getString(R.string.equipment_manager_sweep));
		} else {
			actionBar.setTitleText(getResources().getString(R.string.equipment_manager_sweep));
		}
	}

	private void setListeners() {
		codeTypeGroup.setOnCheckedChangeListener(this);
		actionBar.setOnActionBarClickListerner(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate.
		initCamera();
	}

	final void initCamera() {
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			openCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		decodeFormats = null;
		characterSet = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The capture handler is stopped before the driver closes, and cleared so openCamera
		// builds a fresh one on the next resume.
		if (captureHandler != null) {
			captureHandler.quitSynchronously();
			captureHandler = null;
		}
		CameraManager.get().closeDriver();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		isDestroyed = true;
		super.onDestroy();
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			return false;
		}
	});

	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();

		// medicineBarcode holds the name of the barcode format, not the code text; the log prints
		// it under the codeType label.
		String medicineBarcode = rawResult.getBarcodeFormat().toString();
		String resultString = rawResult.getText().toString();

		Loger.log(TAG, TAG + "->handleDecode()->codeType:" + medicineBarcode + ", codeType:" + codeType + ",  code:" + resultString);

		// The branch is chosen by text length before codeType is read; e.g. a 13-character code
		// scanned in health-card mode still goes to the drug lookup, and only lengths other than
		// 13, 16 and 9 reach the codeType fallback.
		if (resultString.length() == 13) {
			DrugsManager.getInstance().getDrugByBar(resultString, this);
		} else if (resultString.length() == 16) {
			// Only the VIP branch checks the network before sending.
			if (!NetworkManager.hasNet()) {
				showToast(getResources().getString(R.string.net_nonet_tip));
				return;
			}
			UpdateToVIPManager.getInstance().updateToVIPInfo(resultString, userId, this);
		} else if (resultString.length() == 9) {
			// A guest is sent to login and the scanner closes; a logged-in user gets a spinner
			// that onBindDeviceStateChanged dismisses.
			if (PesLoginManager.getInstance().isGuest()) {
				// login
				ActivitySwitcher.triggerLogin(this, -1);
				finish();
			} else {
				// bind device
				showLoadingDialog();
				// The result of checkCodeStrting picks 8 or 7 as the second argument, with an
				// empty first argument.
				if (CommonUtils.checkCodeStrting(resultString)) {
					DeviceManager.getInstance().bindGsmDevice("", 8, resultString, this);
				} else {
					DeviceManager.getInstance().bindGsmDevice("", 7, resultString, this);
				}
			}
		} else if (codeType == CODE_TYPE_HEALTH_CARD) {
			// Health-card and medication modes both fall back to manual entry with enter type 1;
			// bind mode shows a failure dialog, and an absent code type does nothing.
			openMedicineInput(1);
		} else if (codeType == CODE_TYPE_MEDICATION) {
			openMedicineInput(1);
		} else if (codeType == CODE_TYPE_BIND_GSN_DEVICE) {
			showBindGsmFailedDialog();
		}
	}

	/**
	 * Lowercases the trimmed URL with the default locale and returns the part before the first
	 * '?', or null when there is none; split drops trailing empty strings, so 'page?' also gives
	 * null, while 'A/B?x=1' gives 'a/b'.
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

	/**
	 * Splits the query on '&' and each pair on '=', keeping the first value; e.g.
	 * 'p?A=1&b&c=&&d=2=3' gives a=1, b and c empty, d=2, and the empty segment is skipped. Keys
	 * and values come back lowercased, and an absent query gives an empty map.
	 */
	public Map<String, String> URLRequest(String URL) {
		Map<String, String> mapRequest = new HashMap<String, String>();

		String[] arrSplit = null;

		String strUrlParam = parseQuery(URL);
		if (strUrlParam == null) {
			return mapRequest;
		}
		arrSplit = strUrlParam.split("[&]");
		for (String strSplit : arrSplit) {
			String[] arrSplitEqual = null;
			arrSplitEqual = strSplit.split("[=]");

			if (arrSplitEqual.length > 1) {
				mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
			} else {
				if (!arrSplitEqual[0].equals("")) {
					mapRequest.put(arrSplitEqual[0], "");
				}
			}
		}

		return mapRequest;
	}

	// 从url中解析出"?"之后的参数部分
	private static String parseQuery(String strURL) {
		String strAllParam = null;
		String[] arrSplit = null;

		strURL = strURL.trim().toLowerCase(Locale.getDefault());

		// Only the text between the first and second '?' is returned, lowercased; e.g. 'a?b?c'
		// gives 'b', and a URL without '?' gives null.
		arrSplit = strURL.split("[?]");
		if (strURL.length() > 1) {
			if (arrSplit.length > 1) {
				if (arrSplit[1] != null) {
					strAllParam = arrSplit[1];
				}
			}
		}
		return strAllParam;
	}

	/**
	 * If the driver fails to open for any reason, no capture handler is made and nothing is
	 * decoded, and a short message is shown. An existing handler is kept, so a new one is built only
	 * after onPause has cleared it.
	 */
	private void openCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (Throwable e) {
			showToast(getResources().getString(R.string.twodimension_sweepcode_fiale));
			return;
		}
		if (captureHandler == null) {
			captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int i, int j, int k) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder surfaceholder) {
		// Only the first surfaceCreated after a destroy opens the camera.
		if (!hasSurface) {
			hasSurface = true;
			openCamera(surfaceholder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {
		// Cleared so the next onResume waits for surfaceCreated instead of opening at once.
		hasSurface = false;
	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public Handler getMyHandler() {
		return captureHandler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	final void onCharacterSetChanged(String s) {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// The radios switch only between health-card and medication modes; bind mode is entered
		// only through the intent extra.
		switch (checkedId) {
		case R.id.sweepui_qrcoderb:
			codeType = CODE_TYPE_HEALTH_CARD;
			actionBar.setTitleText(getResources().getString(R.string.twodimension_sweep_health_card));
			frameUpText.setText(getResources().getString(R.string.set_richscan_box_tip));
			break;
		case R.id.sweepui_barcoderb:
			codeType = CODE_TYPE_MEDICATION;
			actionBar.setTitleText(getResources().getString(R.string.twodimension_sweep_medicine_box));
			frameUpText.setText(getResources().getString(R.string.set_richscan_box_tip));
			break;
		}
	}

	@Override
	public void onDrugsInstrustionCallBack(int errorCode, DrugInstructionInfo drugInstructionInfo) {
		if (errorCode == 0 && drugInstructionInfo != null) {
			// A returned id of 0 counts as no match and leads to manual entry, as do an error and
			// a null result.
			if (drugInstructionInfo.getId() == 0) {
				openMedicineInput(1);
			} else {
				DrugInfo info = new DrugInfo();
				info.setId(drugInstructionInfo.getId());
				info.setAvgPrice(drugInstructionInfo.getAvgprice());
				info.setAliasCN(drugInstructionInfo.getAliasCn());
				info.setNameCN(drugInstructionInfo.getNameCn());
				info.setNewOTC(drugInstructionInfo.getNewotc());
				info.setMedCare(drugInstructionInfo.getMedcare());
				info.setBaseMed(drugInstructionInfo.isBasemed());
				info.setRefDrugCompanyName(drugInstructionInfo.getRefdrugCompanyName());
				info.setGongneng(drugInstructionInfo.getGongneng());
				info.setRefdrugbrandname(drugInstructionInfo.getRefcorpaddress());
				info.setScore(drugInstructionInfo.getScore());

				Intent intent = new Intent(this, MedicinalDetailsUI.class);
				Bundle bundle = new Bundle();
				// Both the built DrugInfo and the full instruction record go to
				// MedicinalDetailsUI, and the scanner closes.
				bundle.putSerializable("cn.velmeria.health.ui.extra_data_key_medicine_info", info);
				bundle.putSerializable("cn.velmeria.health.ui.extra_key_druginstruction_info", drugInstructionInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}
		} else {
			openMedicineInput(1);
		}
	}

	@Override
	public boolean onActionBarClickListener(int id) {
		if (id == HActionBar.FUNCTION_BACK) {
			finish();
		} else if (id == HActionBar.FUNCTION_RIGHT_ICON) {
			// The right icon opens manual entry with enter type 0, while the decode fallbacks use
			// 1.
			openMedicineInput(0);
		}
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void openMedicineInput(int InputType) {
		Intent intent = new Intent(this, MedicineInputSearchUI.class);
		intent.putExtra("cn.velmeria.health.ui.extra_key_enter_type", InputType);
		startActivity(intent);
	}

	@Override
	public void OnUpdateToVIPChange(int errorCode, int HealthVIPID, int threeQuestionNumber, long healthVipEndDate, UserVIPInfo userInfo) {
		if (errorCode == 0 && userInfo != null) {
			Intent intent = new Intent(getActivity(), VIPSuccessActivity.class);

			// The end date is divided into days as in SweepHealthCardFailUI, and the
			// advanced-question count is read from userInfo.
			intent.putExtra("health_vip_end_date", healthVipEndDate / 86400L);
			int vipGetAdvQuestionNumber = userInfo.getGetAdvQuestionNumber();
			intent.putExtra("health_vip_get_adv_question_number", vipGetAdvQuestionNumber);
			intent.putExtra("health_vip_get_three_question_number", threeQuestionNumber);
			startActivity(intent);
			// reload user vip information
			Intent reloadVipInfoIntent = new Intent("com.health.action.reload.vip.info");
			// Two new-tip flags are stored per uid before the reload broadcast, e.g.
			// me_ui_show_new_tip_42 for uid 42.
			HealthPreferences.setBooleanValue("me_ui_show_new_tip_" + PesLoginManager.getInstance().getUid(), true);
			HealthPreferences.setBooleanValue("account_info_show_new_tip_" + PesLoginManager.getInstance().getUid(), true);
			sendBroadcast(reloadVipInfoIntent);
			finish();
		} else {
			// Any failure, including a null userInfo with code 0, opens the manual entry screen,
			// whose action bar can reopen this scanner.
			startActivity(new Intent(this, SweepHealthCardFailUI.class));
			finish();
		}
	}

	@Override
	public void onBindDeviceStateChanged(int errorCode, BindDeviceInfo data) {
		// The spinner is dismissed before the destroyed check; dismissLoadingDialog itself skips a
		// destroyed activity or a dialog that is absent or hidden.
		dismissLoadingDialog();
		if (isDestroyed) {
			return;
		}
		if (errorCode == 0 && data != null) {
			showBindSuccessDialog(data);
		} else {
			showBindFailedDialog();
		}
	}
	
	private void showBindGsmFailedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.measure_bind_gsm_device_failed_title);
		builder.setMessage(R.string.measure_bind_gsm_device_failed_message);
		builder.setPositiveButton(R.string.measure_i_know, new BindGsmFailedDialogClickListener(this));
		builder.show();
	}

	/**
	 * The device name is put before the success text.
	 */
	private void showBindSuccessDialog(BindDeviceInfo data) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.measure_bind_success);
		builder.setMessage(data.getDeviceName() + getString(R.string.measure_bind_gsm_device_success_message));
		builder.setPositiveButton(R.string.measure_i_know, new BindSuccessDialogClickListener(this));
		builder.show();
	}

	private void showBindFailedDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.measure_bind_bluetooth_device_failed_title);
		builder.setMessage(R.string.check_net_tip);
		builder.setPositiveButton(R.string.measure_i_know, new BindFailedDialogClickListener(this));
		builder.show();
	}
	
	private void showLoadingDialog() {
		// Created once and reused; the user cannot cancel it, so it stays until the bind callback
		// dismisses it.
		if (loadingDialog == null) {
			loadingDialog = CustomProgressDialog.createDialog(this);
			loadingDialog.setMessage("");
			loadingDialog.setCancelable(false);
		}
		loadingDialog.show();
	}

	private void dismissLoadingDialog() {
		if (!isActivityDestroyed() && loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.cancel();
		}
	}
	
}
