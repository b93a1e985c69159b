/*
 * Decodes a raw frame into a DeviceData and verifies its checksum. Byte 0 selects the reading
 * type, byte 1 the command state, and bytes 2..4 and 5..7 hold two three-digit ASCII numbers. A
 * null array or one shorter than nine bytes gives null, and any bytes after the ninth are ignored.
 */
package com.example.lydevice;

import com.example.lydevice.enums.CommandType;
import com.example.lydevice.enums.DataType;

public class DeviceDataFactory {
    public static DeviceData parse(byte[] bytes) {
        DeviceData deviceData = null;
        if (bytes != null && bytes.length >= 9) {
            deviceData = new DeviceData();
            // A byte 0 value other than 1, 2, 4 or 8 leaves dataType null, unless byte 1 reaches
            // the default case below.
            switch (bytes[0]) {
                case 1: {
                    deviceData.setDataType(DataType.Glucose);
                    break;
                }
                case 2: {
                    deviceData.setDataType(DataType.Cholesterol);
                    break;
                }
                case 4: {
                    deviceData.setDataType(DataType.Triglyceride);
                    break;
                }
                case 8: {
                    deviceData.setDataType(DataType.UricAcid);
                    break;
                }
            }
            switch (bytes[1]) {
                case 0:
                    deviceData.setCommandType(CommandType.Idle);
                    break;
                case 1:
                    deviceData.setCommandType(CommandType.Start);
                    break;
                case 9:
                    deviceData.setCommandType(CommandType.CheckErr);
                    break;
                case 17:
                    deviceData.setCommandType(CommandType.PaperIn);
                    break;
                case 25:
                    deviceData.setCommandType(CommandType.PaperExpire);
                    break;
                case 33:
                    deviceData.setCommandType(CommandType.BloodIn);
                    break;
                case 41:
                    deviceData.setCommandType(CommandType.BloodErr);
                    break;
                case 48:
                    deviceData.setCommandType(CommandType.PaperOff);
                    break;
                case 49:
                    deviceData.setCommandType(CommandType.GotResult);
                    break;
                case 57:
                    deviceData.setCommandType(CommandType.SystemErr);
                    break;
                // A byte 1 code not listed above leaves commandType null. It replaces byte 0's
                // type with Command and stores the code minus 0x30 as the reaction time; for
                // example, 0x35 gives 5.
                default: {
                    deviceData.setDataType(DataType.Command);
                    deviceData.setReactionTime(bytes[1] - 0x30);
                    break;
                }
            }
            // Bytes 2..4 and 5..7 are ASCII digits ('0' == 0x30)
            int hundreds = bytes[2] - 0x30;
            int tens = bytes[3] - 0x30;
            int ones = bytes[4] - 0x30;
            // Integer division drops the fraction before the value becomes a float, so the digits
            // '2', '5', '3' give 253 / 10 = 25.
            int value = (hundreds * 100 + tens * 10 + ones) / 10;
            deviceData.setTemperature(value);

            hundreds = bytes[5] - 0x30;
            tens = bytes[6] - 0x30;
            ones = bytes[7] - 0x30;
            // The second number is kept whole; for example, '1', '0', '5' give 105.
            value = (hundreds * 100 + tens * 10 + ones);
            deviceData.setData(value);

            deviceData.setBytes(bytes);

            // check runs after setBytes because it reads the stored array. A failed checksum still
            // returns the object, with isCorrect false.
            deviceData.check();

        }
        return deviceData;
    }
}
