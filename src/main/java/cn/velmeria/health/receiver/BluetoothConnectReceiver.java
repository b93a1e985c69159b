/*
 * Answers Bluetooth pairing requests for four device names by supplying a fixed PIN and bonding
 * without user input. Each match aborts the broadcast and then calls ClsUtils helpers in order:
 * set PIN, create bond, and for three of the names cancel pairing user input. Any exception raised
 * along the way is caught and printed, so the receiver never fails the broadcast.
 */
package cn.velmeria.health.receiver;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.velmeria.health.util.ClsUtils;

public class BluetoothConnectReceiver extends BroadcastReceiver {

    private final String tag = "BluetoothConnectReceiver";

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(tag, "BluetoothConnectReceiver -> " + "BluetoothConnectReceiver start!");
        // Only pairing-request broadcasts are handled; any other action does nothing.
        if (intent.getAction().equals("android.bluetooth.device.action.PAIRING_REQUEST")) {
            BluetoothDevice btDevice = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
            Log.i(tag, "BluetoothConnectReceiver -> " + "ddd");
            // Known devices are paired automatically with their fixed PIN
            try {
                // If the device extra is missing, getName throws NullPointerException here, which
                // the catch below absorbs.
                Log.i(tag, "BluetoothConnectReceiver -> " + "Device Name = " + btDevice.getName());

                // Names are compared exactly and case-sensitively, so a device named "ymetech"
                // gets no automatic pairing. abortBroadcast only takes effect when the broadcast
                // is ordered and stops lower-priority receivers from seeing it.
                if ("YMETECH".equals(btDevice.getName())) {
                    abortBroadcast();
                    ClsUtils.setPin(btDevice.getClass(), btDevice, "1234");
                    ClsUtils.createBond(btDevice.getClass(), btDevice);
                    ClsUtils.cancelPairingUserInput(btDevice.getClass(), btDevice);
                }
                if ("MEDXING-BGM".equals(btDevice.getName())) {
                    abortBroadcast();
                    ClsUtils.setPin(btDevice.getClass(), btDevice, "1234");
                    ClsUtils.createBond(btDevice.getClass(), btDevice);
                    ClsUtils.cancelPairingUserInput(btDevice.getClass(), btDevice);
                }
                if ("BPM-168".equals(btDevice.getName())) {
                    abortBroadcast();
                    ClsUtils.setPin(btDevice.getClass(), btDevice, "1234");
                    ClsUtils.createBond(btDevice.getClass(), btDevice);
                    ClsUtils.cancelPairingUserInput(btDevice.getClass(), btDevice);
                }
                // The scale uses PIN "0000" and, unlike the other three names, skips
                // cancelPairingUserInput.
                if ("Electronic Scale".equals(btDevice.getName())) {
                    abortBroadcast();
                    ClsUtils.setPin(btDevice.getClass(), btDevice, "0000");
                    ClsUtils.createBond(btDevice.getClass(), btDevice);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
