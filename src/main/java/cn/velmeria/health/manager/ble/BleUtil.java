/*
 * Splits a BLE advertising payload into length-type records and collects 16-bit and 128-bit
 * service UUIDs plus the local name into a BleAdvertisedData. A null payload yields an empty list
 * and a null name.
 */
package cn.velmeria.health.manager.ble;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BleUtil {

    private static final String logTag = BleUtil.class.getSimpleName();

    /**
     * Parses advertised data.
     * @param data
     * @return
     */
    public static BleAdvertisedData parseAdertisedData(byte[] data) {
        List<UUID> uuids = new ArrayList<UUID>();
        String name = null;
        if (data == null) return new BleAdvertisedData(uuids, name);

        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        // Each record starts with a length byte that counts the type byte plus the data. Parsing
        // stops at a zero length or at a record longer than what remains.
        while (buffer.remaining() > 2) {
            int length = buffer.get() & 0xFF;
            if (length == 0) break;

            byte type = buffer.get();
            if (length - 1 > buffer.remaining()) break;
            switch (type) {
                case 0x02: case 0x03: // List of 16-bit UUIDs
                    while (length >= 2 && buffer.remaining() >= 2) {
                        // A 16-bit UUID, read little-endian, is placed into the Bluetooth base
                        // UUID: bytes 0D 18 give 0000180d-0000-1000-8000-00805f9b34fb.
                        uuids.add(UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", buffer.getShort())));
                        length -= 2;
                    }
                    break;
                case 0x06: case 0x07: // List of 128-bit UUIDs
                    while (length >= 16 && buffer.remaining() >= 16) {
                        // 128-bit UUIDs are little-endian, so the low half comes first.
                        long lsb = buffer.getLong();
                        long msb = buffer.getLong();
                        uuids.add(new UUID(msb, lsb));
                        length -= 16;
                    }
                    break;
                case 0x09:// name
                    // The name takes the record's data bytes, decoded as UTF-8. On an encoding
                    // error it stays null.
                    byte[] nameByte = new byte[length - 1];
                    buffer.get(nameByte);
                    try {
                        name = new String(nameByte, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    // Records of any other type are skipped by their data length.
                    buffer.position(buffer.position() + length - 1);
                    break;
            }
        }
        return new BleAdvertisedData(uuids, name);
    }
}
