/*
 * Shows that a bound measuring device is held by another user, and lets the user either leave or
 * go to the scan screen. onCreate reads the device info, serial and holder uid from the launching
 * intent, then fills the message and device name. If the holder uid is known, it loads that user's
 * name and avatar straight away; otherwise it asks the device manager for the binder of the serial
 * and loads the same data when a nonzero uid comes back. The support-device list is also read from
 * the local database, and the entry with device id 7 is kept in a field.
 */
package cn.velmeria.health.ui.home.devicemeasure;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.BusinessCard;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.manager.account.UserInfoDisplayer;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.LocalNotificationManager;
import cn.velmeria.health.ui.common.sweep.SweepUI;
import cn.velmeria.health.util.log.Logger;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.util.ArrayList;

/**
 * 其他用户占用设备界面
 */
public class DeviceTakenUI extends BaseActivity implements View.OnClickListener, DeviceManager.IOnBindDeviceCallback, DeviceManager.IOnGetGsmBinderCallback {

	/**
	 * Keys the launcher must use: the device info is read as a Serializable BindDeviceInfo, the
	 * serial as a String and the holder uid as an int.
	 */
	public static final String EXTRA_DATA_KEY_DEVICE_INFO = "cn.velmeria.health.ui.DeviceTakenUI.extra_data_key_device_info";// 绑定设备实体
	public static final String EXTRA_DATA_KEY_DEVICE_SN = "cn.velmeria.health.ui.DeviceTakenUI.extra_data_key_device_sn";// 设备SN
	public static final String EXTRA_DATA_KEY_TAKEN_USERID = "cn.velmeria.health.ui.DeviceTakenUI.extra_data_key_taken_userid";// 设备占用用户id

	private final String TAG = DeviceTakenUI.class.getSimpleName();
	private TextView messageView;// 提示文字
	private AsyncImageView avatarView;// 用户头像
	private TextView userNameView;// 占用用户名
	private Button yesButton;// 申请占用按钮
	private Button noButton;// 普通测量按钮
	private TextView connectFailedView;// 连接失败提示
	private BindDeviceInfo deviceInfo;// 设备信息实体
	private TextView deviceNameView;// 设备名称
	private String deviceSn;// 设备sn
	/**
	 * The value 0 means the holder is unknown. initViews then looks the holder up by serial, and
	 * onGetGsmBinderStateChanged replaces the value once a nonzero uid arrives.
	 */
	private int takenUserId;// 设备占用者uid
	private SupportDevice supportDevice;// 对应的测量设备

	/**
	 * Fields with this annotation are never assigned in this class, yet initViews uses them during
	 * onCreate, so they must already be set by then.
	 */
	@HApplication.Manager
	private DeviceManager deviceManager;
	@HApplication.Manager
    private UserPropertyManger userPropertyManager;
	@HApplication.Manager
	private UserInfoDisplayer userInfoDisplayer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_token);
		// initData must run before initViews, because initViews reads deviceInfo, takenUserId and
		// deviceSn.
		initData();
		initViews();
		loadSupportDevices();// 加载测量支持的设备、作用存储对应的设备信息，用于测量
		bindListeners();

	}

	private void initData() {
		// Clears the device-taken notice as soon as this screen opens.
		LocalNotificationManager.cancelDeviceTakenNotice();
		// getExtras() returns null for an intent without extras, and bundle is used right away, so
		// every caller must supply the extras.
		Bundle bundle = getIntent().getExtras();
		deviceInfo = (BindDeviceInfo) bundle.getSerializable(EXTRA_DATA_KEY_DEVICE_INFO);// 设备数据
		deviceSn = bundle.getString(EXTRA_DATA_KEY_DEVICE_SN);// sn
		// A missing uid defaults to 0, the unknown-holder value that makes initViews query the
		// binder by serial.
		takenUserId = bundle.getInt(EXTRA_DATA_KEY_TAKEN_USERID, 0);// 占用人uid
		Logger.log(TAG, TAG + "->initData()->deviceInfo:" + deviceInfo + ", tankenUserId:" + takenUserId);
		// A missing serial becomes an empty string, so the binder lookup never receives null.
		deviceSn = deviceSn == null ? "" : deviceSn ;
	}

	private void initViews() {
		messageView = (TextView) findViewById(R.id.activity_device_token_message_tv);
		avatarView = (AsyncImageView) findViewById(R.id.activity_device_token_user_avatar);
		userNameView = (TextView) findViewById(R.id.activity_device_token_user_name_tv);
		yesButton = (Button) findViewById(R.id.activity_device_token_yes_btn);
		noButton = (Button) findViewById(R.id.activity_device_token_no_btn);
		connectFailedView = (TextView) findViewById(R.id.activity_device_token_connect_failed_tv);
		deviceNameView = (TextView) findViewById(R.id.activity_device_token_devicename_tv);

		// The full device name fills the message template, but only the first space-separated word
		// goes in the name label; for example, "Meter A2" shows "Meter".
		if (deviceInfo != null) {
			messageView.setText(getString(R.string.measure_device_token_message, deviceInfo.getDeviceName()));
			deviceNameView.setText(deviceInfo.getDeviceName().split(" ")[0]);
		}

		if (takenUserId != 0) {// 已知占用者时直接显示设备名称
			if (deviceInfo != null) {
				deviceNameView.setText(deviceInfo.getDeviceName().split(" ")[0]);
			}
			loadUserInfo();
		} else {
			// The holder is unknown, so ask by serial; the answer comes back through
			// onGetGsmBinderStateChanged on this activity.
			deviceManager.getGsmDeviceBinderBySn(deviceSn, this);
		}
	}

	private void loadUserInfo() {
        // Only a result code of 0 with a non-null card sets the name label, so on failure or
        // timeout the label keeps its layout text.
        userPropertyManager.getBusinessCard(takenUserId, true, false, new UserPropertyManger.OnGetBusinessCardCallBack() {

            @Override
            public void onTimeout(int userId) {}

            @Override
            public void onGetBusinessCardStateChanged(int code, BusinessCard userBusinessCard) {
                if (code == 0 && userBusinessCard != null) {
                	userNameView.setText(userBusinessCard.getName());
                }
            }
        });
		
		// The avatar loads separately through the displayer, with forced card download, so the
		// name and the avatar may arrive independently.
		UserInfoDisplayer.DisplayParams displayParams = new UserInfoDisplayer.DisplayParamsBuilder(takenUserId)
        .setAvatarView(avatarView).setForceDownloadCardEnable(true)
        .apply();
		
		userInfoDisplayer.display(displayParams);
	}

	private void bindListeners() {
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_device_token_no_btn:
			// 普通测量
			finish();
			break;
		// Hides any earlier connection-failure text, opens the scan screen with code type 2, and
		// closes this screen so Back does not return here.
		case R.id.activity_device_token_yes_btn:
			// 申请占用
			connectFailedView.setVisibility(View.INVISIBLE);
			Intent intent = new Intent(this, SweepUI.class);
			intent.putExtra("cn.velmeria.health.ui.extra_key_code_type", 2);
			startActivity(intent);
			finish();
			break;
		}

	}

	/**
	 * A result code of 0 closes the screen; any other code reveals the connection-failure text.
	 */
	@Override
	public void onBindDeviceStateChanged(int resultCode, BindDeviceInfo deviceInfo) {
		if (resultCode == 0) {
			finish();
		} else {
			connectFailedView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onGetGsmBinderStateChanged(int resultCode, int userId) {
		// Failures and a zero uid are ignored, which leaves the name and avatar empty. Otherwise
		// the uid is stored first, because loadUserInfo reads it from the field.
		if (resultCode == 0 && userId != 0) {
			takenUserId = userId;
			loadUserInfo();
		}
	}

	/**
	 * 从本地数据库加载支持的测量设备
	 */
	private void loadSupportDevices() {
		// Keeps the last support device whose id is 7, or leaves supportDevice null if none
		// matches. The result code is not checked and list is iterated directly, so the callback
		// must deliver a non-null list.
		deviceManager.getSupportDevicesFromDb(new DeviceManager.IOnGetSupportDeviceCallback() {

			@Override
			public void onGetSupportDeviceStateChanged(int resultCode, int measureType, ArrayList<SupportDevice> list) {
				// 记录设备id为7的设备
				for (SupportDevice device : list) {
					if (device.getDeviceId() == 7) {
						supportDevice = device;
					}
				}
			}
		});
	}
}
