package de.dalsavik.jtrak.com.ble.lib;

import java.util.Hashtable;

/**
 * A BLE device seen in a scan: address, advertised name, signal strength and the services found
 * on it after connecting (keyed by UUID string).
 */
public class BLEDevice {

	private String address;
	private String name = "";
	private int rssi = 0;
	private Hashtable<String, BLEService> services = new Hashtable<String, BLEService>();

	public BLEDevice(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRssi() {
		return rssi;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	public Hashtable<String, BLEService> getServices() {
		return services;
	}

	/**
	 * The services and their attributes, one per line.
	 */
	public String getGATTDescription() {
		StringBuilder s = new StringBuilder(toString());
		for (BLEService srv : services.values()) {
			s.append("\n  ").append(srv);
			for (BLEAttribute att : srv.getAttributes()) {
				s.append("\n    ").append(att);
			}
		}
		return s.toString();
	}

	/**
	 * Shown in the device list.
	 */
	@Override
	public String toString() {
		return name + " [" + address + "] " + rssi + " dBm";
	}
}
