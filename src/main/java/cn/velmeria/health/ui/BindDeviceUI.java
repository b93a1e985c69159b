/*
 * Walks a logged-in user through binding the SupportDevice passed in the intent extra, and closes
 * at once if none is given. Device id 4 starts a Bluetooth LE scan through DeviceMeasureManager,
 * both on open and from the button, while id 7 opens SweepUI. When the scan reports data,
 * stateCallback calls bindDevice with the reported MAC, which saves the binding through
 * DeviceManager and then either moves on to DeviceMeasureUI or shows a success dialog. A receiver
 * registered for adapter state changes during a scan reports failure when Bluetooth turns off.
 * stopMeasure is called on back, on destroy and before each new scan; it stops the manager and
 * unregisters that receiver.
 */
package cn.velmeria.health.ui;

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
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.SPButton;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.DeviceDataInfo;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.manager.bluetooth.BluetoothStateChangeCallback;
import cn.velmeria.health.manager.bluetooth.DeviceMeasureManager;
import cn.velmeria.health.util.ActivitySwitcher;

public class BindDeviceUI extends BaseActivity implements View.OnClickListener, HActionBar.OnActionBarClickListerner {
	/**
	 * Intent extra key under which the caller passes the Serializable SupportDevice to bind.
	 */
	public static final String EXTRA_DATA_KEY_DEVICE = "cn.velmeria.health.ui.BindDeviceUI.extra_data_key_device";

	final String className = BindDeviceUI.class.getSimpleName();
	
	private final int fallbackId = 0;

	// UI
	private HActionBar actionBar;
	private TextView smallTitle;
	private TextView hintText;
	private ImageView icon;
	private TextView tipText;
	Button bindButton;
	SPButton spButton;
	/**
	 * The one tracked dialog; while it is showing, bindDevice and showBindFailedDialog return
	 * without acting, so results cannot stack dialogs.
	 */
	private Dialog dialog;

	// Data
	SupportDevice device;
	boolean isActive = false;
	/**
	 * Set in onDestroy; bindDevice and showBindFailedDialog check it so late Bluetooth callbacks
	 * start no binding or dialog.
	 */
	private boolean isDestroyed = false;

	// Bluetooth
	private BluetoothAdapter bluetoothAdapter;
	private DeviceMeasureManager measureManager;
	/**
	 * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
	 * registered, so stopMeasure can run any number of times.
	 */
	private boolean isReceiverRegistered = false;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int what = msg.what;
		switch (what) {
		// Message 19 is registered in registerMessages; receiving it closes this screen.
		case 19:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_device);
		
		device = (SupportDevice) getIntent().getSerializableExtra(EXTRA_DATA_KEY_DEVICE);
		// Nothing below can run without a device, so the activity finishes before views or
		// listeners are set up.
		if (device == null) {
			finish();
			return;
		}
		
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		initViews();
		applyDeviceUi();
		registerMessages();
		bindListeners();
		autoStartIfBracelet();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops any scan and drops the receiver; isDestroyed is set afterwards so later callbacks
		// return early.
		stopMeasure();
		isDestroyed = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back stops the scan before closing, and the event still goes to super afterwards.
			stopMeasure();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews() {
		actionBar = (HActionBar) findViewById(R.id.acitivity_bind_device_actionbar);
		smallTitle = (TextView) findViewById(R.id.acitivity_bind_device_small_title);
		hintText = (TextView) findViewById(R.id.acitivity_bind_device_hint);
		icon = (ImageView) findViewById(R.id.acitivity_bind_device_icon);
		tipText = (TextView) findViewById(R.id.acitivity_bind_device_tip);
		bindButton = (Button) findViewById(R.id.acitivity_bind_device_bind);
		spButton = (SPButton) findViewById(R.id.acitivity_bind_device_spbtn);
	}

	private void bindListeners() {
		bindButton.setOnClickListener(this);
		actionBar.setOnActionBarClickListerner(this);
	}
	
	private void registerMessages() {
		registMessage(19);
	}

	private void applyDeviceUi() {
		// Only ids 4 and 7 get their own texts and icon; any other id keeps the layout defaults.
		switch (device.getDeviceId()) {
		case 4:
			actionBar.setTitleText(getString(R.string.measure_bracelet_sync));
			smallTitle.setText(getString(R.string.measure_bind_bracelet_title));
			hintText.setText(getString(R.string.measure_bind_bracelet_hint));
			tipText.setText(getString(R.string.measure_bind_bracelet_tip));
			bindButton.setText(getString(R.string.measure_bind_bracelet_bind_btn));
			icon.setImageResource(R.drawable.ic_measure_bind_bracelet);
			break;

		case 7:
			actionBar.setTitleText(getString(R.string.measure_blood_glucose_measure));
			smallTitle.setText(getString(R.string.measure_bind_bg_title));
			hintText.setText(getString(R.string.measure_bind_bg_hint));
			tipText.setText(getString(R.string.measure_bind_bg_tip));
			bindButton.setText(getString(R.string.measure_bind_bg_bind_btn));
			icon.setImageResource(R.drawable.ic_measure_bind_bg);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// A guest is sent to login with FLAG_ACTIVITY_CLEAR_TOP and this screen closes instead of
		// measuring.
		if (PesLoginManager.getInstance().isGuest()) {
			ActivitySwitcher.triggerLogin(this, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
		} else {
			startMeasureOrSweep();
		}
	}

	private void startMeasureOrSweep() {
		switch (device.getDeviceId()) {
		case 4:
			if (checkBluetoothSupport()) {
				// Id 4 scans as device model 5 when the phone supports BLE; id 7 opens SweepUI
				// with code type 2 instead of scanning.
				startBleMeasure(5);
			} else {
				Toast.makeText(this, R.string.equipment_measure_nosuppotble, Toast.LENGTH_SHORT).show();
			}
			break;

		case 7:
			Intent intent = new Intent(this, SweepUI.class);
			intent.putExtra("cn.velmeria.health.ui.extra_key_code_type", 2);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	

	/**
	 * BluetoothManager needs API level 18, so the lint check for newer APIs is suppressed here.
	 */
	@SuppressLint("NewApi") 
	private boolean checkBluetoothSupport() {
		// Fails without the BLE system feature; otherwise it replaces the adapter from onCreate
		// with the one from BluetoothManager and fails only if that is null.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			return false;
		}

		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		if (bluetoothAdapter == null) {
			Toast.makeText(BindDeviceUI.this, R.string.equipment_measure_toast_support, Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	private void startBleMeasure(int deviceModel) {
		// Three outcomes: no adapter gives a toast, a disabled adapter asks the user to switch
		// Bluetooth on, and an enabled adapter starts scanning. Accepting the dialog only calls
		// enable(); no scan begins from it.
		if (bluetoothAdapter == null) {
			Toast.makeText(getActivity(), R.string.equipment_measure_toast_support, Toast.LENGTH_LONG).show();
		} else if (!bluetoothAdapter.isEnabled()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.measureclassify_bluetooth_allowance_msg);
			builder.setPositiveButton(R.string.measureclassify_bluetooth_allowance_open, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					bluetoothAdapter.enable();
				}
			});
			builder.setNegativeButton(R.string.measureclassify_bluetooth_allowance_cancle, null);
			dialog = builder.show();
		} else {
			// Stops any earlier scan and unregisters the old receiver before registering again, so
			// one receiver is registered at a time.
			stopMeasure();
			IntentFilter stateFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(stateReceiver, stateFilter);
			isReceiverRegistered = true;
			
			bindButton.setVisibility(View.INVISIBLE);
			spButton.setVisibility(View.VISIBLE);

			measureManager = new DeviceMeasureManager();
			// Only models 3, 0, 4 and 5 start a scan; for other values the buttons still swap and
			// the receiver is still registered.
			if (deviceModel == 3 || deviceModel == 0 || deviceModel == 4
					|| deviceModel == 5) {
				measureManager.startBleDeviceMeasure(this, deviceModel, true, stateCallback);
			}
		}
	}

	final void stopMeasure() {
		if (measureManager != null) {
			measureManager.stop();
		}
		unregisterStateReceiver();
	}

	final void bindDevice(String macAddress) {
		if (isDestroyed) {
			return;
		}

		if (dialog != null && dialog.isShowing()) {
			return;
		}

		// The stored record holds the logged-in user's uid, the device fields from the extra,
		// owner 1, the current time in milliseconds and the MAC from the scan.
		BindDeviceInfo bindDeviceInfo = new BindDeviceInfo();
		bindDeviceInfo.setUserId(PesLoginManager.getInstance().getUid());
		bindDeviceInfo.setDeviceId(device.getDeviceId());
		bindDeviceInfo.setDeviceName(device.getDeviceName());
		bindDeviceInfo.setDeviceDesc(device.getDeviceDesc());
		bindDeviceInfo.setUuidOrSn(device.getUuid());
		bindDeviceInfo.setOwner(1);
		bindDeviceInfo.setBindDt(System.currentTimeMillis());
		bindDeviceInfo.setMac(macAddress);

		DeviceManager.getInstance().bindBluetoothDevice(bindDeviceInfo, null);

		String deviceName = device.getDeviceName();
		String message;
		// For id 4, the bound devices for this uid are read from the database and passed, together
		// with the DeviceMeasureUI intent, to BoundDeviceMeasureCallback. Other ids show a success
		// dialog instead.
		if (device.getDeviceId() == 4) {
			message = deviceName + getString(R.string.measure_bind_gsm_device_success_message);
			
			Intent intent = new Intent(BindDeviceUI.this, DeviceMeasureUI.class);
			intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", device.getDeviceId());
			int uid = PesLoginManager.getInstance().getUid();
			
			DeviceManager.getInstance().getBindDevicesFromDb(uid, device.getDeviceId(), new BoundDeviceMeasureCallback(this, intent));
			
		} else {
			message = deviceName + getString(R.string.measure_bind_bluetooth_device_success_message);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.measure_bind_success);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.measure_i_know, new BluetoothBindSuccessListener(this));
			dialog = builder.show();
		}

		
	}

	final void showBindFailedDialog() {
		if (isDestroyed) {
			return;
		}

		if (dialog != null && dialog.isShowing()) {
			return;
		}

		String title, message;
		if (device.getDeviceId() == 7) {
			title = getString(R.string.measure_bind_gsm_device_failed_title);
			message = getString(R.string.measure_bind_gsm_device_failed_message);
		} else if (device.getDeviceId() == 4) {
			title = getString(R.string.measure_bind_bracelet_device_failed_title);
			message = getString(R.string.measure_bind_bracelet_device_failed_message);
		} else {
			title = getString(R.string.measure_bind_bluetooth_device_failed_title);
			message = getString(R.string.measure_bind_bluetooth_device_failed_message);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.measure_i_know, null);
		dialog = builder.show();
	}

	@Override
	public boolean onActionBarClickListener(int function) {
		switch (function) {
		case HActionBar.FUNCTION_BACK:
			finish();
			break;

		default:
			break;
		}
		return false;
	}

	private void autoStartIfBracelet() {
		// A logged-in user opening the screen for id 4 starts scanning at once; a guest waits for
		// the button, which leads to login.
		if (device.getDeviceId() == 4 && !PesLoginManager.getInstance().isGuest()) {
			startMeasureOrSweep();
		}
	}
	


	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// 蓝牙状态变化
			if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
				// A missing EXTRA_STATE defaults to STATE_OFF, so it is handled like Bluetooth
				// switching off.
				final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
				switch (state) {
				case BluetoothAdapter.STATE_OFF:
					// The UI changes are posted to the UI thread, while the receiver unregisters
					// itself right away, before that runnable runs.
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							measureManager.stop();
							
							if (getActivity() != null) {
								bindButton.setVisibility(View.VISIBLE);
								spButton.setVisibility(View.INVISIBLE);
								showBindFailedDialog();
							}
						}
					});
					unregisterStateReceiver();
					break;

				default:
					break;
				}
			}
		}
	};

	private BluetoothStateChangeCallback stateCallback = new BluetoothStateChangeCallback() {

		@Override
		public void onStateChange(int state, DeviceDataInfo info) {
			switch (state) {
			case BluetoothStateChangeCallback.STATUS_NONE:
				break;

			case BluetoothStateChangeCallback.STATUS_CONNECTING:
				break;

			case BluetoothStateChangeCallback.STATUS_STRAP_DATA:
				// Data without an info object is ignored; otherwise the MAC is bound first and
				// scanning stops afterwards.
				if (info != null) {
					bindDevice(info.getMac());
					stopMeasure();
				}
				break;
				
			case BluetoothStateChangeCallback.STATUS_TYPE_CHECKERROR:
				// A type-check error swaps the progress button back to the bind button and shows a
				// toast.
				bindButton.setVisibility(View.VISIBLE);
				spButton.setVisibility(View.INVISIBLE);
				Toast.makeText(BindDeviceUI.this, R.string.equipment_measure_measuerror, Toast.LENGTH_SHORT).show();
				break;

			case BluetoothStateChangeCallback.STATUS_MEASURE_FAILURE:
				bindButton.setVisibility(View.VISIBLE);
				spButton.setVisibility(View.INVISIBLE);
				AlertDialog.Builder builder = new AlertDialog.Builder(BindDeviceUI.this);
				builder.setTitle(R.string.measure_alert_measure_failed_title);
				builder.setMessage(R.string.measure_alert_connect_timeout_message);
				builder.setPositiveButton(R.string.measure_i_know, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Retrying after a failure starts a new scan as device model 0.
						startBleMeasure(0);
					}
				});
				builder.show();
				break;

			case BluetoothStateChangeCallback.STATUS_MEASURE_MEASURING:
				break;

			case BluetoothStateChangeCallback.STATUS_MEASURE_SUCCESS:
				break;
				
			case BluetoothStateChangeCallback.NOTIFY_BLOOD_PRESSURE_FINISH_TRANSMITTING:
				// When transmission finishes, the manager stops, a completion toast shows and the
				// bind button returns.
				measureManager.stop();
				Toast.makeText(BindDeviceUI.this, R.string.equipment_measure_complete, Toast.LENGTH_SHORT).show();
				bindButton.setVisibility(View.VISIBLE);
				spButton.setVisibility(View.INVISIBLE);
				break;
			}
		}
	};
	
	private void unregisterStateReceiver() {
		if (isReceiverRegistered) {
			unregisterReceiver(stateReceiver);
			isReceiverRegistered = false;
		}
	}

}
