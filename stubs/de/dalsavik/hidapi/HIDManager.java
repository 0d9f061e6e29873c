package de.dalsavik.hidapi;

import de.dalsavik.dcstandin.StandInDiveComputer;

import java.io.IOException;

/**
 * Stand-in for the device manager of the native hidapi wrapper (library hidapi-jni, not available
 * here). It lists the stand-in dive computer ({@link StandInDiveComputer}, chosen by the system
 * property jtrak.standin.dc) as the one attached USB HID device, and opens it.
 */
public class HIDManager {

	/** Vendor id the program opens device type 0x32 with; other types use 0xC251. */
	private static final int VENDOR_ID_RELEASE = 0x2E6C;
	private static final int VENDOR_ID_TEST = 0xC251;

	private static HIDManager instance = null;

	private HIDManager() {
	}

	public static synchronized HIDManager getInstance() throws IOException {
		if (instance == null) {
			instance = new HIDManager();
		}
		return instance;
	}

	/**
	 * @return the attached devices: the stand-in dive computer, or none
	 */
	public HIDDeviceInfo[] listDevices() throws IOException {
		StandInDiveComputer dc = StandInDiveComputer.current();
		if (dc == null) {
			return new HIDDeviceInfo[0];
		}
		return new HIDDeviceInfo[] { info(dc) };
	}

	public HIDDevice openById(int vendor_id, int product_id, String serial_number) throws IOException {
		StandInDiveComputer dc = StandInDiveComputer.current();
		if (dc == null) {
			throw new HIDDeviceNotFoundException();
		}
		HIDDeviceInfo info = info(dc);
		if (info.getVendor_id() != vendor_id || info.getProduct_id() != product_id
				|| (serial_number != null && !serial_number.equals(info.getSerial_number()))) {
			throw new HIDDeviceNotFoundException();
		}
		return new HIDDevice(dc, info);
	}

	public HIDDevice openByPath(String path) throws IOException {
		StandInDiveComputer dc = StandInDiveComputer.current();
		if (dc == null || !info(dc).getPath().equals(path)) {
			throw new HIDDeviceNotFoundException();
		}
		return new HIDDevice(dc, info(dc));
	}

	public void release() {
	}

	private static HIDDeviceInfo info(StandInDiveComputer dc) {
		int pid = dc.getDeviceType() == 0x32 ? 0x3201 : 0x2006;
		int vid = dc.getDeviceType() == 0x32 ? VENDOR_ID_RELEASE : VENDOR_ID_TEST;
		return new HIDDeviceInfo("/dev/hidraw-standin", vid, pid, "standin-" + dc.getDeviceType(), "stand-in",
				"dive computer type " + dc.getDeviceType());
	}
}
