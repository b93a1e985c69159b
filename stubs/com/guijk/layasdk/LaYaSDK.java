// Stand-in for the LaYa Bluetooth meter SDK (com.guijk.layasdk.LaYaSDK). No radio: connectDevice
// connects to a device the scanner stand-in has in range, and the meter's measuring is handed in by
// a test or the start example with report(state, type, result).
package com.guijk.layasdk;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LaYaSDK {

    private static LaYaSDK current;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OnLaYaDeviceConnectStateChangeListener> stateListeners = new ArrayList<>();
    private final List<OnLaYaDeviceChangeListener> deviceListeners = new ArrayList<>();
    private OnReceiveLaYaCommandListener commandListener;
    private LaYaDeviceConnectState state = LaYaDeviceConnectState.DISCONNECTED;
    private final LaYaDevice device = new LaYaDevice();

    public LaYaSDK(Context context) {
    }

    /** Whether Bluetooth LE is there to use. */
    public boolean init() {
        current = this;
        return BluetoothAdapter.getDefaultAdapter() != null;
    }

    /** The SDK the app initialised last (for tests and the start example). */
    public static LaYaSDK current() {
        return current;
    }

    /** 0 ready to scan; -2 no Bluetooth LE; -3 Bluetooth is off. */
    public int checkBluetoothState() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return -2;
        }
        if (!adapter.isEnabled()) {
            return -3;
        }
        return 0;
    }

    public void setOnReceiveLaYaCommandListener(OnReceiveLaYaCommandListener listener) {
        commandListener = listener;
    }

    public void addOnLaYaDeviceConnectStateChangeListener(OnLaYaDeviceConnectStateChangeListener l) {
        if (!stateListeners.contains(l)) {
            stateListeners.add(l);
        }
    }

    public void removeOnLaYaDeviceConnectStateChangeListener(OnLaYaDeviceConnectStateChangeListener l) {
        stateListeners.remove(l);
    }

    public void addOnLaYaDeviceChangeListener(OnLaYaDeviceChangeListener l) {
        if (!deviceListeners.contains(l)) {
            deviceListeners.add(l);
        }
    }

    public void removeOnLaYaDeviceChangeListener(OnLaYaDeviceChangeListener l) {
        deviceListeners.remove(l);
    }

    public LaYaDeviceConnectState getDeviceConnectState() {
        return state;
    }

    public LaYaDevice getLaYaDevice() {
        return device;
    }

    public void connectDevice(String address) {
        setState(LaYaDeviceConnectState.CONNECTING);
        handler.post(new Runnable() {
            @Override
            public void run() {
                device.set(0, 0, "");
                setState(LaYaDeviceConnectState.CONNECTED);
            }
        });
    }

    public void disconnect() {
        if (state == LaYaDeviceConnectState.DISCONNECTED) {
            return;
        }
        setState(LaYaDeviceConnectState.DISCONNECTING);
        setState(LaYaDeviceConnectState.DISCONNECTED);
    }

    /** The connected meter reports its measure state (see LaYaDevice). */
    public void report(final int measureState, final int type, final String result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != LaYaDeviceConnectState.CONNECTED) {
                    return;
                }
                device.set(measureState, type, result);
                if (commandListener != null) {
                    commandListener.onReceiveLaYaCommand(new LaYaCommand("STATE " + measureState, "type " + type), result);
                }
                for (OnLaYaDeviceChangeListener l : new ArrayList<>(deviceListeners)) {
                    l.onLaYaDeviceChange();
                }
            }
        });
    }

    private void setState(LaYaDeviceConnectState s) {
        state = s;
        for (OnLaYaDeviceConnectStateChangeListener l : new ArrayList<>(stateListeners)) {
            l.onLaYaDeviceConnectStateChange(s);
        }
    }
}
