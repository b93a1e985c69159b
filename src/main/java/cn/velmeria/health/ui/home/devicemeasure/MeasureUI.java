/*
 * Runs the measurement home screen: a grid of five entry tiles, a hand-input button, a dial action
 * and a grid of recommended devices. onCreate builds views and adapters, then asks DeviceManager
 * for supported devices; the result comes back through onGetSupportDeviceStateChanged, which
 * filters it into supportDevices and the recommend grid. Tapping a tile requires login, then
 * either opens DeviceMeasureUI with a fixed device id or goes through startMeasureWithBind. That
 * method looks up a stored binding and opens BindDeviceUI or DeviceMeasureUI. supportDevices is
 * shared by the recommend grid and findSupportDevice, which supplies the device passed to
 * BindDeviceUI.
 */
package cn.velmeria.health.ui.home.devicemeasure;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.velmeria.health.R;
import cn.velmeria.health.app.BaseActivity;
import cn.velmeria.health.app.HApplication;
import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.entity.SupportDevice;
import cn.velmeria.health.manager.SdManager;
import cn.velmeria.health.manager.account.PesUserManager;
import cn.velmeria.health.manager.DeviceManager;
import cn.velmeria.hwp.config.HttpUrlConfig;
import cn.velmeria.health.ui.adapter.BaseListAdapter;
import cn.velmeria.health.ui.adapter.MeasureEntryTypeAdapter;
import cn.velmeria.health.ui.common.webview.BrowserUI;
import cn.velmeria.health.ui.home.devicemeasure.laya.LaYaMeasureUI;
import cn.velmeria.health.util.ActivitySwitcher;
import cn.velmeria.health.util.viewinject.FindViewById;
import cn.velmeria.health.util.viewinject.ViewInjecter;
import cn.velmeria.health.customView.IconButton;
import cn.velmeria.health.customView.ScrollGridView;
import cn.velmeria.health.view.imageloader.view.AsyncImageView;

import java.util.ArrayList;
import java.util.List;

public class MeasureUI extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, DeviceManager.IOnGetSupportDeviceCallback {
    /**
     * Entry tile types, chained so the values run 0 to 4. onItemClick switches on the tile's
     * stored type rather than its grid position, so reordering entryInfos does not change what
     * each tile opens.
     */
    public static final int MEASURE_ENTRY_TYPE_BP = 0;
    public static final int MEASURE_ENTRY_TYPE_BG = MEASURE_ENTRY_TYPE_BP + 1;
    public static final int MEASURE_ENTRY_TYPE_WEIGHT = MEASURE_ENTRY_TYPE_BG + 1;
    public static final int MEASURE_ENTRY_TYPE_BRACELET = MEASURE_ENTRY_TYPE_WEIGHT + 1;
    public static final int MEASURE_ENTRY_TYPE_LAYA = MEASURE_ENTRY_TYPE_BRACELET + 1;

    @HApplication.Manager
    private PesUserManager userManager;
    @HApplication.Manager
    private DeviceManager deviceManager;
    private ScrollGridView typeGridView;
    private IconButton handInputButton;
    private TextView callPhoneText;
    private ScrollGridView recommendGridView;

    private SupportDeviceAdapter recommendAdapter;
    private MeasureEntryTypeAdapter entryTypeAdapter;

    /**
     * Filtered list of supported devices. It is cleared and refilled in place on each callback, so
     * the recommend grid and findSupportDevice always read the same instance.
     */
    private ArrayList<SupportDevice> supportDevices;

    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, MeasureUI.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_measure);
        initViews();
        // initViews must run first because the support-device callback clears supportDevices and
        // feeds recommendAdapter, both created there.
        loadSupportDevices();
        loadBindedDevices();
        setListeners();
    }

    private void initViews() {
        typeGridView = findViewById(R.id.acitivity_measure_type_gridview);
        handInputButton = findViewById(R.id.acitivity_measure_handinput);
        recommendGridView = findViewById(R.id.gv_recommend_device);
        callPhoneText = findViewById(R.id.call_phone);
        handInputButton.setText(getString(R.string.measure_hand_input));

        List<MeasureEntryTypeAdapter.MeasureEntryInfo> entryInfos = new ArrayList<>();
        entryInfos.add(new MeasureEntryTypeAdapter.MeasureEntryInfo(getString(R.string.measure_entry_bp),
                getResources().getDrawable(R.drawable.bg_measure_bp), Color.parseColor("#e1f8f9"), MEASURE_ENTRY_TYPE_BP));
        entryInfos.add(new MeasureEntryTypeAdapter.MeasureEntryInfo(getString(R.string.measure_entry_bg),
                getResources().getDrawable(R.drawable.bg_measure_bg), Color.parseColor("#fff5e8"), MEASURE_ENTRY_TYPE_BG));
        entryInfos.add(new MeasureEntryTypeAdapter.MeasureEntryInfo(getString(R.string.measure_entry_weight),
                getResources().getDrawable(R.drawable.bg_measure_weight), Color.parseColor("#eaf3fe"), MEASURE_ENTRY_TYPE_WEIGHT));
        entryInfos.add(new MeasureEntryTypeAdapter.MeasureEntryInfo(getString(R.string.measure_entry_bracelet),
                getResources().getDrawable(R.drawable.bg_measure_bracelet), Color.parseColor("#f4f4f4"), MEASURE_ENTRY_TYPE_BRACELET));
        entryInfos.add(new MeasureEntryTypeAdapter.MeasureEntryInfo(getString(R.string.measure_entry_laya_device),
                getResources().getDrawable(R.drawable.bg_measure_laya), Color.parseColor("#FFFDE0"), MEASURE_ENTRY_TYPE_LAYA));

        supportDevices = new ArrayList<>();
        entryTypeAdapter = new MeasureEntryTypeAdapter(this, entryInfos);
        typeGridView.setAdapter(entryTypeAdapter);
        recommendAdapter = new SupportDeviceAdapter(getContext());
        recommendGridView.setAdapter(recommendAdapter);
    }

    private void setListeners() {
        typeGridView.setOnItemClickListener(this);
        handInputButton.setOnClickListener(this);
    }

    /**
     * 从数据库获取支持的设备
     */
    private void loadSupportDevices() {
        deviceManager.getSupportDevicesFromDb(MeasureUI.this);
    }

    /**
     * 获取绑定设备
     */
    private void loadBindedDevices() {
        // Bound GSM devices are only requested for a logged-in user; the result is not read
        // anywhere in this class.
        if (!userManager.isNeedLogin()) {
            deviceManager.getBindedGsmDevices();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.acitivity_measure_handinput:
                intent.setClass(this, ManualMeasureUI.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Returns early when isFastDoubleClick reports true, so a double tap does not open two
        // screens.
        if (isFastDoubleClick()) {
            return;
        }

        Intent intent = new Intent();
        // Login is checked before any tile type, so a logged-out user is sent to login whichever
        // tile was tapped.
        if (userManager.isNeedLogin()) {
            ActivitySwitcher.triggerLogin(this, -1);
            return;
        }

        intent.setClass(this, DeviceMeasureUI.class);
        MeasureEntryTypeAdapter.MeasureEntryInfo entryInfo = entryTypeAdapter.getItem(position);
        switch (entryInfo.getType()) {
            // Blood pressure and weight open DeviceMeasureUI directly with fixed ids 1 and 2 and
            // skip the binding check used for blood glucose and the bracelet.
            case MEASURE_ENTRY_TYPE_BP:  //血压
                intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", 1);
                startActivity(intent);
                break;

            case MEASURE_ENTRY_TYPE_BG:
                startMeasureWithBind(7);
                break;

            case MEASURE_ENTRY_TYPE_WEIGHT:
                intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", 2);
                startActivity(intent);
                break;

            case MEASURE_ENTRY_TYPE_BRACELET:
                startMeasureWithBind(4);
                break;

            case MEASURE_ENTRY_TYPE_LAYA:
                // Uses the class-based startActivity overload rather than the prepared intent.
                startActivity(LaYaMeasureUI.class);
                break;

            default:
                break;
        }
    }

    /**
     * Looks up the current user's bound device for measureType and routes on the callback result.
     * With no binding, or with isOwner() other than 1, it opens BindDeviceUI with the supported
     * device whose id equals measureType; otherwise it opens DeviceMeasureUI with both the id and
     * the binding. For example, the glucose tile passes 7, so findSupportDevice(7) supplies the
     * device, which is null when no entry with id 7 has been loaded.
     */
    private void startMeasureWithBind(final int measureType) {
        deviceManager.getBindDevicesFromDb(userManager.getUid(), measureType, new DeviceManager.IOnGetBindDeviceCallback() {
            @Override
            public void onGetBindDeviceStateChanged(BindDeviceInfo bindDevice) {
                Intent intent = new Intent();
                if (bindDevice == null || bindDevice.isOwner() != 1) {
                    intent.setClass(MeasureUI.this, BindDeviceUI.class);
                    SupportDevice supportDevice = findSupportDevice(measureType);
                    intent.putExtra("cn.velmeria.health.ui.BindDeviceUI.extra_data_key_device", supportDevice);
                } else {
                    intent.setClass(MeasureUI.this, DeviceMeasureUI.class);
                    intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", measureType);
                    intent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device", bindDevice);
                }
                startActivity(intent);
            }
        });
    }

    /**
     * Adapter for the recommend grid. BaseListAdapter's untyped newView and bindView callbacks
     * cast the item to SupportDevice and delegate to inflateItemView and fillItemView. The view
     * holder is stored in the view's tag on inflate and read back on fill, so fillItemView only
     * works on views created by inflateItemView.
     */
    private class SupportDeviceAdapter extends BaseListAdapter {

        public SupportDeviceAdapter(Context context) {
            super(context);
        }

        @NonNull
        public View inflateItemView(LayoutInflater inflater, int pos, SupportDevice item, ViewGroup parent) {
            View view = inflater.inflate(R.layout.support_equipment_ui_item, parent, false);
            SupportDeviceViewHolder viewHolder = new SupportDeviceViewHolder();
            ViewInjecter.inject(viewHolder, view);
            view.setTag(viewHolder);
            return view;
        }

        public void fillItemView(View view, int pos, final SupportDevice device) {
            SupportDeviceViewHolder viewHolder = (SupportDeviceViewHolder) view.getTag();

            String fileName = device.getDeviceIconFileName();
            // Icon URL is the avatar file server base followed by 3002 (300 * 10 + 2), "/5/" and
            // the icon file name. For example, "a.png" gives base + "3002/5/a.png".
            StringBuffer buffer = new StringBuffer(HttpUrlConfig.getAvatarFileServerUrl()).append(300 * 10 + 2).append("/")
                    .append(5).append("/").append(fileName);
            loadDeviceIcon(viewHolder.icon, buffer.toString());
            // The listener is set again on every bind, and it captures the final device, so a
            // recycled cell opens the buy page for the device it currently shows.
            viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SupportDeviceAdapter.this.getContext(), BrowserUI.class);
                    intent.putExtra(BrowserUI.URL_NAME, device.getBuyUrl());
                    intent.putExtra(BrowserUI.TITLE, device.getDeviceName());
                    MeasureUI.this.startActivity(intent);
                }
            });
        }

        class SupportDeviceViewHolder {
            @FindViewById(R.id.supportequipment_item_img)
            AsyncImageView icon;
        }

        private void loadDeviceIcon(AsyncImageView icon, String url) {
            SdManager sdManager = HApplication.getInstance().getManager(SdManager.class);
            // The image is given a local path, built from the device image directory plus a file
            // name taken from the URL, together with the remote URL.
            icon.loadImage(sdManager.getDeviceImgPath() + SdManager.getFileName(url), url);
        }

        @Override
        public void bindView(View view, int pos, Object item) {
            fillItemView(view, pos, (SupportDevice) item);
        }

        @NonNull
        @Override
        public View newView(LayoutInflater inflater, int pos, Object item, ViewGroup parent) {
            return inflateItemView(inflater, pos, (SupportDevice) item, parent);
        }
    }

    public void callPhone(View view) {
        // ACTION_DIAL only opens the dialer with the number filled in, taken from the text
        // currently shown in callPhoneText; it does not place the call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + callPhoneText.getText().toString()));
        try {
            startActivity(callIntent);
        } catch (Exception exception) {
            exception.printStackTrace();
            showToast(R.string.call_phone_exception_tips);
        }
    }

    @Override
    public void onGetSupportDeviceStateChanged(int errCode, int dataSource, ArrayList<SupportDevice> devices) {
        // A non-zero errCode leaves the current list and grid unchanged.
        if (errCode == 0) {
            supportDevices.clear();
            for (SupportDevice device : devices) {
                // Keeps only devices whose id is neither 5 nor 6. For example, ids [1, 5, 7]
                // become [1, 7].
                boolean isTwo = device.getDeviceId() != 5;
                boolean isThree = device.getDeviceId() != 6;
                if (isTwo & isThree) {
                    supportDevices.add(device);
                }
            }
            recommendAdapter.changeItems(supportDevices);
            // A result with dataSource 1 triggers a network request that reports back to this same
            // method, which then rebuilds the list from scratch.
            if (dataSource == 1) {
                deviceManager.getSupportDevicesFromNet("1012", this);
            }
        }
    }

    /**
     * Linear search of the filtered list; returns the first device with that id, or null if none
     * matches.
     */
    private SupportDevice findSupportDevice(int deviceId) {
        for (SupportDevice device : supportDevices) {
            if (device.getDeviceId() == deviceId) {
                return device;
            }
        }
        return null;
    }

}
