// Stand-in for the LaYa USB meter SDK (cn.velmeria.mobile.layasdk.usblib): the meter's states.
package cn.velmeria.mobile.layasdk.usblib.annotations;

public enum DeviceStateEnum {
    DEVICE_CONNECTED,
    DEVICE_PAPER_OUT,
    DEVICE_WAITING_FOR_DROP_IN,
    DEVICE_PAPER_OVERDUE,
    DEVICE_PAPER_MEASURING,
    DEVICE_MEASURE_FINISHED,
    DEVICE_MEASURE_ERROR
}
