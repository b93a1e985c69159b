package cn.velmeria.health.manager.ble;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.velmeria.health.manager.bluetooth.MeasureDataHanlder;
import cn.velmeria.health.util.CommonUtils;
import cn.velmeria.health.util.log.Loger;

import com.xtremeprog.sdk.ble.BleGattService;
import com.xtremeprog.sdk.ble.BleService;

import java.util.UUID;

/**
 * Receives the broadcasts of the BLE service for one BleManager session: scans when the service is
 * ready, connects to the first device that judgeDevice accepts, subscribes to its data and hands
 * every packet to the handler of the session's device type.
 */
class BleManagerReceiver extends BroadcastReceiver {

    /** The data service of the 39 devices, with its notify (read) and write characteristics. */
    static final UUID SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    static final UUID READ_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /** How long a scan may look for the device before the session times out. */
    static final int SCAN_TIME = 8 * 1000;
    /** How long the device may take to send its data once connected. */
    static final int SYNC_TIME = 60 * 1000;

    private final BleManager manager;

    BleManagerReceiver(BleManager manager) {
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String address = intent.getStringExtra(BleService.EXTRA_ADDR);
        if (manager.isDisconnected || action == null) {
            return;
        }
        if (BleService.BLE_SERVICE_READY.equals(action)) {
            if (!manager.isMeasuring && manager.bleInterface != null) {
                manager.isMeasuring = true;
                manager.scanTimeout.request(manager.deviceType, SCAN_TIME);
                manager.bleInterface.startScan();
            }
        } else if (BleService.BLE_NOT_SUPPORTED.equals(action)) {
            manager.callback.onMeasureError();
        } else if (BleService.BLE_DEVICE_FOUND.equals(action)) {
            String name = intent.getStringExtra(BleService.EXTRA_NAME);
            byte[] scanRecord = intent.getByteArrayExtra(BleService.EXTRA_SCAN_RECORD);
            if (name == null && scanRecord != null) {
                name = BleUtil.parseAdertisedData(scanRecord).getName();
            }
            // Only the first accepted device is taken; the scan stops there.
            if ("".equals(manager.deviceAddress) && manager.judgeDevice(name)) {
                manager.scanTimeout.cancel(manager.deviceType);
                manager.bleInterface.stopScan();
                manager.deviceAddress = address;
                manager.callback.onDeviceDiscovered();
                manager.bleInterface.requestConnect(address);
            }
        } else if (BleService.BLE_GATT_CONNECTED.equals(action)) {
            manager.connectTimeout.cancel(manager.deviceType);
            manager.callback.onDeviceConnected(address);
        } else if (BleService.BLE_SERVICE_DISCOVERED.equals(action)) {
            BleGattService service = manager.bleInterface.getService(address, SERVICE_UUID);
            if (service == null) {
                manager.callback.onMeasureError();
                return;
            }
            manager.readCharacteristic = service.getCharacteristic(READ_UUID);
            manager.writeCharacteristic = service.getCharacteristic(WRITE_UUID);
            manager.bleInterface.requestCharacteristicNotification(address, manager.readCharacteristic);
            manager.syncTimeout.request(manager.deviceType, SYNC_TIME);
            startDeviceSession(address);
        } else if (BleService.BLE_CHARACTERISTIC_CHANGED.equals(action)) {
            byte[] value = intent.getByteArrayExtra(BleService.EXTRA_VALUE);
            if (value == null || value.length == 0) {
                return;
            }
            manager.isReceiving = true;
            dispatch(address, value);
        } else if (BleService.BLE_GATT_DISCONNECTED.equals(action)) {
            // A disconnect after the result, or one this session asked for, is no failure.
            if (!manager.isMeasureFinished && !manager.isBpDataError) {
                manager.callback.onDeviceDisconnected();
            }
        }
    }

    /** What the app sends first once the device's data service is open. */
    private void startDeviceSession(String address) {
        switch (manager.deviceType) {
            case 4:// 39体重秤: 用户信息
                manager.isScaleReady = true;
                manager.isWeightMeasuring = true;
                write(address, CommonUtils.hexStringToBytes(MeasureDataHanlder.get39ScaleSendData()));
                break;
            case 5:// 手环: 请求设备编号，开始同步
                write(address, CommonUtils.hexStringToBytes(MeasureDataHanlder.get39BraceletSyncDeviceNumberCmd()));
                break;
            default:// 三脂仪、血压计 测量完自己发数据
                break;
        }
    }

    private void write(String address, byte[] value) {
        manager.writeCharacteristic.setValue(value);
        manager.bleInterface.requestWriteCharacteristic(address, manager.writeCharacteristic, "");
    }

    private void dispatch(String address, byte[] value) {
        Loger.log(manager.logTag, manager.logTag + "->onReceive()->data:" + CommonUtils.bytesToHexString(value, value.length));
        switch (manager.deviceType) {
            case 0:
                manager.handlePicoocData(address, value);
                break;
            case 3:
                manager.handleBpData(address, value);
                break;
            case 4:
                manager.handleScaleData(address, value);
                break;
            case 5:
                // Steps come first; once they are done the packets belong to the sleep sync.
                if (manager.isStepSyncDone) {
                    manager.handleSleepData(address, value);
                } else {
                    manager.handleBraceletData(address, value);
                }
                break;
            default:
                break;
        }
    }
}
