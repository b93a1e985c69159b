// Stand-in for the Prolific PL2303 USB serial driver (tw.com.prolific.driver.pl2303) that the LaYa
// USB meter talks through. No USB: a test or the start example puts bytes in with feed() and
// read() hands them to the app's com.example.lydevice.DeviceDriver as the serial line would.
package tw.com.prolific.driver.pl2303;

import android.content.Context;
import android.hardware.usb.UsbManager;

import java.util.ArrayDeque;

public class PL2303Driver {

    public enum BaudRate { B9600 }

    private static final ArrayDeque<Byte> LINE = new ArrayDeque<>();
    private boolean connected;

    public PL2303Driver(UsbManager usbManager, Context context, String actionUsbPermission) {
    }

    /** Bytes the meter sends; read() returns them in order. */
    public static void feed(byte[] bytes) {
        synchronized (LINE) {
            for (byte b : bytes) {
                LINE.addLast(b);
            }
        }
    }

    public boolean PL2303USBFeatureSupported() {
        return true;
    }

    public boolean enumerate() {
        connected = true;
        return connected;
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean InitByBaudRate(BaudRate baudRate, int timeout) {
        return connected;
    }

    public boolean PL2303Device_IsHasPermission() {
        return true;
    }

    public boolean PL2303Device_IsSupportChip() {
        return true;
    }

    public int read(byte[] buffer) {
        int n = 0;
        synchronized (LINE) {
            while (n < buffer.length && !LINE.isEmpty()) {
                buffer[n++] = LINE.removeFirst();
            }
        }
        return n;
    }

    public void end() {
        connected = false;
    }
}
