package de.dalsavik.jtrak.com.hid;

import de.dalsavik.hidapi.HIDDevice;
import de.dalsavik.hidapi.HIDDeviceInfo;
import de.dalsavik.hidapi.HIDDeviceNotFoundException;
import de.dalsavik.hidapi.HIDManager;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.JTrakConstants;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Implementations perform the work on the HID interface.
 */
public abstract class HIDService extends Observable {
	/** a logger instance */
	private static Logger logger = Logger.getLogger(HIDService.class);

	/**
	 * Set by readFromDC and both writeToDC methods. It is closed in their finally blocks but stays
	 * assigned afterwards.
	 */
	protected HIDDevice dev = null;
	/**
	 * Static, so these values are shared by every service. They keep their values between calls: a
	 * scan that finds no matching device leaves the previous product ID and path in place.
	 */
	private static int productID = 0;
	private static String path = "";

	/** Latest G2 firmware version; an installed version below it gets the update notice. */
	private int firmwareVersionG2 = 0x12;

	/**
	 * Report layout: byte 0 is the report number (always 0), byte 1 is the payload length, and the
	 * payload starts at byte 2.
	 */
	private final int PROTOCOL_REPORT_NUMBER = 0;
	private final int PROTOCOL_LENGTH = 1;
	private final int PROTOCOL_DATA = 2;

	/**
	 * Execute this task.
	 * 
	 * @return the result object
	 * @throws IOException if communication errors occur.
	 */
	protected abstract Object execute() throws IOException;

	protected abstract Object execute(GalileoSettings settings) throws IOException;

	/**
	 * Execute this task.
	 * 
	 * @return the result object
	 * @throws IOException if communication errors occur.
	 */
	protected abstract Object execute(File file) throws IOException;

	/**
	 * Sends a message to all observers. The observers are informed, that the state of this service
	 * changed.
	 * 
	 * @param msg the message
	 */
	protected void sendMessage(Message msg) {
		// publish changes to all observers
		setChanged();
		this.notifyObservers(msg);
		// clear changed flag for the next update
		clearChanged();
	}

	/**
	 * Sends a command to the DC
	 * 
	 * @param cmd
	 * @param isSquare
	 */
	protected void write(byte cmd, boolean isSquare) {
		// Square mode sends a 33-byte zero-padded report and then pauses. Otherwise a 3-byte
		// report is sent with no pause.
		if (isSquare) {
			writeSQ(cmd);
		}
		else {
			byte[] wrdBuf = new byte[3];

			wrdBuf[PROTOCOL_REPORT_NUMBER] = 0x00;
			wrdBuf[PROTOCOL_LENGTH] = 0x01;
			wrdBuf[PROTOCOL_DATA] = cmd;

			try {
				logger.debug("send cmd: " + ByteUtils.bytesToString(wrdBuf));
				dev.write(wrdBuf);
			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}

		}

	}

	private void writeSQ(byte cmd) {
		// 33 bytes = report number + length byte + 31 data bytes.
		final int BUFSIZE_WRD = 33;

		byte[] wrdBuf = new byte[BUFSIZE_WRD];

		wrdBuf[PROTOCOL_REPORT_NUMBER] = 0x00;
		wrdBuf[PROTOCOL_LENGTH] = 0x01;
		wrdBuf[PROTOCOL_DATA] = cmd;
		try {
			logger.debug("send cmd: " + ByteUtils.bytesToString(wrdBuf));
			dev.write(wrdBuf);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}

		pauseForSquare();

	}

	/**
	 * Sends a commands incl. data to the DC. E.g. ID and Checksum
	 * 
	 * @param data incl. command, flag and data
	 */
	protected void write(byte[] data, boolean isSquare) {
		if (isSquare) {
			writeSQ(data);
		}
		else {
			logger.debug("data length -> " + data.length);
			byte[] wrdBuf = new byte[data.length + 2];

			wrdBuf[PROTOCOL_REPORT_NUMBER] = 0x00;
			// The cast keeps only the low 8 bits, so 300 data bytes would be announced as 44. A
			// 28-byte packet gives a 30-byte report with length 28.
			wrdBuf[PROTOCOL_LENGTH] = (byte) data.length;

			for (int i = 0; i < data.length; i++) {
				wrdBuf[PROTOCOL_DATA + i] = data[i];
			}

			try {
				logger.debug("send cmd: " + ByteUtils.bytesToString(wrdBuf));
				dev.write(wrdBuf);
			}
			catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private void writeSQ(byte[] data) {
		final int BUFSIZE_WRD = 33;

		byte[] wrdBuf = new byte[BUFSIZE_WRD];

		wrdBuf[PROTOCOL_REPORT_NUMBER] = 0x00;
		// The length byte is always 4 here, whatever data.length is. Data longer than 31 bytes
		// throws ArrayIndexOutOfBoundsException.
		wrdBuf[PROTOCOL_LENGTH] = (byte) 0x04;

		for (int i = 0; i < data.length; i++) {
			wrdBuf[PROTOCOL_DATA + i] = data[i];
		}

		try {
			logger.debug("send cmd: " + ByteUtils.bytesToString(wrdBuf));
			dev.write(wrdBuf);
		}
		catch (IOException e) {
			throw new RuntimeException(e);
		}
		pauseForSquare();
	}

	private void pauseForSquare() {
		// OS code 3 waits 300 ms and all others wait 200 ms. An interrupt cuts the pause short,
		// and catching it clears the thread's interrupt flag.
		if (JTrakConstants.getOS() == 3) {
			try {
				Thread.sleep(300);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		else {
			try {
				Thread.sleep(200);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	protected Vector<Byte> read() throws IOException {
		// Byte 0 of the reply is the payload length, and bytes 1 to length are returned. A length
		// byte above 127 reads as negative and gives an empty result. An IOException is passed on
		// to the caller.
		final int SizeOfByteArray = 65;
		Vector<Byte> data = new Vector<Byte>();

		byte[] buf = new byte[SizeOfByteArray];
		try {
			dev.enableBlocking();
			dev.read(buf);
			int lv_size = buf[0];

			logger.debug("size payload: " + lv_size);

			for (int i = 1; i <= lv_size; i++) {
				data.add(buf[i]);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			throw e;
		}
		try {
			Thread.sleep(0);
		}
		catch (InterruptedException e) {
			e.printStackTrace();
		}
		return data;
	}

	/**
	 * Executes this command on the HID daemon.
	 * 
	 * @return the result of this command.
	 * @throws Exception when there's a problem with the connection to the DC.
	 */
	protected Object readFromDC(Object lv_res) throws Exception {
		// Sends message 100, picks a device, opens it and runs execute(). It sends message 101
		// from both finally blocks, so observers get it twice. On any exception it sends
		// message 7 and rethrows, HIDDeviceNotFoundException included.
		HIDManager connection = null;
		try {
			// notify the UI that the device access starts
			sendMessage(Message.createMessage(100, new IrdaStatusMessage(new Integer(100))));

			connection = HIDManager.getInstance();

			HIDDeviceInfo[] devs = connection.listDevices();

			for (int i = 0; i < devs.length; i++) {
				logger.debug("" + i + ".\t" + devs[i]);
				logger.debug("---------------------------------------------" + "\n");
			}

			// @todo: avoid problems with more than one DC, so we only use
			// last DC found
			for (int i = (devs.length - 1); i >= 0; i--) {
				// check if there is a divecomputer with ProductID Galileo
				if (devs[i].getProduct_id() == 0x2006) {
					// Only these three product IDs are accepted. If none is present, productID and
					// path keep whatever earlier calls left.
					setProductID(0x2006);
					setPath(devs[i].getPath());
					break;
				}
				// or check if there is a divecomputer with ProductID Cobra
				else if (devs[i].getProduct_id() == 0x2007) {
					setProductID(0x2007);
					setPath(devs[i].getPath());
					break;
				}
				// or check if there is a divecomputer with ProductID Cobra 2
				else if (devs[i].getProduct_id() == 0X3201) {
					setProductID(0x3201);
					setPath(devs[i].getPath());
					break;
				}
			}

			logger.debug("productID\t: " + getProductID());
			logger.debug("path\t\t: " + getPath());

			try {
				logger.debug("connection.openByPath(path)");

				// on this OS the device is opened by vendor and product id
				if (JTrakConstants.getOS() == 1) {
					// On OS code 1 the scanned path is ignored. Vendor 0x2E6C is used for product
					// 0x3201 and vendor 0xC251 for every other product ID, including one left over
					// from an earlier scan.
					if (getProductID() == 0x3201) {
						dev = connection.openById(0x2E6C, getProductID(), null);
					}
					else {
						dev = connection.openById(0xC251, getProductID(), null);
					}
				}
				// otherwise the device is opened by its path
				else if (getPath() != "") {
					dev = connection.openByPath(getPath());
				}

				// Execute the command
				lv_res = execute();

				logger.debug("waiting connect/disconnect...");

			}
			catch (HIDDeviceNotFoundException e) {
				logger.debug("HIDDeviceNotFoundException...");
				throw e;
			}
			finally {
				// HIDmanager return finished
				sendMessage(Message.createMessage(101,
						new IrdaStatusMessage(new Integer(100))));
				if (dev != null) {
					dev.close();
				}
			}

		}
		catch (Exception ex) {
			// there is an error we send this to the UI
			sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(-1))));
			throw ex;
		}
		finally {
			// The second 101 message; the inner finally has already sent one.
			sendMessage(Message.createMessage(101,
					new IrdaStatusMessage(new Integer(100))));
			// release the HID manager on this OS
			if (JTrakConstants.getOS() == 1)
				connection.release();
			// force garbage collection
			System.gc();
		}
		return lv_res;
	}

	/**
	 * Executes this command on the HID daemon.
	 * 
	 * @return the result of this command.
	 * @throws Exception when there's a problem with the connection to the DC.
	 */
	public GalileoSettings writeToDC(GalileoSettings settings) throws Exception {
		// Same sequence as readFromDC, but runs execute(settings). A result that is not a
		// GalileoSettings throws ClassCastException at the return; null passes through.
		Object lv_res = null;
		HIDManager connection = HIDManager.getInstance();

		try {
			// notify the UI that the device access starts
			sendMessage(Message.createMessage(100, new IrdaStatusMessage(new Integer(100))));

			HIDDeviceInfo[] devs = connection.listDevices();

			for (int i = 0; i < devs.length; i++) {
				logger.debug("" + i + ".\t" + devs[i]);
				logger.debug("---------------------------------------------" + "\n");
			}

			// @todo: avoid problems with more than one DC, so we only use
			// last DC found
			for (int i = (devs.length - 1); i >= 0; i--) {

				// check if there is a divecomputer with ProductID Galileo
				if (devs[i].getProduct_id() == 0x2006) {
					setProductID(devs[i].getProduct_id());
					setPath(devs[i].getPath());
					break;
				}
				// or check if there is a divecomputer with ProductID Cobra
				else if (devs[i].getProduct_id() == 0x2007) {
					setProductID(devs[i].getProduct_id());
					setPath(devs[i].getPath());
					break;
				}
				// or check if there is a divecomputer with ProductID Cobra 2
				else if (devs[i].getProduct_id() == 0X3201) {
					setProductID(devs[i].getProduct_id());
					setPath(devs[i].getPath());
					break;
				}
			}

			logger.debug("productID\t: " + getProductID());
			logger.debug("path\t\t: " + getPath());
			try {
				logger.debug("connection.openByPath/ID");

				// on this OS the device is opened by vendor and product id
				if (JTrakConstants.getOS() == 1) {
					if (getProductID() == 0x3201) {
						dev = connection.openById(0x2E6C, getProductID(), null);
					}
					else {
						dev = connection.openById(0xC251, getProductID(), null);
					}
				}
				// otherwise the device is opened by its path
				else if (getPath() != "") {
					dev = connection.openByPath(getPath());
				}
				// no DC was found, so report this to Logger
				else {
					logger.debug("execute()");
				}

				// Execute the command
				lv_res = execute(settings);

				logger.debug("waiting connect/disconnect...");

			}
			catch (HIDDeviceNotFoundException e) {
				logger.debug("HIDDeviceNotFoundException...");
				throw e;
			}
			finally {
				sendMessage(Message.createMessage(101,
						new IrdaStatusMessage(new Integer(100))));
				if (dev != null) {
					dev.close();
				}
			}

		}
		catch (Exception ex) {
			// there is an error we send this to the UI
			sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(-1))));
			throw ex;
		}
		finally {
			sendMessage(Message.createMessage(101,
					new IrdaStatusMessage(new Integer(100))));
			// release the HID manager on this OS
			if (JTrakConstants.getOS() == 1)
				connection.release();

			// force garbage collection
			System.gc();
		}

		return (GalileoSettings) lv_res;
	}

	/**
	 * Writes the given file to the DC.
	 * 
	 * @param file the firmware for the DC
	 */
	public void writeToDC(File file) throws Exception {
		// Same sequence as readFromDC, but runs execute(file) and discards its result.
		HIDManager connection = HIDManager.getInstance();
		try {
			// notify the UI that the device access starts
			sendMessage(Message.createMessage(100, new IrdaStatusMessage(new Integer(100))));

			HIDDeviceInfo[] devs = connection.listDevices();

			for (int i = 0; i < devs.length; i++) {
				logger.debug("" + i + ".\t" + devs[i]);
				logger.debug("---------------------------------------------" + "\n");
			}

			// Todo: avoid problems with more than one DC, so we only use
			// last DC found
			for (int i = (devs.length - 1); i >= 0; i--) {

				// check if there is a divecomputer with ProductID Galileo
				if (devs[i].getProduct_id() == 0x2006) {
					setProductID(devs[i].getProduct_id());
					setPath(devs[i].getPath());
					break;
				}
				// or check if there is a divecomputer with ProductID Cobra
				else if (devs[i].getProduct_id() == 0x2007) {
					setProductID(devs[i].getProduct_id());
					setPath(devs[i].getPath());
					break;
				}
				// or check if there is a divecomputer with ProductID Cobra 2
				else if (devs[i].getProduct_id() == 0X3201) {
					setProductID(devs[i].getProduct_id());
					setPath(devs[i].getPath());
					break;
				}
			}

			logger.debug("productID\t: " + getProductID());
			logger.debug("path\t\t: " + getPath());
			try {
				logger.debug("connection.openByPath/ID");

				// on this OS the device is opened by vendor and product id
				if (JTrakConstants.getOS() == 1) {
					if (getProductID() == 0x3201) {
						dev = connection.openById(0x2E6C, getProductID(), null);
					}
					else {
						dev = connection.openById(0xC251, getProductID(), null);
					}
				}
				// otherwise the device is opened by its path
				else if (getPath() != "") {
					dev = connection.openByPath(getPath());
				}
				// no DC was found, so report this to Logger
				else {
					logger.debug("execute()");
				}

				// Execute the command
				execute(file);

				logger.debug("waiting connect/disconnect...");

			}
			catch (HIDDeviceNotFoundException e) {
				logger.debug("HIDDeviceNotFoundException...");
				throw e;
			}
			finally {
				sendMessage(Message.createMessage(101,
						new IrdaStatusMessage(new Integer(100))));
				if (dev != null) {
					dev.close();
				}
			}

		}
		catch (Exception ex) {
			// there is an error we send this to the UI
			sendMessage(Message.createMessage(7, new IrdaStatusMessage(new Integer(-1))));
			throw ex;
		}
		finally {
			sendMessage(Message.createMessage(101,
					new IrdaStatusMessage(new Integer(100))));
			// release the HID manager on this OS
			if (JTrakConstants.getOS() == 1)
				connection.release();
			// force garbage collection
			System.gc();
		}

		return;
	}

	/**
	 * Waits until the DC answers the device type request.
	 * 
	 * @throws IOException when there's a problem with the connection to the DC.
	 */
	public void waitForDeviceResponse() throws IOException {
		// The 0x10 request is sent once, and then replies are read until one is non-empty, 100 ms
		// apart. There is no retry limit, so this blocks as long as the device stays silent.
		int dcType = 0;
		write((byte) 0x10, false);
		Vector<Byte> lv_inData = read();
		while (lv_inData.size() <= 0) {
			lv_inData = read();
			logger.debug("read...");
			try {
				Thread.sleep(100);
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (lv_inData.size() > 0) {
			dcType = lv_inData.firstElement().byteValue();
			logger.debug("device type:\t" + dcType);

			dcType = lv_inData.firstElement().byteValue();

			lv_inData.removeAllElements();
		}
	}

	/**
	 * Checks if the deployed firmware version is the latest G2 firmware version or higher.
	 * 
	 * @return <code>true</code> if the firmware version on the divecomputer is at least the latest
	 *         version set by setFirmwareVersionG2 (0x12 until then), otherwise <code>false</code>.
	 * @throws IOException when there's a problem with the connection to the DC.
	 */
	protected boolean isLatestG2FirmwareInstalled() throws IOException {
		// See verifyG2SoftwareVersion for how the comparison is done.
		return verifyG2SoftwareVersion((byte) firmwareVersionG2);
	}

	public void setFirmwareVersionG2(int firmwareVersionG2) {
		this.firmwareVersionG2 = firmwareVersionG2;
	}

	/**
	 * 
	 * Checks if firmware 1.0 is installed.
	 * 
	 * @return <code>true</code> if the firmware which is on the divecomputer is 1.0
	 * @throws IOException when there's a problem with the connection to the DC.
	 */
	protected boolean isG2Firmware1v0Installed() throws IOException {
		// The version test is "at least", so any version from 0x10 up passes it. The checksum is
		// only requested when that test passes, because && short-circuits.
		return verifyG2SoftwareVersion((byte) 0x10) && verifyG2SoftwareChecksum("79 24 28 9");
	}

	/**
	 * Checks if the deployed firmware is the target version or higher.
	 * 
	 * @param targetVersion byte data version number of target firmware
	 * @return <code>true</code> if the firmware which is on the divecomputer is at least the
	 *         target version, otherwise <code>false</code>.
	 * @throws IOException when there's a problem with the connection to the DC.
	 */
	protected boolean verifyG2SoftwareVersion(byte targetVersion) throws IOException {

		final boolean result;
		Vector<Byte> lv_inData = null;
		write((byte) 0x13, false);
		lv_inData = read();

		// An empty reply throws NoSuchElementException. The comparison uses signed bytes, so a
		// version byte of 0x80 or above reads as negative and fails.
		if (lv_inData.firstElement() >= targetVersion)
			result = true;
		else
			result = false;

		logger.debug("result: " + result);

		return result;
	}

	/**
	 * Checks if the checksum of the deployed firmware contains the target checksum.
	 * 
	 * @return <code>true</code> if the firmware checksum which is on the divecomputer is target
	 *         checksum, otherwise <code>false</code>.
	 * @throws IOException when there's a problem with the connection to the DC.
	 */
	protected boolean verifyG2SoftwareChecksum(String targetChecksum) throws IOException {

		final boolean result;
		byte[] lv_data_array = new byte[4];
		Vector<Byte> lv_inData = null;
		write(TCUtils.GET_CHECKSUM, false);
		lv_inData = read();

		// The reply must hold at least 4 bytes, otherwise an exception is thrown. The target is
		// matched as a substring of the ByteUtils.bytesToString output, not compared for equality.
		lv_data_array[0] = lv_inData.firstElement();
		lv_data_array[1] = lv_inData.get(1);
		lv_data_array[2] = lv_inData.get(2);
		lv_data_array[3] = lv_inData.get(3);

		lv_inData.removeAllElements();

		logger.debug("checksum: " + ByteUtils.bytesToString(lv_data_array));
		String checkSum = ByteUtils.bytesToString(lv_data_array);
		if (checkSum.contains(targetChecksum))
			result = true;
		else
			result = false;
		logger.debug("result: " + result);

		return result;
	}

	/**
	 * Reads the ram bank and recovers it if it is not 0.
	 */
	protected void checkAndResolvePossibleFlashIssue1v0() throws IOException {
		Vector<Byte> lv_inData = null;
		write(TCUtils.READ_RAM, false); // Get ram bank
		lv_inData = read();
		// The first reply byte is decoded as BCD. Any nonzero value triggers the recovery:
		// SET_IRDA_ACCESS, then WRITE_RAM, with no reply read for either. An empty reply throws
		// NoSuchElementException.
		int ack = ByteUtils.BCDByteToU8(lv_inData.firstElement());

		if (ack != 0) {
			// flash workaround
			logger.debug("recover ram");
			write(TCUtils.SET_IRDA_ACCESS, false);

			write(TCUtils.WRITE_RAM, false);
		}
		lv_inData.removeAllElements();
	}

	/**
	 * Informs the user about the availability of a new g2 firmware update.
	 */
	protected void notifyNewG2FirmwareAvailable() {
		// The dialog is modal with no parent, so it blocks the calling thread until the user
		// closes it.
		JOptionPane.showMessageDialog(null, Resources.getString("messages.g2_update_firmware"),
				Resources.getString("messages.jtrak.info"), JOptionPane.INFORMATION_MESSAGE);
	}

	public static String getPath() {
		return path;
	}

	public static void setPath(String path) {
		HIDService.path = path;
	}

	public static int getProductID() {
		return productID;
	}

	public static void setProductID(int productID) {
		HIDService.productID = productID;
	}
}
