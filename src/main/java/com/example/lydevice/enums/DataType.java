/*
 * Lists reading kinds taken from frame byte 0, plus Command for unlisted state codes.
 */
package com.example.lydevice.enums;

public enum DataType {
    Command,

    Glucose,
    Cholesterol,
    Triglyceride,
    UricAcid
}
