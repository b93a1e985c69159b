/*
 * Binds a supported measuring device to the current user, using the SupportDevice passed as an
 * intent extra. Device id 4 takes a Bluetooth LE path: it checks LE support, registers a receiver
 * for adapter state changes, and starts a DeviceMeasureManager session whose callbacks are posted
 * to the UI thread. Device id 7 opens the SweepUI scan screen instead. When an LE connection
 * reports a MAC, onDeviceBound stores a BindDeviceInfo through DeviceManager, reads the bound
 * record back and opens DeviceMeasureUI. The dialog, destroyed and bluetoothTurnedOff fields are
 * shared between these callbacks to stop late or duplicate dialogs. Every exit path runs
 * stopMeasure so the receiver is unregistered.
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
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.MeasureResultBase;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.bluetooth.BluetoothStateChangeCallback;
import cn.velmeria.health.manager.bluetooth.DeviceMeasureManager;
import cn.velmeria.health.ui.common.sweep.SweepUI;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.handler.HHandlerProxy;
import cn.velmeria.health.util.handler.MessageSender;
import cn.velmeria.health.util.log.Logger;
import cn.velmeria.health.customView.HActionBar;
import cn.velmeria.health.customView.SPButton;

import java.util.ArrayList;

public class BindDeviceUI extends BaseActivity implements View.OnClickListener, HActionBar.OnActionBarClickListener {
	
	/**
	 * Key for the serializable SupportDevice extra; without it onCreate finishes immediately.
	 */
	public static final String EXTRA_DATA_KEY_DEVICE = "cn.velmeria.health.ui.BindDeviceUI.extra_data_key_device";

	private final String TAG = BindDeviceUI.class.getSimpleName();

	private HActionBar actionBar;
	private TextView smallTitle;
	private TextView hintView;
	private ImageView iconView;
	private TextView tipView;
	private Button bindButton;
	private SPButton measuringButton;

	/**
	 * Used as the request code when asking the system to enable Bluetooth.
	 */
	private final int defaultState = 0;
	/**
	 * Set when the adapter starts turning off, so the disconnect callback that follows does not
	 * show a second, bind-failed dialog on top of the turn-off dialog.
	 */
	private boolean bluetoothTurnedOff = false;
	/**
	 * Lets callbacks that arrive after onDestroy skip building dialogs on a dead activity.
	 */
	private boolean destroyed = false;

	private SupportDevice supportDevice;


	@HApplication.Manager
	private PesUserManager userManager;
	@HApplication.Manager
	private DeviceManager deviceManager;

	private BluetoothAdapter bluetoothAdapter;
	private DeviceMeasureManager measureManager;
	/**
	 * Holds whichever dialog this screen last showed; onDeviceBound and showBindFailed do nothing
	 * while it is still showing, so only one result dialog appears at a time.
	 */
	private Dialog dialog;
	/**
	 * Tracks registration so that repeated stopMeasure calls unregister the receiver only once;
	 * Context.unregisterReceiver throws for a receiver that is not registered.
	 */
	private boolean receiverRegistered = false;

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Message 19 is registered in registerMessages; receiving it closes this screen.
		if(msg.what == 19){
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_device);
		supportDevice = (SupportDevice) getIntent().getSerializableExtra(EXTRA_DATA_KEY_DEVICE);
		// Every later method dereferences supportDevice, so the activity cannot run without it.
		if(supportDevice == null){
			finish();
			return;
		}
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		initViews();
		refreshViewsForDevice();
		registerMessages();
		setListeners();
		// Must run after views and listeners exist, because startBinding may change button
		// visibility straight away.
		autoStartBindingForBracelet();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Safe even when onCreate finished early: measureManager is null and receiverRegistered is
		// false at that point.
		stopMeasure();
		destroyed = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops any running session before finishing; the key is then still passed to the
		// superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			stopMeasure();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initViews() {
		actionBar = (HActionBar) findViewById(R.id.acitivity_bind_device_actionbar);
		smallTitle = (TextView) findViewById(R.id.acitivity_bind_device_small_title);
		hintView = (TextView) findViewById(R.id.acitivity_bind_device_hint);
		iconView = (ImageView) findViewById(R.id.acitivity_bind_device_icon);
		tipView = (TextView) findViewById(R.id.acitivity_bind_device_tip);
		bindButton = (Button) findViewById(R.id.acitivity_bind_device_bind);
		measuringButton = (SPButton) findViewById(R.id.acitivity_bind_device_spbtn);
	}

	private void setListeners() {
		bindButton.setOnClickListener(this);
		actionBar.setOnActionBarClickListener(this);
	}

	private void registerMessages() {
		registMessage(19);
	}

	/**
	 * Id 4 gets the bracelet texts and icon, and id 7 the blood glucose ones; any other id keeps
	 * the layout's defaults.
	 */
	private void refreshViewsForDevice() {
		switch(supportDevice.getDeviceId()){
		case 4: {
			actionBar.setTitleText(getString(R.string.measure_bracelet_sync));
			smallTitle.setText(getString(R.string.measure_bind_bracelet_title));
			hintView.setText(getString(R.string.measure_bind_bracelet_hint));
			tipView.setText(getString(R.string.measure_bind_bracelet_tip));
			bindButton.setText(getString(R.string.measure_bind_bracelet_bind_btn));
			iconView.setImageResource(R.drawable.ic_measure_bind_bracelet);
			break;
		}
		case 7: {
			actionBar.setTitleText(getString(R.string.measure_blood_glucose_measure));
			smallTitle.setText(getString(R.string.measure_bind_bg_title));
			hintView.setText(getString(R.string.measure_bind_bg_hint));
			tipView.setText(getString(R.string.measure_bind_bg_tip));
			bindButton.setText(getString(R.string.measure_bind_bg_bind_btn));
			iconView.setImageResource(R.drawable.ic_measure_bind_bg);
			break;
		}
		}
	}

	@Override
	public void onClick(View v) {
		// A user who is not logged in is sent to login and this screen closes, so binding never
		// starts without a uid.
		if(userManager.isNeedLogin()){
			ActivitySwitcher.triggerLogin(this, Intent.FLAG_ACTIVITY_CLEAR_TOP);
			finish();
			return;
		}
		startBinding();
	}
	
	/**
	 * Id 4 needs LE support before measure type 5 is started; id 7 instead opens the scan screen
	 * with code type 2. Other ids do nothing.
	 */
	private void startBinding(){
		switch(supportDevice.getDeviceId()){
		case 4: {
			if(isBluetoothLeSupported()){
				startMeasure(5);
			} else {
				Toast.makeText(this, R.string.equipment_measure_nosuppotble, Toast.LENGTH_SHORT).show();
			}
			break;
		}
		case 7: {
			Intent intent = new Intent(BindDeviceUI.this, SweepUI.class);
			intent.putExtra("cn.velmeria.health.ui.extra_key_code_type", 2);
			startActivity(intent);
			break;
		}
		}
	}

	@SuppressLint("NewApi")
	private boolean isBluetoothLeSupported() {
		if(!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
			return false;
		}
		BluetoothManager manager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
		// Replaces the adapter taken in onCreate with the one from BluetoothManager, which
		// startMeasure then uses.
		bluetoothAdapter = manager.getAdapter();
		
		if (bluetoothAdapter == null) {
			Toast.makeText(this, R.string.equipment_measure_toast_support, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * With Bluetooth on, the receiver is registered first, the bind button is swapped for the
	 * measuring button, and a fresh manager is created for each attempt. With Bluetooth off, only
	 * the enable prompt is shown, and nothing is registered or started.
	 */
	private void startMeasure(int measureTypeParam){
		if(bluetoothAdapter == null){
			Toast.makeText(getActivity(), R.string.equipment_measure_toast_support, Toast.LENGTH_LONG).show();
			return;
		}
		
		if(bluetoothAdapter.isEnabled()){
			IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
			registerReceiver(stateReceiver, intentFilter);
			receiverRegistered = true;
			bluetoothTurnedOff = false;
			bindButton.setVisibility(View.INVISIBLE);
			measuringButton.setVisibility(View.VISIBLE);

			measureManager = new DeviceMeasureManager();
			// Only types 3, 0, 4 and 5 start a session; any other type leaves the measuring button
			// visible and no callbacks will follow.
			if(measureTypeParam == 3 || measureTypeParam == 0 || measureTypeParam == 4 || measureTypeParam == 5){
				measureManager.startBleDeviceMeasure(this, measureTypeParam, true, measureCallback);
			} 
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.measureclassify_bluetooth_allowance_msg);
			builder.setPositiveButton(R.string.measureclassify_bluetooth_allowance_open, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent enableBdIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBdIntent, defaultState);
				}
			});
			builder.setNegativeButton(R.string.measureclassify_bluetooth_allowance_cancle, null);
			// Stored in dialog, so a bind result that arrives while this prompt is open is dropped
			// by the isShowing guards.
			dialog = builder.show();
		}
	}
	
	/**
	 * Stops the manager if one exists, then unregisters the receiver; callable any number of
	 * times.
	 */
	private void stopMeasure() {
		if( measureManager != null ){
			measureManager.stop();
		}
		unregisterStateReceiver();
	}

	private void onDeviceBound(String mac) {
		if (destroyed) {
			return;
		}

		// Skips binding entirely while another dialog is up, so the device is not recorded in that
		// case.
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		// 绑定新设备
		BindDeviceInfo info = new BindDeviceInfo();
		info.setUserId(userManager.getUid());
		info.setDeviceId(supportDevice.getDeviceId());
		info.setDeviceName(supportDevice.getDeviceName());
		info.setDeviceDesc(supportDevice.getDeviceDesc());
		info.setUuidOrSn(supportDevice.getUuid());
		// Each binding is stored with owner 1, the current uid, the time of binding and the
		// connected MAC.
		info.setOwner(1);
		info.setBindDt(System.currentTimeMillis());
		info.setMac(mac);

		deviceManager.bindBluetoothDevice(info, null);
		final String deviceName = supportDevice.getDeviceName();
		// The bracelet goes straight to DeviceMeasureUI without a dialog. The stored record is
		// fetched from the database first so the next screen receives it along with the device id.
		if (supportDevice.getDeviceId() == 4) {
			//手环设备设备绑定成功后不弹框，自动进入到设备测量界面
			String bindSuccessInfo = deviceName + getString(R.string.measure_bind_gsm_device_success_message);
			final Intent intent = new Intent(BindDeviceUI.this, DeviceMeasureUI.class);
			intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", supportDevice.getDeviceId());
			int currentUserId = userManager.getUid();
			deviceManager.getBindDevicesFromDb(currentUserId, supportDevice.getDeviceId(), new DeviceManager.IOnGetBindDeviceCallback() {
				@Override
				public void onGetBindDeviceStateChanged(BindDeviceInfo deviceInfo) {
					intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device", deviceInfo);
					startActivity(intent);
					finish();
				}
			});
		}else {
			String bindSuccessInfo = deviceName + getString(R.string.measure_bind_bluetooth_device_success_message);
			AlertDialog.Builder builder = new AlertDialog.Builder(BindDeviceUI.this);
			builder.setTitle(R.string.measure_bind_success);
			builder.setMessage(bindSuccessInfo);
			builder.setPositiveButton(R.string.measure_i_know, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Message 17 is sent only when the user acknowledges the success dialog,
					// before the measuring screen is opened.
					MessageSender.sendEmptyMessage(17);
					// 跳转到设备测量界面
					final Intent intent = new Intent(BindDeviceUI.this, DeviceMeasureUI.class);
					intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", supportDevice.getDeviceId());
					int currentUserId = userManager.getUid();
					deviceManager.getBindDevicesFromDb(currentUserId, supportDevice.getDeviceId(), new DeviceManager.IOnGetBindDeviceCallback() {
						@Override
						public void onGetBindDeviceStateChanged(
								BindDeviceInfo deviceInfo) {
							intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device", deviceInfo);
							startActivity(intent);
							finish();
						}
					});
				}
			});
			dialog = builder.show();
		}

	}

	/**
	 * Picks the title and message pair by device id: 7, then 4, then a generic Bluetooth pair for
	 * everything else. It applies the same destroyed and dialog guards as onDeviceBound.
	 */
	private void showBindFailed() {
		if (destroyed) {
			return;
		}

		if (dialog != null && dialog.isShowing()) {
			return;
		}

		String title;
		String message;

		if (supportDevice.getDeviceId() == 7) {
			title = getString(R.string.measure_bind_gsm_device_failed_title);
			message = getString(R.string.measure_bind_gsm_device_failed_message);
		} else {
			if (supportDevice.getDeviceId() == 4) {
				title = getString(R.string.measure_bind_bracelet_device_failed_title);
				message = getString(R.string.measure_bind_bracelet_device_failed_message);
			} else {
				title = getString(R.string.measure_bind_bluetooth_device_failed_title);
				message = getString(R.string.measure_bind_bluetooth_device_failed_message);
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(BindDeviceUI.this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.measure_i_know, null);
		dialog = builder.show();
	}

	private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Defaults to -1 when the extra is absent, which falls through the switch; only
			// STATE_TURNING_OFF is acted on.
			int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
			switch (state) {
			case BluetoothAdapter.STATE_TURNING_OFF:
				bluetoothTurnedOff = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(BindDeviceUI.this);
				builder.setTitle(R.string.measureclassify_bluetooth_trun_off_error_title);
				builder.setMessage(R.string.measureclassify_bluetooth_trun_off_error_message);
				builder.setPositiveButton(R.string.measure_i_know, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The button reset and stopMeasure wait until the user dismisses the
						// turn-off dialog.
						HHandlerProxy.runOnUIThread(new Runnable() {
							
							@Override
							public void run() {
								bindButton.setVisibility(View.VISIBLE);
								measuringButton.setVisibility(View.GONE);
								stopMeasure();
							}
						});
					}
				});
				builder.show();
				break;
			}
		}
	};

	/**
	 * Callbacks that touch views or dialogs are posted with HHandlerProxy.runOnUIThread.
	 * onMeasureFinish and onBPBleDataError only call stopMeasure in place, which is why
	 * unregisterStateReceiver is synchronized.
	 */
	private BluetoothStateChangeCallback measureCallback = new BluetoothStateChangeCallback() {
		
		@Override
		public void onTimeOut() {
			Logger.log(TAG, TAG + "->onTimeOut()");
			HHandlerProxy.runOnUIThread(new Runnable() {

				@Override
				public void run() {
					stopMeasure();
					showBindFailed();
					bindButton.setVisibility(View.VISIBLE);
					measuringButton.setVisibility(View.GONE);
				}
			});
		}
		
		@Override
		public void onDeviceDiscovered() {
			Logger.log(TAG, TAG + "->onDeviceDiscovered()");
			HHandlerProxy.runOnUIThread(new Runnable() {
				
				@Override
				public void run() {
				}
			});
		}
		
		@Override
		public void onDeviceDisconnected() {
			Logger.log(TAG, TAG + "->onDeviceDisconnected()");
			HHandlerProxy.runOnUIThread(new Runnable() {

				@Override
				public void run() {
					// The turn-off dialog already handles this case, and its button restores the
					// views.
					if(bluetoothTurnedOff){
						return;
					}
					stopMeasure();
					showBindFailed();
					bindButton.setVisibility(View.VISIBLE);
					measuringButton.setVisibility(View.GONE);
				}
			});
		}
		
		@Override
		public void onDeviceConnected(final String mac) {
			Logger.log(TAG, TAG + "->onDeviceConnected()");
			HHandlerProxy.runOnUIThread(new Runnable() {

				@Override
				public void run() {
					// The session is stopped as soon as a MAC is known; binding needs nothing more
					// from the device.
					stopMeasure();
					onDeviceBound(mac);
				}
			});
		}

		@Override
		public void onMeasureError() {
			Logger.log(TAG, TAG + "->onMeasureError()");
			HHandlerProxy.runOnUIThread(new Runnable() {

				@Override
				public void run() {
					stopMeasure();
					showBindFailed();
					bindButton.setVisibility(View.VISIBLE);
					measuringButton.setVisibility(View.GONE);
				}
			});
		}
		
		@Override
		public void onMeasureFinish(int diviceType, boolean deviceResult, ArrayList<MeasureResultBase> measureResultBase) {
			Logger.log(TAG, TAG + "->onMeasureFinish()->diviceType:" + diviceType + " measureResultBase:" + measureResultBase);
			stopMeasure();
		}
		
		@Override
		public void onOldScaleFound() {
		}
		
		@Override
		public void onBPBleDataError() {
			Logger.log(TAG, TAG + "->onBPBleDataError()");
			stopMeasure();
		}
	};

	@Override
	public boolean onActionBarClickListener(int menuId) {
		if(menuId == HActionBar.FUNCTION_BACK){
			finish();
		}
		// Returning false after handling back, exactly as for any other menu id.
		return false;
	}

	/**
	 * A logged-in user with the bracelet starts binding without tapping; everyone else goes
	 * through onClick, which checks login first.
	 */
	private void autoStartBindingForBracelet() {
		if (supportDevice.getDeviceId() == 4 && !userManager.isNeedLogin()) {
			startBinding();
		}
	}

	private synchronized void unregisterStateReceiver() {
		if( receiverRegistered ){
			unregisterReceiver(stateReceiver);
			receiverRegistered = false;
		}
	}
}
