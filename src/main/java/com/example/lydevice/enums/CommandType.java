/*
 * Lists the device states decoded from byte 1 of a frame.
 */
package com.example.lydevice.enums;

public enum CommandType {
    Idle,
    Start,

    CheckErr,
    PaperIn,
    PaperExpire,

    BloodIn,
    BloodErr,
    PaperOff,

    GotResult,
    SystemErr

}
