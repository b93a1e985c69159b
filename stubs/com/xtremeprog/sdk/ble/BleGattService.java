// Stand-in for the Bluetooth LE SDK (com.xtremeprog.sdk.ble): one GATT service of a connected device.
package com.xtremeprog.sdk.ble;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BleGattService {
    private final Map<UUID, BleGattCharacteristic> characteristics = new HashMap<>();

    /** The stand-in device offers every characteristic it is asked for. */
    public synchronized BleGattCharacteristic getCharacteristic(UUID uuid) {
        BleGattCharacteristic c = characteristics.get(uuid);
        if (c == null) {
            c = new BleGattCharacteristic(uuid);
            characteristics.put(uuid, c);
        }
        return c;
    }
}
