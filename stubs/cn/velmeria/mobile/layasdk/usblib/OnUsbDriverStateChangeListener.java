// Stand-in for the LaYa USB meter SDK (cn.velmeria.mobile.layasdk.usblib): state listener.
package cn.velmeria.mobile.layasdk.usblib;

import cn.velmeria.mobile.layasdk.usblib.annotations.DeviceStateEnum;
import cn.velmeria.mobile.layasdk.usblib.annotations.ErrorEnum;
import cn.velmeria.mobile.layasdk.usblib.model.DataInfo;

public interface OnUsbDriverStateChangeListener {
    void onDeviceStateChanged(DeviceStateEnum state, DataInfo dataInfo);

    void onError(ErrorEnum error);
}
