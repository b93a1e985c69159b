// Stand-in for the Bluetooth LE SDK's service (com.xtremeprog.sdk.ble.BleService). No radio: the
// devices "in range" are the ones a test or the start example adds with addDevice; a scan reports
// them, a connect succeeds at once, what the app writes is taken, and what the device
// sends is handed in with receive(). Every event goes out as a local broadcast as the SDK's did.
package com.xtremeprog.sdk.ble;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Two static fields link the static test hooks to the bound instance: a registry of device
 * addresses, and a reference to the live service that onCreate and getBleInterface set. Through
 * that reference, receive broadcasts only when the address is the one that last requested
 * notification, and it tags the notified characteristic's UUID. requestConnect refuses addresses
 * that are not registered and otherwise broadcasts connected and then service-discovered, while
 * disconnect broadcasts only for the notifying address. getService keeps one service object per
 * address-and-UUID pair, so characteristics and their written values persist across calls.
 */
public class BleService extends Service {

    public static final String BLE_SERVICE_READY = "com.xtremeprog.sdk.ble.service_ready";
    public static final String BLE_NOT_SUPPORTED = "com.xtremeprog.sdk.ble.not_supported";
    public static final String BLE_DEVICE_FOUND = "com.xtremeprog.sdk.ble.device_found";
    public static final String BLE_GATT_CONNECTED = "com.xtremeprog.sdk.ble.gatt_connected";
    public static final String BLE_GATT_DISCONNECTED = "com.xtremeprog.sdk.ble.gatt_disconnected";
    public static final String BLE_SERVICE_DISCOVERED = "com.xtremeprog.sdk.ble.service_discovered";
    public static final String BLE_CHARACTERISTIC_CHANGED = "com.xtremeprog.sdk.ble.characteristic_changed";

    public static final String EXTRA_ADDR = "ADDRESS";
    public static final String EXTRA_NAME = "NAME";
    public static final String EXTRA_SCAN_RECORD = "SCAN_RECORD";
    public static final String EXTRA_UUID = "UUID";
    public static final String EXTRA_VALUE = "VALUE";

    /** Devices in range: address -> name. */
    private static final Map<String, String> DEVICES = new LinkedHashMap<>();
    private static BleService running;

    private final IBinder binder = new LocalIBinder();
    private final Ble ble = new Ble();
    private String notifying;
    private UUID notifyUuid;

    public class LocalIBinder extends Binder {
        public BleService getService() {
            return BleService.this;
        }
    }

    public static IntentFilter getIntentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BLE_SERVICE_READY);
        filter.addAction(BLE_NOT_SUPPORTED);
        filter.addAction(BLE_DEVICE_FOUND);
        filter.addAction(BLE_GATT_CONNECTED);
        filter.addAction(BLE_GATT_DISCONNECTED);
        filter.addAction(BLE_SERVICE_DISCOVERED);
        filter.addAction(BLE_CHARACTERISTIC_CHANGED);
        return filter;
    }

    /** A device comes into range (a test's or the start example's device). */
    public static synchronized void addDevice(String name, String address) {
        DEVICES.put(address, name);
    }

    public static synchronized void clearDevices() {
        DEVICES.clear();
    }

    /** The connected device sends these bytes on its notifying characteristic. */
    public static void receive(String address, byte[] value) {
        BleService s = running;
        if (s != null && address.equals(s.notifying)) {
            Intent i = new Intent(BLE_CHARACTERISTIC_CHANGED);
            i.putExtra(EXTRA_ADDR, address);
            i.putExtra(EXTRA_UUID, s.notifyUuid == null ? "" : s.notifyUuid.toString());
            i.putExtra(EXTRA_VALUE, value);
            s.sendBroadcast(i);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = this;
    }

    @Override
    public void onDestroy() {
        if (running == this) {
            running = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Handing out the interface means the service is up; the app may scan now. */
    public IBle getBleInterface() {
        running = this;
        sendBroadcast(new Intent(BLE_SERVICE_READY));
        return ble;
    }

    private void send(String action, String address) {
        Intent i = new Intent(action);
        i.putExtra(EXTRA_ADDR, address);
        sendBroadcast(i);
    }

    private class Ble implements IBle {
        private final Map<String, BleGattService> services = new LinkedHashMap<>();

        @Override
        public void startScan() {
            Map<String, String> found;
            synchronized (BleService.class) {
                found = new LinkedHashMap<>(DEVICES);
            }
            for (Map.Entry<String, String> d : found.entrySet()) {
                Intent i = new Intent(BLE_DEVICE_FOUND);
                i.putExtra(EXTRA_ADDR, d.getKey());
                i.putExtra(EXTRA_NAME, d.getValue());
                sendBroadcast(i);
            }
        }

        @Override
        public void stopScan() {
        }

        @Override
        public boolean requestConnect(String address) {
            synchronized (BleService.class) {
                if (!DEVICES.containsKey(address)) {
                    return false;
                }
            }
            send(BLE_GATT_CONNECTED, address);
            send(BLE_SERVICE_DISCOVERED, address);
            return true;
        }

        @Override
        public void disconnect(String address) {
            if (address.equals(notifying)) {
                notifying = null;
                send(BLE_GATT_DISCONNECTED, address);
            }
        }

        @Override
        public synchronized BleGattService getService(String address, UUID uuid) {
            String key = address + "/" + uuid;
            BleGattService s = services.get(key);
            if (s == null) {
                s = new BleGattService();
                services.put(key, s);
            }
            return s;
        }

        @Override
        public boolean requestCharacteristicNotification(String address, BleGattCharacteristic characteristic) {
            notifying = address;
            notifyUuid = characteristic.getUuid();
            return true;
        }

        @Override
        public boolean requestWriteCharacteristic(String address, BleGattCharacteristic characteristic, String remark) {
            return true;
        }
    }
}
