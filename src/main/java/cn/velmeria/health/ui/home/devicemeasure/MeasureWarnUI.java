/*
 * Shows a prompt to measure again, with its text chosen by the recordType and state extras. Bound
 * and supported devices are loaded into fields through DeviceManager callbacks, and the yes button
 * reads them. Depending on recordType and the binding found, yes opens DeviceMeasureUI or
 * BindDeviceUI; no just closes the screen. readIntent must run before initViews and showWarnText
 * because it sets recordType and uid, and showWarnText needs the views from initViews.
 */
package cn.velmeria.health.ui.home.devicemeasure;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.util.log.Logger;

import java.util.ArrayList;

public class MeasureWarnUI extends Activity implements View.OnClickListener, DeviceManager.IOnGetSupportDeviceCallback {
    private static final String TAG = "MeasureWarnUI";
    private TextView titleText;
    private TextView contentText;
    private Button yesButton;
    private Button noButton;

    /**
     * Both default to -1 when the extra is missing; -1 matches no case in onClick or showWarnText.
     */
    private int recordType;  // 记录类型
    private int deviceType;  // 设备类型
    private int uid;

    /**
     * Set to null until the bind-devices callback delivers its list.
     */
    private ArrayList<BindDeviceInfo> bindDevices;
    private ArrayList<SupportDevice> supportDevices;

    @HApplication.Manager
    private PesUserManager userManager;
    @HApplication.Manager
    private DeviceManager deviceManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure_warn);
        readIntent();
        initViews();
        loadSupportDevices();
        loadBindedGsmDevices();
        showWarnText();
    }

    private void readIntent() {
        Intent intent = getIntent();
        recordType = intent.getIntExtra("recordType", -1);
        deviceType = intent.getIntExtra("deviceType", -1);
        // uid must be read before loadBindDevices, which queries by it.
        uid = userManager.getUid();
        loadBindDevices();
    }

    private void initViews() {
        titleText = findViewById(R.id.activity_measure_warn_title);
        contentText = findViewById(R.id.activity_measure_warn_contenttv);
        yesButton = findViewById(R.id.activity_measure_warn_yesbtn);
        noButton = findViewById(R.id.activity_measure_warn_nobtn);
        yesButton.setText(getString(R.string.again_measure_reach_yes));
        noButton.setText(getString(R.string.again_measure_reach_no));
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Logger.log(TAG, TAG + "->onClick()");
        // The intent targets DeviceMeasureUI by default, and only the unbound branch retargets it.
        Intent intent = new Intent(this, DeviceMeasureUI.class);
        switch (v.getId()) {
            case R.id.activity_measure_warn_nobtn:
                finish();
                break;

            case R.id.activity_measure_warn_yesbtn:
                BindDeviceInfo bindDevice = null;
                switch (recordType) {
                    case 5:
                        // The loop does not break, so when several bindings share deviceType, the
                        // last one wins.
                        for (BindDeviceInfo device : bindDevices) {
                            if (device.getDeviceId() == deviceType) {
                                bindDevice = device;
                            }
                        }
                        // With no binding, or isOwner() equal to 0, this branch opens BindDeviceUI
                        // and returns without finish(), so this prompt stays under the bind
                        // screen.
                        if (bindDevice != null && bindDevice.isOwner() != 0) {
                            intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", bindDevice.getDeviceId());
                            intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device", bindDevice);
                        } else {
                            intent.setClass(this, BindDeviceUI.class);
                            intent.putExtra("cn.velmeria.health.ui.BindDeviceUI.extra_data_key_device", findSupportDevice(deviceType));
                            startActivity(intent);
                            return;
                        }
                        break;

                    case 1:
                        intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", deviceType);
                        break;

                    case 3:
                        Logger.log(TAG, TAG + "->onClick()->deviceType:" + deviceType);
                        intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", deviceType);
                        break;
                    // Any other recordType, including the -1 default, opens DeviceMeasureUI with
                    // no device extras.
                    default:
                        break;
                }
                startActivity(intent);
                finish();
                break;
        }
    }

    private void showWarnText() {
        switch (recordType) {
            case 1:
                setTitleText(getString(R.string.again_measure_bloodprssure_reach_title));
                setContentText(getString(R.string.again_measure_bloodprssure_reach_content));
                break;

            case 5:
                // For blood glucose, the state extra picks the before or after text. Any state
                // other than 1 or 2 leaves the layout's own text in place.
                int state = getIntent().getIntExtra("state", -1);
                if (state == 1) {
                    setTitleText(getString(R.string.again_measure_bloodsugar_pre_reach_title));
                    setContentText(getString(R.string.again_measure_bloodsugar_pre_reach_content));
                } else if (state == 2) {
                    setTitleText(getString(R.string.again_measure_bloodsugar_after_reach_title));
                    setContentText(getString(R.string.again_measure_bloodsugar_after_reach_content));
                }
                break;

            case 3:
                setTitleText(getString(R.string.again_measure_weight_reach_title));
                setContentText(getString(R.string.again_measure_weight_reach_content));
                break;
            default:
                break;
        }
    }

    private void setTitleText(String title) {
        this.titleText.setText(title);
    }

    private void setContentText(String content) {
        this.contentText.setText(content);
    }

    private void loadBindDevices() {
        // Replaces bindDevices with the whole list each time the callback fires.
        deviceManager.getBindDevicesFromDb(uid, new DeviceManager.IOnGetBindDevicesCallback() {
            @Override
            public void onGetBindDevicesStateChanged(ArrayList<BindDeviceInfo> devices) {
                bindDevices = devices;
            }
        });
    }

    private void loadSupportDevices() {
        deviceManager.getSupportDevicesFromDb(MeasureWarnUI.this);
    }

    private void loadBindedGsmDevices() {
        if (!userManager.isNeedLogin()) {
            deviceManager.getBindedGsmDevices();
        }
    }

    private SupportDevice findSupportDevice(int deviceId) {
        // Needed because supportDevices stays null until the support-device callback has run.
        if (supportDevices == null) {
            return null;
        }
        for (SupportDevice device : supportDevices) {
            if (device.getDeviceId() == deviceId) {
                return device;
            }
        }
        return null;
    }

    @Override
    public void onGetSupportDeviceStateChanged(int errCode, int dataSource, ArrayList<SupportDevice> devices) {
        // Stores the list as delivered, whatever errCode is, with no filtering by device id.
        supportDevices = devices;
    }
}
