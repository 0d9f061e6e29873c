/*
 * Holds a HID device's path, vendor and product ids, serial and name strings, fixed at
 * construction; toString shows the ids in hex.
 */
package de.dalsavik.hidapi;

/**
 * Stand-in for the device description of the native hidapi wrapper (library hidapi-jni, not
 * available here). Holds the values {@link HIDManager#listDevices()} reports for the stand-in dive
 * computer.
 */
public class HIDDeviceInfo {

	private final String path;
	private final int vendor_id;
	private final int product_id;
	private final String serial_number;
	private final String manufacturer_string;
	private final String product_string;

	HIDDeviceInfo(String path, int vendor_id, int product_id, String serial_number, String manufacturer_string,
			String product_string) {
		this.path = path;
		this.vendor_id = vendor_id;
		this.product_id = product_id;
		this.serial_number = serial_number;
		this.manufacturer_string = manufacturer_string;
		this.product_string = product_string;
	}

	public String getPath() {
		return path;
	}

	public int getVendor_id() {
		return vendor_id;
	}

	public int getProduct_id() {
		return product_id;
	}

	public String getSerial_number() {
		return serial_number;
	}

	public String getManufacturer_string() {
		return manufacturer_string;
	}

	public String getProduct_string() {
		return product_string;
	}

	@Override
	public String toString() {
		return "HIDDeviceInfo [path=" + path + ", vendor_id=0x" + Integer.toHexString(vendor_id) + ", product_id=0x"
				+ Integer.toHexString(product_id) + ", serial_number=" + serial_number + ", manufacturer_string="
				+ manufacturer_string + ", product_string=" + product_string + "]";
	}
}
