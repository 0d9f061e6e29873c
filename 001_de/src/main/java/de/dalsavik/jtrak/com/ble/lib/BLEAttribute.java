package de.dalsavik.jtrak.com.ble.lib;

/**
 * An attribute of a GATT service found on a BLE device: its type UUID (as received, least
 * significant byte first) and its handle.
 */
public class BLEAttribute {

	private byte[] uuid;
	private int handle;

	public BLEAttribute(byte[] uuid, int handle) {
		this.uuid = uuid;
		this.handle = handle;
	}

	public String getUuidString() {
		return BLEService.uuidToString(uuid);
	}

	@Override
	public String toString() {
		return "0x" + Integer.toHexString(handle) + " " + getUuidString();
	}
}
