/*
 * MeasureWarnReceiver builds this with the alarm's values. When DeviceManager returns the bound
 * devices, any match is added to the receiver's launchIntent, and then showNotification runs, so
 * the extras are already set when the notification is made.
 */
package cn.velmeria.health.receiver;

import android.content.Context;

import cn.velmeria.health.entity.BindDeviceInfo;
import cn.velmeria.health.manager.DeviceManager;

import java.util.ArrayList;

/**
 * 绑定设备读出后：通知点开时要打开的测量页面带上该设备（已绑定且未解绑时），然后显示再次测量提醒
 */
class BindDevicesCallback implements DeviceManager.IOnGetBindDevicesCallback {
    private final MeasureWarnReceiver receiver;
    private final int deviceType;
    private final Context context;
    private final int recordType;
    private final int state;

    BindDevicesCallback(MeasureWarnReceiver receiver, int deviceType, Context context, int recordType, int state) {
        this.receiver = receiver;
        this.deviceType = deviceType;
        this.context = context;
        this.recordType = recordType;
        this.state = state;
    }

    @Override
    public void onGetBindDevicesStateChanged(ArrayList<BindDeviceInfo> bindDevices) {
        if (bindDevices != null) {
            for (BindDeviceInfo info : bindDevices) {
                // A device matches when its id equals deviceType and isOwner is 1; with several
                // matches, the last one's extras win.
                if (info.getDeviceId() == deviceType && info.isOwner() == 1) {
                    receiver.launchIntent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device_id", deviceType);
                    receiver.launchIntent.putExtra("cn.velmeria.health.ui.DeviceMeasureUI.extra_data_key_device", info);
                }
            }
        }
        // The notification is shown even for a null list or no match, just without device extras.
        receiver.showNotification(context, recordType, state, deviceType);
    }
}
