// Stand-in for the Bluetooth LE SDK (com.xtremeprog.sdk.ble): what the service lets the app do.
package com.xtremeprog.sdk.ble;

import java.util.UUID;

public interface IBle {
    void startScan();

    void stopScan();

    boolean requestConnect(String address);

    void disconnect(String address);

    BleGattService getService(String address, UUID uuid);

    boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic);

    boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark);
}
