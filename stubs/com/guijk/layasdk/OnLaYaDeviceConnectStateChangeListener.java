// Stand-in for the LaYa Bluetooth meter SDK (com.guijk.layasdk): listener.
package com.guijk.layasdk;

public interface OnLaYaDeviceConnectStateChangeListener {
    void onLaYaDeviceConnectStateChange(LaYaDeviceConnectState newState);
}
