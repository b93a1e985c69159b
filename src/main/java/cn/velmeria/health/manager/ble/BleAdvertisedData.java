package cn.velmeria.health.manager.ble;

import java.util.List;
import java.util.UUID;

/**
 * The service UUIDs and local name read from a Bluetooth LE advertising record.
 */
public class BleAdvertisedData {
    private List<UUID> uuids;
    private String name;

    public BleAdvertisedData(List<UUID> uuids, String name) {
        this.uuids = uuids;
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
