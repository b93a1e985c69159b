/*
 * Shows that a device is already taken by another user and offers to go on. readExtras pulls the
 * device info, the serial and the holder's user id from the intent. initViews fills in the message
 * and the device name, then loads the holder's card and avatar. When the holder id is 0, it first
 * looks the holder up by serial and loads them in onGetGsmBinderStateChanged. The yes button opens
 * SweepUI with code type 2 and closes this screen, while the no button only closes it. A bind
 * result of 0 closes the screen, and any other result shows the connection-failed text.
 */
package cn.velmeria.health.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.customView.avatar.AvatarImageView;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.LocalNotificationManager;
import cn.velmeria.health.manager.account.UserInfoDisplayer;
import cn.velmeria.health.manager.account.UserPropertyManger;
import cn.velmeria.health.util.log.Loger;

public class DeviceTakenUI extends Activity implements View.OnClickListener, DeviceManager.IOnBindDeviceCallback,
        DeviceManager.IOnGetGsmBinderCallback {
    /** 用于接收血糖仪绑定信息 */
    private BindDeviceInfo deviceInfo;

    /** 血糖仪sn/包装盒sn */
    private String deviceSn;

    /** 绑定血糖仪的userid */
    private int takenUserId;

    /** 顶部布局 */
    private TextView messageTextView;

    private AvatarImageView userAvatarView;

    TextView userNameTextView;

    private Button yesButton;

    private Button noButton;

    private TextView connectFailedTextView;

    /** 关联设备名 */
    private TextView deviceNameTextView;

    SupportDevice supportDevice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_token);
        // readExtras must run before initViews, which reads deviceInfo and takenUserId.
        readExtras();
        initViews();
        loadSupportDevices();
        bindListeners();
    }

    private void readExtras() {
        // Clears the taken-device notification first, so opening this screen removes it whatever
        // the extras hold.
        LocalNotificationManager.cancelDeviceTakenNotice();
        Bundle extra = getIntent().getExtras();
        deviceInfo = (BindDeviceInfo) extra.getSerializable(EXTRA_DATA_KEY_DEVICE_INFO);
        deviceSn = extra.getString(EXTRA_DATA_KEY_DEVICE_SN);
        // 0 means the holder is not known yet and has to be looked up by serial.
        takenUserId = extra.getInt(EXTRA_DATA_KEY_TAKEN_USERID, 0);
        Loger.log(tag, tag + "->initData()->deviceInfo:" + deviceInfo + ", tankenUserId:" + takenUserId);
        // A missing serial becomes "" so the lookup by serial never receives null.
        deviceSn = deviceSn == null ? "" : deviceSn;
    }

    private void initViews() {
        messageTextView = (TextView) findViewById(R.id.activity_device_token_message_tv);
        userAvatarView = (AvatarImageView) findViewById(R.id.activity_device_token_user_avatar);
        userNameTextView = (TextView) findViewById(R.id.activity_device_token_user_name_tv);
        yesButton = (Button) findViewById(R.id.activity_device_token_yes_btn);
        noButton = (Button) findViewById(R.id.activity_device_token_no_btn);
        connectFailedTextView = (TextView) findViewById(R.id.activity_device_token_connect_failed_tv);
        deviceNameTextView = (TextView) findViewById(R.id.activity_device_token_devicename_tv);

        if (deviceInfo != null) {
            this.messageTextView.setText(this.getString(R.string.measure_device_token_message, deviceInfo
                    .getDeviceName()));
            // Only the first space-separated word of the device name is shown; a name "A B" shows
            // "A".
            this.deviceNameTextView.setText(deviceInfo.getDeviceName().split(" ")[0]);
        }
        if (takenUserId != 0) {
            if (deviceInfo != null) {
                this.deviceNameTextView.setText(deviceInfo.getDeviceName().split(" ")[0]);
            }
            loadTakenUserInfo();
        } else {
            // The holder's id arrives later, through onGetGsmBinderStateChanged.
            DeviceManager.getInstance().getGsmDeviceBinderBySn(deviceSn, this);
        }
    }

    private void loadTakenUserInfo() {
        // Requests the holder's business card and, separately, binds their avatar into
        // userAvatarView with forced card download turned on. Both use the current takenUserId, so
        // it must be set before this is called.
        UserPropertyManger.getInstance().getBusinessCard(takenUserId, true, false, new BusinessCardCallback(this));

        UserInfoDisplayer.DisplayParams params = new UserInfoDisplayer.DisplayParamsBuilder(takenUserId)
                .setAvatarView(userAvatarView).setForceDownloadCardEnable(true).apply();

        UserInfoDisplayer.getInstance().display(params);
    }

    private void bindListeners() {
        this.yesButton.setOnClickListener(this);
        this.noButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activity_device_token_yes_btn:
                // 不显示错误提示
                connectFailedTextView.setVisibility(View.INVISIBLE);

                Intent intent = new Intent(this, SweepUI.class);
                intent.putExtra("cn.velmeria.health.ui.extra_key_code_type", 2);
                startActivity(intent);
                // Finishing removes this screen, so going back from SweepUI does not return here.
                finish();
                break;

            case R.id.activity_device_token_no_btn:
                finish();
                break;
        }
    }

    /** {@link DeviceManager.IOnBindDeviceCallback} */
    @Override
    public void onBindDeviceStateChanged(int state, BindDeviceInfo bindDevicInfo) {
        // State 0 closes the screen; any other state keeps it open with the failure text shown.
        if (state == 0) {
            finish();
        } else {
            this.connectFailedTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetGsmBinderStateChanged(int state, int userId) {
        // Only a successful lookup with a non-zero id loads the holder; otherwise the avatar and
        // the name stay unset.
        if (state == 0 && userId != 0) {
            this.takenUserId = userId;
            loadTakenUserInfo();
        }
    }

    /** 获取血糖仪支持的设备 */
    private void loadSupportDevices() {
        DeviceManager.getInstance().getSupportDevicesFromDb(new SupportDevicesDbCallback(this));
    }

    private final String tag = DeviceTakenUI.class.getSimpleName();

    /** 传入参数：血糖仪信息 */
    public static final String EXTRA_DATA_KEY_DEVICE_INFO = "cn.velmeria.health.ui.DeviceTakenUI.extra_data_key_device_info";

    /** 传入参数：血糖仪sn/包装盒sn */
    public static final String EXTRA_DATA_KEY_DEVICE_SN = "cn.velmeria.health.ui.DeviceTakenUI.extra_data_key_device_sn";

    /** 传入参数：绑定血糖仪的userid */
    public static final String EXTRA_DATA_KEY_TAKEN_USERID = "cn.velmeria.health.ui.DeviceTakenUI.extra_data_key_taken_userid";
}
