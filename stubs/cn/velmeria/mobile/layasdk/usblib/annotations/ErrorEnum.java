// Stand-in for the LaYa USB meter SDK (cn.velmeria.mobile.layasdk.usblib): connection errors.
package cn.velmeria.mobile.layasdk.usblib.annotations;

public enum ErrorEnum {
    NO_DEVICE,
    INIT_FAIL,
    CONNECT_FAIL,
    NO_PERMISSION,
    DEVICE_NOT_SUPPORTED,
    NOT_SUPPORT_CHIP
}
