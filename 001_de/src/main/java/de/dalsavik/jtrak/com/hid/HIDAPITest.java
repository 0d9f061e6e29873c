/*
 * Polls a HID device from the console in an endless loop, every two seconds. Each pass opens the
 * device by fixed vendor and product id, writes two 33-byte reports, reads one 65-byte reply and
 * logs it, then lists every visible HID device. Loading the native hidapi-jni library happens in
 * the static initializer, before main runs, and a load failure ends the JVM. The listing in main
 * goes through the static manager set at startup, while the device methods each fetch, use and
 * release their own manager.
 */
package de.dalsavik.jtrak.com.hid;

import de.dalsavik.hidapi.HIDDevice;
import de.dalsavik.hidapi.HIDDeviceInfo;
import de.dalsavik.hidapi.HIDManager;
import de.dalsavik.jtrak.util.JTrakConstants;

import java.io.IOException;

import org.apache.log4j.Logger;

public class HIDAPITest {

	private static Logger logger = Logger.getLogger(HIDAPITest.class);
	/**
	 * Assigned once in main and passed to listAllDevices(HIDManager), which never releases it, so
	 * it stays usable across loop passes.
	 */
	private static HIDManager hid_mgr;

	/**
	 * Pause between blocking reads in readTimeCounter's endless loop.
	 */
	private static final long READ_UPDATE_DELAY_MS = 50;

	static final int VENDOR_ID = 0xc251;

	static final int PRODUCT_ID_SQ = 0x2006;
	static final int PRODUCT_ID_CU = 0x2007;
	public static final int PRODUCT_ID_G2 = 0x3201;

	public static final int VENDOR_ID_RELEASE = 0x2E6C;

	/**
	 * Size of the read buffer used in readTimeCounter's endless loop.
	 */
	private final static int BUFSIZE = 2048;
	private final static int MAXOBJECTS = 100;

	static {
		try {
			String lv_libraryPath = System.getProperty("java.library.path");
			logger.debug("java.library.path " + lv_libraryPath);
			// Loads the library only when getOS returns 1 or 3; for any other value nothing is
			// loaded here.
			if(JTrakConstants.getOS() == 1) {
				System.loadLibrary("hidapi-jni");
			}
			else if(JTrakConstants.getOS() == 3) {
				System.loadLibrary("hidapi-jni");
			}			
		} catch (UnsatisfiedLinkError e) {
			logger.debug("Native code library failed to load.\n" + e);
			// Status 1 ends the process, so main never starts without the native code when a load
			// is attempted.
			System.exit(1);
		}
	}

	public static void main(String[] args) throws IOException {
		hid_mgr = HIDManager.getInstance();
		logger.debug("waiting connect/disconnect...");
		// The loop never ends; an interrupted sleep only prints a stack trace, and the pass still
		// runs readDevice before listing devices.
		while (true) {
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			readDevice();
			listAllDevices(hid_mgr);
		}
	}

	/**
	 * Tries to list all hid devices.
	 * 
	 * @param hid_mgr
	 *            The manager used to list the devices.
	 */
	private static void listAllDevices(HIDManager hid_mgr) {
		String lv_libraryPath = System.getProperty("java.library.path");
		logger.debug(lv_libraryPath);

		HIDDeviceInfo[] devs;
		try {
			devs = hid_mgr.listDevices();
			logger.debug("Devices:\n\n");
			for (int n = 0; n < devs.length; ++n) {
				logger.debug("" + (n) + ".\t" + devs[n]);
				logger.debug("---------------------------------------------\n");
			}
			System.gc();
		} catch (IOException e) {
			logger.debug(e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Reads out the timecounter from the connected device.
	 */
	private static void readTimeCounter() {
		int res, i;
		// Open the device using the VID, PID,
		// and optionally the Serial number.
		
		HIDManager hid_mgr;
		try {
			hid_mgr = HIDManager.getInstance();
			HIDDevice dev = hid_mgr.openById(VENDOR_ID, PRODUCT_ID_CU, null);

			logger.debug("Manufacturer: " + dev.getManufacturerString() + "\n");
			logger.debug("Product: " + dev.getProductString() + "\n");
			logger.debug("Serial Number: " + dev.getSerialNumberString() + "\n");

			/*
			 * Initialize the Hidapi messages
			 */
			byte[] msg = new byte[33];
			// In hidapi the first byte of a written report is the report number, 0 when the device
			// uses unnumbered reports, so the remaining 32 bytes are data.
			msg[0] = 0x00;
			msg[1] = 0x01;
			msg[2] = (byte) 0xE0;
			res = dev.write(msg);
			logger.debug("res: " + res + "\n");

			msg = new byte[33];
			msg[0] = 0x00;
			msg[1] = 0x01;
			msg[2] = 0x1A;
			res = dev.write(msg);

			byte[] buf = new byte[65];
			dev.read(buf);

			logger.debug("res: " + res + "\n");
			logger.debug("rdBuf: " + buf + "\n");
			try {
				/*
				 * Read the information from the hid forever
				 */
				buf = new byte[BUFSIZE];
				
				// Makes each read wait for a report, and res holds the byte count returned.
				dev.enableBlocking();

				while (true) {
					res = dev.read(buf);
					for (i = 0; i < res; i++) {
						// Example: byte -1 becomes 255 and logs "ff"; byte 10 logs "0" and then "a
						// ", each as its own log line.
						int byte_to_display = (int) buf[i];
						// The array of bytes are signed. Need to
						// convert the negative byte strings to
						// positive.
						if (byte_to_display < 0)
							byte_to_display += 256;
						String b = Integer.toHexString(byte_to_display);
						if (byte_to_display < 16)
							logger.debug("0");
						logger.debug(b + " ");
					}
					logger.debug("");
					try {
						Thread.sleep(READ_UPDATE_DELAY_MS);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			} finally {
				// Only reached when an exception leaves the endless loop, since the loop has no
				// normal exit.
				dev.close();
				hid_mgr.release();
				System.gc();
			}
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}
	}

	private static void readDevice() {
		int res;

		HIDManager hid_mgr;
		try {
			hid_mgr = HIDManager.getInstance();
			// Passes null for the serial number, so only the vendor and product id select the
			// device.
			HIDDevice dev = hid_mgr.openById(VENDOR_ID, PRODUCT_ID_CU, null);
			try {

			logger.debug("Manufacturer: " + dev.getManufacturerString() + "\n");
			logger.debug("Product: " + dev.getProductString() + "\n");
			logger.debug("Serial Number: " + dev.getSerialNumberString() + "\n");

			/*
			 * Initialize the Hidapi messages
			 */
			byte[] msg = new byte[33];
			msg[0] = 0x00;
			msg[1] = 0x01;
			msg[2] = (byte) 0xE0;
			res = dev.write(msg);
			logger.debug("res: " + res + "\n");

			msg = new byte[33];
			msg[0] = 0x00;
			msg[1] = 0x01;
			msg[2] = 0x10;
			res = dev.write(msg);

			byte[] buf = new byte[65];
			dev.read(buf);

			logger.debug("res: " + res + "\n");
			logger.debug("rdBuf: " + buf + "\n");

			} finally {
				// Runs even when a write or read throws, so the device is closed and the manager
				// released before the catch logs the error.
				dev.close();
				hid_mgr.release();
				System.gc();
			}

		} catch (IOException e1) {
			// The error is only printed, so main's loop continues to the device listing.
			e1.printStackTrace();
		}
	}

	/**
	 * Tries to list all hid devices.
	 */
	private static void listAllDevices() {
		String lv_libraryPath = System.getProperty("java.library.path");
		logger.debug(lv_libraryPath);

		try {
			// Fetches its own manager and releases it after listing, unlike the overload that
			// takes the shared manager.
			HIDManager manager = HIDManager.getInstance();
			HIDDeviceInfo[] devs = manager.listDevices();
			logger.debug("Devices:\n\n");
			for (int n = 0; n < devs.length; ++n) {
				logger.debug("" + (n) + ".\t" + devs[n]);
				logger.debug("---------------------------------------------\n");
			}
			manager.release();
			System.gc();
		} catch (IOException e) {
			logger.debug(e.getMessage());
			e.printStackTrace();
		}
	}
}
