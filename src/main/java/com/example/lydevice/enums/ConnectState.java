/*
 * Lists the support, connection and setup outcomes that DeviceDriver reports.
 */
package com.example.lydevice.enums;

public enum ConnectState {

    DeviceNotSupport,
    DeviceSupport,

    ConnectFail,
    ConnectSuccess,

    InitFail,
    InitSuccess,

    NoPermission,
    NotSupportChip,

    NoDevice
}
