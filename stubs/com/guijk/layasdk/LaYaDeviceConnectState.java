// Stand-in for the LaYa Bluetooth meter SDK (com.guijk.layasdk): connection states.
package com.guijk.layasdk;

public enum LaYaDeviceConnectState {
    CONNECTING,
    CONNECTED,
    DISCONNECTING,
    DISCONNECTED
}
