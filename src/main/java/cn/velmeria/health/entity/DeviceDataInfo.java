package cn.velmeria.health.entity;

/**
 * What a device reports about itself while it is being bound: its Bluetooth address.
 */
public class DeviceDataInfo implements java.io.Serializable {
	private final String mac;

	public DeviceDataInfo(String mac) {
		this.mac = mac;
	}

	public String getMac() {
		return mac;
	}
}
