/*
 * Wraps a PL2303 USB-serial driver, polls it for nine-byte frames and reports connection states
 * and parsed readings to a listener. Callers run init to enumerate the device, then connect to set
 * the baud rate and data bits, then readData to start polling. Each poll adds the bytes that
 * arrive to a shared buffer and passes at most one frame on. It then reschedules itself through
 * the Handler until deConnect ends the driver.
 */
package com.example.lydevice;

import android.content.Context;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Message;

import com.example.lydevice.enums.ConnectState;
import com.example.lydevice.listener.ConnectStateChangeListener;

import java.util.LinkedList;

import tw.com.prolific.driver.pl2303.PL2303Driver;

public class DeviceDriver {
    private PL2303Driver driver;
    /**
     * Holds bytes that have been read but not yet used; bytes past a complete frame carry over to
     * later polls.
     */
    private LinkedList buffer;

    private Handler handler;
    private ConnectStateChangeListener listener;
    /**
     * The delay in milliseconds between polls; readData(int) replaces it.
     */
    private int interval = 1000;

    public DeviceDriver(UsbManager usbManager, Context context, String actionUsbPermission, ConnectStateChangeListener listener) {
        buffer = new LinkedList();
        // Every message, whatever its code, runs one more poll, so readData keeps the loop going.
        handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                readData();
            }
        };

        this.listener = listener;
        driver = new PL2303Driver(usbManager, context, actionUsbPermission);
    }

    public void connect(PL2303Driver.BaudRate baudRate, int data_bits) {
        if (driver != null) {
            if (driver.isConnected()) {
                // InitFail is always sent first, then the cause if one is found. NoPermission and
                // NotSupportChip exclude each other, because the chip check needs permission.
                if (!driver.InitByBaudRate(baudRate, data_bits)) {
                    listener.stateChange(ConnectState.InitFail);
                    if (!driver.PL2303Device_IsHasPermission()) {
                        listener.stateChange(ConnectState.NoPermission);
                    }
                    if (driver.PL2303Device_IsHasPermission() && (!driver.PL2303Device_IsSupportChip())) {
                        listener.stateChange(ConnectState.NotSupportChip);
                    }
                } else {
                    listener.stateChange(ConnectState.InitSuccess);
                }
            } else {
                listener.stateChange(ConnectState.ConnectFail);
            }
        }
    }

    public void deConnect() {
        handler.removeMessages(1100);
        if (driver != null) {
            driver.end();
            driver = null;
        }
    }

    public void init() {
        if (!driver.PL2303USBFeatureSupported()) {
            listener.stateChange(ConnectState.DeviceNotSupport);
        } else {
            listener.stateChange(ConnectState.DeviceSupport);
        }
        // When the device is already connected, neither NoDevice nor ConnectSuccess is sent.
        if (!driver.isConnected()) {
            if (!driver.enumerate()) {
                listener.stateChange(ConnectState.NoDevice);
            } else {
                listener.stateChange(ConnectState.ConnectSuccess);
            }
        }
    }

    public void readData() {
        byte[] data = new byte[9];
        if (driver != null) {
            int dataLen = driver.read(data);
            if (dataLen > 0) {
                byte[] t = new byte[dataLen];
                System.arraycopy(data, 0, t, 0, dataLen);
                for (int iIndex = 0; iIndex < t.length; iIndex++) {
                    buffer.addLast(t[iIndex]);
                }

                // Hand over one complete 9-byte frame per poll
                if (buffer.size() >= 9) {
                    LinkedList list = buffer;
                    byte[] v = new byte[9];
                    for (int index = 0; index < 9; index++) {
                        v[index] = (Byte) list.removeFirst();
                    }
                    DeviceData deviceData = DeviceDataFactory.parse(v);
                    listener.inflowData(deviceData);
                }
            }
            // The poll is rescheduled even when nothing arrived, but not once deConnect has set
            // the driver to null.
            handler.sendEmptyMessageDelayed(1100, interval);
        }
    }

    public void readData(int interval) {
        this.interval = interval;
        readData();
    }
}
