/*
 * Receives DeviceDriver's connection state changes and each frame it parses.
 */
package com.example.lydevice.listener;

import com.example.lydevice.DeviceData;
import com.example.lydevice.enums.ConnectState;

public interface ConnectStateChangeListener {
    void inflowData(DeviceData deviceData);
    void stateChange(ConnectState state);
}
