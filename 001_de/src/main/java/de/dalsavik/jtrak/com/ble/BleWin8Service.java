/*
 * Builds byte frames that start with a count of the bytes after it, sends them over a
 * BleWin8Connection, and decodes the connection's next reply as a number, a byte or a text buffer.
 * A caller writes a command and then calls one getter, which reads the current data stream and
 * skips its first byte. conn must be set through setConn before any write or read. firmwareCheck
 * chains these calls to query type bits and a version byte, then notifies CommonService.
 */
package de.dalsavik.jtrak.com.ble;

import de.dalsavik.jtrak.com.CommonService;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.IOException;
import java.util.Observable;

import org.apache.log4j.Logger;

public class BleWin8Service extends Observable {

	/* Logger - log4j */
	private static Logger logger = Logger.getLogger(BleWin8Service.class);

	/**
	 * Used by every write and read, so calls made before setConn throw NullPointerException.
	 */
	protected BleWin8Connection conn = null;

	public BleWin8Connection getConn() {
		return conn;
	}

	public void setConn(BleWin8Connection conn) {
		this.conn = conn;
	}

	public void cancelConnection() {
	}

	/**
	 * The connection is given size 1 here and 2 in the array overload; each write then sleeps 50
	 * ms before the caller reads.
	 */
	protected void write(byte cmd) {

		logger.debug("send cmd: " + ByteUtils.byteToString(cmd) + " size: "
				+ Byte.SIZE / Byte.SIZE);

		byte[] wrd = getCommand(cmd);

		conn.writeCommand(wrd, wrd.length, Byte.SIZE / Byte.SIZE);

		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Only cmd[0] and cmd[1] are framed; a shorter array throws ArrayIndexOutOfBoundsException.
	 */
	protected void write(byte[] cmd) {

		logger.debug("send cmd: " + ByteUtils.bytesToString(cmd) + " size: "
				+ Short.SIZE / Byte.SIZE);

		byte[] wrd = getCommand(cmd);

		conn.writeCommand(wrd, wrd.length, Short.SIZE / Byte.SIZE);

		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * fullCmd is sent as given, so it must already carry its count byte, as the getFull builders
	 * produce.
	 */
	protected void write(byte[] fullCmd, long size) {

		logger.debug("send cmd: " + ByteUtils.bytesToString(fullCmd) + " size: "
				+ size);

		conn.writeCommand(fullCmd, fullCmd.length, size);

		try {
			Thread.sleep(60);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Two bytes, count then command: 0x13 becomes {0x01, 0x13}.
	 */
	private static byte[] getCommand(byte command) {

		byte[] res = new byte[Short.SIZE / Byte.SIZE];

		res[0] = (byte) (res.length - 1);
		res[1] = command;

		return res;

	}

	private static byte[] getCommand(byte[] command) {

		byte[] res = new byte[Short.SIZE / Byte.SIZE + 1];

		res[0] = (byte) (res.length - 1);
		res[1] = command[0];
		res[2] = command[1];

		return res;

	}

	/**
	 * Ten bytes: count 9, the command, then the first eight bytes U32toByte returns for both
	 * arguments.
	 */
	protected static byte[] getFullCommand(byte command, long arg1, long arg2) {

		byte[] res = new byte[Long.SIZE / Byte.SIZE + Short.SIZE / Byte.SIZE];

		byte[] args = ByteUtils.U32toByte(new long[] { arg1, arg2 });

		res[0] = (byte) (res.length - 1);
		res[1] = command;
		System.arraycopy(args, 0, res, 2, Long.SIZE / Byte.SIZE);

		return res;

	}

	/**
	 * Six bytes: count 5, command, four argument bytes.
	 */
	protected static byte[] getFullCommandU32(byte command, long arg) {

		byte[] res = new byte[Integer.SIZE / Byte.SIZE + Short.SIZE / Byte.SIZE];

		byte[] args = ByteUtils.U32toByte(new long[] { arg });

		res[0] = (byte) (res.length - 1);
		res[1] = command;
		System.arraycopy(args, 0, res, 2, Integer.SIZE / Byte.SIZE);

		return res;

	}

	/**
	 * Twenty bytes: count 19, command bytes at 1 and 2, then data[0..16]; data shorter than 17
	 * bytes makes arraycopy throw, and extra bytes are ignored.
	 */
	public static byte[] getFull2BytesCommand20xU8(byte[] command, byte[] data) {

		byte[] res = new byte[20];

		byte[] args = data;

		res[0] = (byte) (res.length - 1);
		System.arraycopy(command, 0, res, 1, 2);
		System.arraycopy(args, 0, res, 3, res.length - 3);

		return res;

	}

	/**
	 * Same layout at 32 bytes: count 31 and exactly 29 data bytes.
	 */
	public static byte[] getFull2BytesCommand32xU8(byte[] command, byte[] data) {

		byte[] res = new byte[32];

		byte[] args = data;

		res[0] = (byte) (res.length - 1);
		System.arraycopy(command, 0, res, 1, 2);
		System.arraycopy(args, 0, res, 3, res.length - 3);

		return res;

	}

	/**
	 * Seven bytes: count 6, two command bytes, four argument bytes.
	 */
	public static byte[] getFull2BytesCommandU32(byte[] command, long arg) {

		byte[] res = new byte[1 + Short.SIZE / Byte.SIZE + Integer.SIZE
				/ Byte.SIZE];

		byte[] args = ByteUtils.U32toByte(new long[] { arg });

		res[0] = (byte) (res.length - 1);
		System.arraycopy(command, 0, res, 1, Short.SIZE / Byte.SIZE);
		System.arraycopy(args, 0, res, 3, Integer.SIZE / Byte.SIZE);

		return res;

	}

	/**
	 * Needs at least five reply bytes; bytes 1 to 4 become an unsigned 32-bit value, otherwise -1.
	 */
	protected long getValueLong() {

		long value = -1;
		int size;

		byte[] inData = null;

		byte[] dataArray = new byte[Integer.SIZE / Byte.SIZE];

		inData = conn.getDataStream();

		if (inData.length > dataArray.length) {

			size = inData[0];

			dataArray[0] = inData[1];
			dataArray[1] = inData[2];
			dataArray[2] = inData[3];
			dataArray[3] = inData[4];

			value = ByteUtils.ByteToU32(dataArray);

		}

		return value;

	}

	/**
	 * Always returns 34 bytes, zero where nothing is copied. Reply bytes from index 1 up to, but
	 * not including, the smallest of the first byte, the reply length and 35 move to the front; a
	 * first byte of 10 in a 20-byte reply copies bytes 1..9 to 0..8.
	 */
	public byte[] getValueText() {

		final int PAYLOAD_POSITION = 1;
		int size;

		byte[] inData = null;

		byte[] dataArray = new byte[34];

		inData = conn.getDataStream();

		if (inData.length > 4) {

			size = inData[0];
			logger.debug("size: " + inData[0]);
			int limit = Math.min(size,
					Math.min(inData.length, dataArray.length + PAYLOAD_POSITION));
			for (int i = PAYLOAD_POSITION; i < limit; i++) {
				dataArray[i - 1] = inData[i];
			}

		}

		return dataArray;

	}

	protected int getValueInt() {

		int value = -1;

		int size;

		byte[] inData = null;

		byte[] dataArray = new byte[Integer.SIZE / Byte.SIZE];

		inData = conn.getDataStream();

		if (inData.length > dataArray.length) {

			size = inData[0];

			dataArray[0] = inData[1];
			dataArray[1] = inData[2];
			dataArray[2] = inData[3];
			dataArray[3] = inData[4];

			value = ByteUtils.ByteToInt(dataArray);

		}

		return value;

	}

	/**
	 * Reply byte 1 read unsigned, so 0xFF gives 255; -1 means fewer than two bytes.
	 */
	protected short getValueU8() {

		short shortValue = -1;

		int size;

		byte[] inData = null;

		inData = conn.getDataStream();

		if (inData.length > 1) {

			size = inData[0];
			byte dataByte = inData[1];

			shortValue = ByteUtils.ByteToU8(dataByte);

		}

		return shortValue;

	}

	protected short getBCDValueU8() {

		short shortValue = -1;

		int size;

		byte[] inData = null;

		inData = conn.getDataStream();

		if (inData.length > 1) {

			size = inData[0];
			byte dataByte = inData[1];

			shortValue = ByteUtils.BCDByteToU8(dataByte);

		}

		return shortValue;

	}

	/**
	 * Returns reply byte 1 signed, so a byte of 0xFF gives the same -1 as a too-short reply.
	 */
	protected byte getByte() {

		int size;

		byte[] inData = null;
		byte byteValue = -1;

		inData = conn.getDataStream();

		if (inData.length > 1) {

			size = inData[0];
			byteValue = inData[1];

		}

		return byteValue;

	}

	/**
	 * A short reply's -1 equals a decoded -1.
	 */
	public int getValueS16() {

		int value = -1;
		int size;

		byte[] inData = null;

		byte[] dataArray = new byte[Short.SIZE / Byte.SIZE];

		inData = conn.getDataStream();

		if (inData.length > dataArray.length) {

			size = inData[0];

			dataArray[0] = inData[1];
			dataArray[1] = inData[2];

			value = ByteUtils.ByteToS16(dataArray);

		}

		return value;

	}

	public int getValueU16() {

		int value = -1;
		int size;

		byte[] inData = null;

		byte[] dataArray = new byte[Short.SIZE / Byte.SIZE];

		inData = conn.getDataStream();

		if (inData.length > dataArray.length) {

			size = inData[0];

			dataArray[0] = inData[1];
			dataArray[1] = inData[2];

			value = ByteUtils.ByteToU16(dataArray);

		}

		return value;

	}

	public void waitForClientSynchronisation() {

		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Observable notifies only after setChanged, so the order matters.
	 */
	protected void sendMessage(Message msg) {
		setChanged();
		notifyObservers(msg);
		clearChanged();
	}

	/**
	 * Only for dcType 0x32; true unless both bits of 0x30000000 are set. A short reply gives -1,
	 * all bits set, so it counts as not wrist.
	 */
	protected boolean isG2Wrist(byte dcType) throws IOException {
		boolean result = false;
		if (dcType == 0x32) {
			write(TCUtils.GET_CONSTCLR_SET2);
			if ((getValueLong() & 0x30000000) != 0x30000000) {
				result = true;
			}

		}
		return result;
	}

	/**
	 * Mirror of isG2Wrist; a short reply makes this true.
	 */
	protected boolean isG2Hose(byte dcType) throws IOException {
		boolean result = false;
		if (dcType == 0x32) {
			write(TCUtils.GET_CONSTCLR_SET2);
			if ((getValueLong() & 0x30000000) == 0x30000000) {
				result = true;
			}

		}
		return result;
	}

	/**
	 * Prüfung der Firmware
	 *
	 * @throws IOException
	 */
	protected void firmwareCheck(byte dcType) throws IOException {
		// For type 0x32 with a false wrist result, isG2Hose sends GET_CONSTCLR_SET2 again. Wrist
		// units need 0x20, hose units and type 0x42 need 0x14.
		if (isG2Wrist(dcType)) {
			boolean result = isLatestG2FirmwareInstalled();
			if (!result) {
				CommonService.notifyNewG2FirmwareAvailable(true);
			}
		} else {
			if (isG2Hose(dcType)) {
				boolean result = verifyG2SoftwareVersion((byte)0x14);
				if (!result) {
					CommonService.notifyNewG2FirmwareAvailable(false);
				}
			} else {
				if (dcType == 0x42) {
					// check if new Firmware for HUD is available
					boolean result = verifyG2SoftwareVersion((byte)0x14);
					if (!result) {
						CommonService.notifyNewHudFirmwareAvailable();
					}
				}
			}
		}
	}

	/**
	 * Firmware Prüfung, ob die aktuelle G2 Software installiert ist.
	 */
	private boolean isLatestG2FirmwareInstalled() {
		return verifyG2SoftwareVersion((byte)0x20);
	}

	/**
	 * Prüfung, ob die installierte Version mindestens targetVersion ist.
	 */
	private boolean verifyG2SoftwareVersion(byte targetVersion) {
		// The byte compares signed, so 0x80 and above, or -1, fail any positive target; 0x1A
		// passes 0x14 but fails 0x20.
		write((byte) 0x13);
		int currentVersion = getByte();
		if (currentVersion >= (targetVersion)) {
			return true;
		}
		return false;
	}
}
