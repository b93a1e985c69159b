// Stand-in for the LaYa Bluetooth meter SDK (com.guijk.layasdk): the device scan. No radio: the
// devices in range are those a test or the start example adds with addDevice.
package com.guijk.layasdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LaYaDeviceScanner {

    public interface LaYaDeviceScannerListener {
        void onScan(LaYaDeviceScanner scanner);

        void onStop(LaYaDeviceScanner scanner);
    }

    /** address -> whether it is a LaYa meter. */
    private static final Map<String, Boolean> IN_RANGE = new LinkedHashMap<>();

    private final LaYaDeviceScannerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BluetoothDevice> devices = new ArrayList<>();
    private final List<BluetoothDevice> laYaDevices = new ArrayList<>();
    private boolean scanning;

    public LaYaDeviceScanner(Context context, LaYaDeviceScannerListener listener) {
        this.listener = listener;
    }

    public static synchronized void addDevice(String address, boolean laYa) {
        IN_RANGE.put(address, laYa);
    }

    public static synchronized void clearDevices() {
        IN_RANGE.clear();
    }

    public void startScan(long timeoutMillis) {
        scanning = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Boolean> found;
                synchronized (LaYaDeviceScanner.class) {
                    found = new LinkedHashMap<>(IN_RANGE);
                }
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                for (Map.Entry<String, Boolean> e : found.entrySet()) {
                    if (!scanning) {
                        return;
                    }
                    BluetoothDevice d = adapter.getRemoteDevice(e.getKey());
                    devices.add(d);
                    if (e.getValue()) {
                        laYaDevices.add(d);
                    }
                    listener.onScan(LaYaDeviceScanner.this);
                }
            }
        });
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                stopScan();
            }
        }, timeoutMillis);
    }

    public void stopScan() {
        if (scanning) {
            scanning = false;
            handler.removeCallbacksAndMessages(null);
            listener.onStop(this);
        }
    }

    public List<BluetoothDevice> getDevices() {
        return new ArrayList<>(devices);
    }

    public List<BluetoothDevice> getLaYaDevices() {
        return new ArrayList<>(laYaDevices);
    }
}
