/*
 * Measurement home screen with a four-entry grid for blood pressure, blood sugar, weight and
 * bracelet, a manual-entry button and a supported-device list button. On create it loads the
 * supported devices from the database through DeviceManager and, for signed-in users, asks
 * DeviceManager for bound GSM devices. Tapping a grid entry sends guests to login. Blood pressure
 * and weight go straight to DeviceMeasureUI. Blood sugar and bracelet first query the user's bound
 * devices of that device type, and a callback object handles the result. findSupportDevice looks
 * up entries in the list that the support-device callback stores.
 */
package cn.velmeria.health.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;

import cn.velmeria.health.R;
import cn.velmeria.health.adapter.MeasureEntryTypeAdapter;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.customView.IconButton;
import cn.velmeria.health.customView.ScrollGridView;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.health.manager.account.PesLoginManager;
import cn.velmeria.health.util.ActivitySwitcher;

import java.util.ArrayList;

/** 测量界面 */
public class MeasureUI extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, DeviceManager.IOnGetSupportDeviceCallback {

    /** 测量入口类型，血压：0, 血糖：1，体重：2，手环：3  */
    public static final int MEASURE_ENTRY_TYPE_BP = 0x00;
    /**
     * Each entry constant equals its grid position, so the names and icons in initViews must be
     * added in this order.
     */
    public static final int MEASURE_ENTRY_TYPE_BG = 0x01;
    public static final int MEASURE_ENTRY_TYPE_WEIGHT = 0x02;
    public static final int MEASURE_ENTRY_TYPE_BRACELET = 0x03;

    private ScrollGridView typeGrid;
    private IconButton handInputButton;         //手动录入
    private Button deviceListButton;            //支持的设备列表

    /**
     * Set only by onGetSupportDeviceStateChanged; findSupportDevice reads it.
     */
    private ArrayList<SupportDevice> supportDevices;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure);

        initViews();
        loadSupportDevices();
        loadGsmDevices();
        bindListeners();
    }


    private void initViews() {
        typeGrid = (ScrollGridView) findViewById(R.id.acitivity_measure_type_gridview);
        handInputButton = (IconButton) findViewById(R.id.acitivity_measure_handinput);
        deviceListButton = (Button) findViewById(R.id.acitivity_measure_device_list_btn);

        handInputButton.setText(getString(R.string.measure_hand_input));

        ArrayList<String> appNames = new ArrayList<String>();
        appNames.add(getString(R.string.measure_entry_bp));
        appNames.add(getString(R.string.measure_entry_bg));
        appNames.add(getString(R.string.measure_entry_weight));
        appNames.add(getString(R.string.measure_entry_bracelet));

        ArrayList<Drawable> icons = new ArrayList<Drawable>();
        icons.add(getResources().getDrawable(R.drawable.bg_measure_entry_bp));
        icons.add(getResources().getDrawable(R.drawable.bg_measure_entry_bg));
        icons.add(getResources().getDrawable(R.drawable.bg_measure_entry_weight));
        icons.add(getResources().getDrawable(R.drawable.bg_measure_entry_bracelet));

        typeGrid.setAdapter(new MeasureEntryTypeAdapter(MeasureUI.this, appNames, icons));
    }

    private void bindListeners() {
        typeGrid.setOnItemClickListener(this);
        handInputButton.setOnClickListener(this);                //手动录入按钮
        deviceListButton.setOnClickListener(this);               //支持的设备列表按钮
    }


    private void loadSupportDevices() {
        DeviceManager.getInstance().getSupportDevicesFromDb(this);      //获取支持设备的信息
    }

    private void loadGsmDevices() {
        // Guests have no bound devices to fetch, so the request is skipped for them.
        if (!PesLoginManager.getInstance().isGuest()) { //判断是否为游客
            DeviceManager.getInstance().getBindedGsmDevices();
        }
    }

    @Override
    public void onClick(View v) {                   //手动录入按钮 跟 支持设备列表按钮
        Intent intent = new Intent();

        switch (v.getId()) {
            case R.id.acitivity_measure_handinput:              //手动录入点击事件

                intent.setClass(MeasureUI.this, ManualMeasureUI.class);
                startActivity(intent);
                // Uses a fade instead of the default transition, matching the fade-in of the
                // manual-entry overlay.
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;

            case R.id.acitivity_measure_device_list_btn:        //打开支持设备列表

                // A fresh intent replaces the shared one, so no target class from another case
                // carries over.
                intent = new Intent(this, SupportDeviceUI.class);
                startActivity(intent);
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) { //MEASURE_ENTRY_TYPE_BP = 0;  血压，BG=1,数字等同于对应的下标index
        // Quick repeat taps are ignored, so a double tap does not open two screens.
        if (!isFastDoubleClick()) {
            Intent intent = new Intent();

            if (PesLoginManager.getInstance().isGuest()) {
                ActivitySwitcher.triggerLogin(this, -1);
            } else {
                intent.setClass(MeasureUI.this, DeviceMeasureUI.class);
                switch (position) {

                    case MEASURE_ENTRY_TYPE_BP:
                        // Blood pressure opens DeviceMeasureUI directly with device id 1, and
                        // weight with device id 2.
                        intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", 1);
                        startActivity(intent);
                        break;

                    case MEASURE_ENTRY_TYPE_BG:                                                         //血糖
                        // Blood sugar is looked up as device type 7 and bracelet as type 4. The
                        // unused intent is dropped, and what happens next is left to the callback.
                        loadBindDevicesOfType(7);
                        break;

                    case MEASURE_ENTRY_TYPE_WEIGHT:
                        intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", 2);
                        startActivity(intent);
                        break;

                    case MEASURE_ENTRY_TYPE_BRACELET:                                               // 手环
                        loadBindDevicesOfType(4);
                        break;
                }
            }
        }
    }

    /** 读取该类型已绑定的设备 */
    private void loadBindDevicesOfType(int deviceType) {
        // The query uses the current user's uid; the callback is given this activity and the
        // device type.
        DeviceManager.getInstance().getBindDevicesFromDb(PesLoginManager.getInstance().getUid(), deviceType, new BindDevicesCallback(MeasureUI.this, deviceType));
    }

    @Override
    public void onGetSupportDeviceStateChanged(int errorCode, int state, ArrayList<SupportDevice> data) {
        // Stored as given, whatever errorCode or state is reported.
        supportDevices = data;
    }

    /** 查找支持设备  */
    final SupportDevice findSupportDevice(int deviceModeID) {
        // Returns the first device whose id equals deviceModeID, or null when none matches.
        for (SupportDevice supportDevice : supportDevices) {
            if (supportDevice.getDeviceId() == deviceModeID) {
                return supportDevice;
            }
        }
        return null;
    }

}
