package de.dalsavik.jtrak.com.ble.lib;

import java.util.ArrayList;
import java.util.List;

/**
 * A primary GATT service found on a BLE device: its UUID (as received, least significant byte
 * first), its handle range and the attributes found in that range.
 */
public class BLEService {

	private byte[] uuid;
	private int start;
	private int end;
	private List<BLEAttribute> attributes = new ArrayList<BLEAttribute>();

	public BLEService(byte[] uuid, int start, int end) {
		this.uuid = uuid;
		this.start = start;
		this.end = end;
	}

	public int getStart() {
		return start;
	}

	public int getEnd() {
		return end;
	}

	public List<BLEAttribute> getAttributes() {
		return attributes;
	}

	/**
	 * The UUID written most significant byte first, e.g. "1800" or
	 * "fdcdeaaa295d470ebf1504217b7aa0a0".
	 */
	public String getUuidString() {
		return uuidToString(uuid);
	}

	static String uuidToString(byte[] uuid) {
		StringBuilder s = new StringBuilder();
		for (int i = uuid.length - 1; i >= 0; i--) {
			s.append(String.format("%02x", uuid[i] & 0xFF));
		}
		return s.toString();
	}

	@Override
	public String toString() {
		return getUuidString() + " [0x" + Integer.toHexString(start) + "-0x" + Integer.toHexString(end) + "]";
	}
}
