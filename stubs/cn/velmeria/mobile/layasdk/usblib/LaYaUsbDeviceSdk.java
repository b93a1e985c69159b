// Stand-in for the LaYa USB meter SDK (cn.velmeria.mobile.layasdk.usblib.LaYaUsbDeviceSdk). It reads
// the meter through the app's com.example.lydevice DeviceDriver over the PL2303 stand-in (a test
// feeds the meter's 9-byte frames with PL2303Driver.feed) and reports states and readings; frames
// whose check byte is wrong are dropped.
package cn.velmeria.mobile.layasdk.usblib;

import com.example.lydevice.DeviceData;
import com.example.lydevice.DeviceDriver;
import com.example.lydevice.enums.ConnectState;
import com.example.lydevice.enums.DataType;
import com.example.lydevice.listener.ConnectStateChangeListener;

import java.util.ArrayList;
import java.util.List;

import cn.velmeria.mobile.layasdk.usblib.annotations.DeviceStateEnum;
import cn.velmeria.mobile.layasdk.usblib.annotations.ErrorEnum;
import cn.velmeria.mobile.layasdk.usblib.model.DataInfo;
import tw.com.prolific.driver.pl2303.PL2303Driver;

public class LaYaUsbDeviceSdk implements ConnectStateChangeListener {

    private static final String ACTION_USB_PERMISSION = "cn.velmeria.mobile.layasdk.USB_PERMISSION";
    private static final int READ_INTERVAL = 200;
    private static LaYaUsbDeviceSdk instance;

    private final List<OnUsbDriverStateChangeListener> listeners = new ArrayList<>();
    private DeviceDriver driver;
    private boolean found;

    public static synchronized LaYaUsbDeviceSdk getInstance() {
        if (instance == null) {
            instance = new LaYaUsbDeviceSdk();
        }
        return instance;
    }

    public void addOnUsbDriverStateChangeListener(OnUsbDriverStateChangeListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnUsbDriverStateChangeListener(OnUsbDriverStateChangeListener listener) {
        listeners.remove(listener);
    }

    /** Must run on a thread with a Looper (the driver polls through a Handler). */
    public void connect() {
        disconnect();
        driver = new DeviceDriver(null, null, ACTION_USB_PERMISSION, this);
        found = false;
        driver.init();
        if (driver != null && found) {
            driver.connect(PL2303Driver.BaudRate.B9600, 8);
        }
    }

    public void disconnect() {
        if (driver != null) {
            driver.deConnect();
            driver = null;
        }
    }

    @Override
    public void stateChange(ConnectState state) {
        switch (state) {
            case DeviceNotSupport:
                error(ErrorEnum.DEVICE_NOT_SUPPORTED);
                break;
            case NoDevice:
                error(ErrorEnum.NO_DEVICE);
                break;
            case ConnectFail:
                error(ErrorEnum.CONNECT_FAIL);
                break;
            case InitFail:
                error(ErrorEnum.INIT_FAIL);
                break;
            case NoPermission:
                error(ErrorEnum.NO_PERMISSION);
                break;
            case NotSupportChip:
                error(ErrorEnum.NOT_SUPPORT_CHIP);
                break;
            case ConnectSuccess:
                found = true;
                break;
            case InitSuccess:
                state(DeviceStateEnum.DEVICE_CONNECTED, null);
                if (driver != null) {
                    driver.readData(READ_INTERVAL);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void inflowData(DeviceData data) {
        if (data == null || !data.isCorrect() || data.getCommandType() == null) {
            return;
        }
        DataInfo info = new DataInfo(typeOf(data.getDataType()), data.getData());
        switch (data.getCommandType()) {
            case Idle:
            case Start:
                state(DeviceStateEnum.DEVICE_CONNECTED, null);
                break;
            case PaperIn:
                state(DeviceStateEnum.DEVICE_WAITING_FOR_DROP_IN, info);
                break;
            case PaperExpire:
                state(DeviceStateEnum.DEVICE_PAPER_OVERDUE, info);
                break;
            case BloodIn:
                state(DeviceStateEnum.DEVICE_PAPER_MEASURING, info);
                break;
            case PaperOff:
                state(DeviceStateEnum.DEVICE_PAPER_OUT, null);
                break;
            case GotResult:
                state(DeviceStateEnum.DEVICE_MEASURE_FINISHED, info);
                break;
            default:
                state(DeviceStateEnum.DEVICE_MEASURE_ERROR, info);
                break;
        }
    }

    private static int typeOf(DataType type) {
        if (type == null) {
            return 0;
        }
        switch (type) {
            case Glucose:
                return 1;
            case Cholesterol:
                return 2;
            case Triglyceride:
                return 3;
            case UricAcid:
                return 4;
            default:
                return 0;
        }
    }

    private void state(DeviceStateEnum state, DataInfo info) {
        for (OnUsbDriverStateChangeListener l : new ArrayList<>(listeners)) {
            l.onDeviceStateChanged(state, info);
        }
    }

    private void error(ErrorEnum e) {
        for (OnUsbDriverStateChangeListener l : new ArrayList<>(listeners)) {
            l.onError(e);
        }
    }
}
