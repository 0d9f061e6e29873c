/*
 * Decodes header fields of one stored dive from a dive computer's raw byte block, picking each
 * field's byte offset by device code. Each getter fetches the byte block and device code from the
 * inherited myDiveDC on every call. It copies the field's 1, 2 or 4 bytes into a small scratch
 * array and converts them with a ByteUtils method. Nothing is cached, so the getters can be called
 * in any order and always see the record myDiveDC holds at that moment. Codes 16, 20, 24 and 28
 * share offsets 4 through 23 and diverge from offset 24 on.
 */
package de.dalsavik.jtrak.dc.divereaders;

import de.dalsavik.jtrak.util.ByteUtils;

/**
 * Reads dive header fields from the raw dive computer data at offsets that
 * depend on the device code; -1 is returned for devices without the field.
 */
public class SmartProReader extends DiveDCReader {
	
	/**
	 * Reads bytes 4 to 7 for all four supported codes; the long return type leaves room for the
	 * full 32-bit unsigned range next to the -1 result.
	 */
	public long getSize() {
		// Fetched again on each call instead of stored, so a null myDiveDC makes every getter
		// throw NullPointerException here.
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[4];

		// The switch below matches only 16, 20, 24 and 28; any other byte value, including a
		// negative one, falls through to -1.
		byte type = myDiveDC.getDevice();

		switch (type) {
		case 16:
		case 20:
		case 24:
		case 28:
			// System.arraycopy throws IndexOutOfBoundsException when dcData is shorter than offset
			// plus width, here 8 bytes.
			System.arraycopy(dcData, 4, tmpByteArray, 0, 4);
			return ByteUtils.ByteToU32(tmpByteArray);
		}
		return -1;
	}
	
	public long getImmersion() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[4];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 16:
		case 20:
		case 24:
		case 28:
			System.arraycopy(dcData, 8, tmpByteArray, 0, 4);
			return ByteUtils.ByteToU32(tmpByteArray);
		}
		return -1;
	}

	/**
	 * One byte at offset 16 for all four codes, copied through a one-element array and handed to
	 * ByteToU8 as that array's only element.
	 */
	public short getWarnings() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[1];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 16:
		case 20:
		case 24:
		case 28:
			System.arraycopy(dcData, 16, tmpByteArray, 0, 1);
			return ByteUtils.ByteToU8(tmpByteArray[0]);
		}
		return -1;
	}

	/**
	 * The byte right after the getWarnings field, offset 17.
	 */
	public short getMBLevel() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[1];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 16:
		case 20:
		case 24:
		case 28:
			System.arraycopy(dcData, 17, tmpByteArray, 0, 1);
			return ByteUtils.ByteToU8(tmpByteArray[0]);
		}
		return -1;
	}

	/**
	 * Two bytes at 18 and 19, converted with ByteToU16.
	 */
	public int getMaxDepth() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 16:
		case 20:
		case 24:
		case 28:
			System.arraycopy(dcData, 18, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * Bytes 20 and 21, the last unsigned field of the shared part of the layout.
	 */
	public int getDiveTime() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 16:
		case 20:
		case 24:
		case 28:
			System.arraycopy(dcData, 20, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * Bytes 22 and 23 are converted with ByteToS16 instead of the ByteToU16 used by the fields
	 * around them, and the result is returned as a short.
	 */
	public short getMinTemperature() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 16:
		case 20:
		case 24:
		case 28:
			System.arraycopy(dcData, 22, tmpByteArray, 0, 2);
			return ByteUtils.ByteToS16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * First field where the layouts split: codes 16 and 20 read bytes 24 and 25, while 24 and 28
	 * read bytes 28 and 29, which is where 16 and 20 keep the getCnsO2After field.
	 */
	public int getO2Mixture() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 16:
		case 20:
			System.arraycopy(dcData, 24, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		case 24:
		case 28:
			System.arraycopy(dcData, 28, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * Codes 16 and 20 read bytes 26 and 27, codes 24 and 28 read 24 and 25; with getO2Mixture and
	 * getCnsO2After, these three fields fill bytes 24 to 29 in a different order per group.
	 */
	public int getInterval() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 16:
		case 20:
			System.arraycopy(dcData, 26, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		case 24:
		case 28:
			System.arraycopy(dcData, 24, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * Bytes 28 and 29 for codes 16 and 20, bytes 26 and 27 for 24 and 28.
	 */
	public int getCnsO2After() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 16:
		case 20:
			System.arraycopy(dcData, 28, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		case 24:
		case 28:
			System.arraycopy(dcData, 26, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * From here on, code 16 and code 20 each have their own offsets: 16 reads 30, 20 reads 42, and
	 * 24 and 28 read 56. Each getter holds its own copy of this table, so a new device code must
	 * be added to every switch.
	 */
	public int getAltitudeClass() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 16:
			System.arraycopy(dcData, 30, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		case 20:
			System.arraycopy(dcData, 42, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		case 24:
		case 28:
			System.arraycopy(dcData, 56, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * Always two bytes after getAltitudeClass: offset 32, 44 or 58.
	 */
	public int getPPO2Limit() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 16:
			System.arraycopy(dcData, 32, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		case 20:
			System.arraycopy(dcData, 44, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		case 24:
		case 28:
			System.arraycopy(dcData, 58, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * Codes 16 and 20 share offset 34 here, though they differ for the fields around it; codes 24
	 * and 28 read 48.
	 */
	public int getDepthLimit() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 16:
		case 20:
			System.arraycopy(dcData, 34, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		case 24:
		case 28:
			System.arraycopy(dcData, 48, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * Converted with ByteToS16, like getMinTemperature; code 16 reads 36, code 20 reads 46, and
	 * codes 24 and 28 read 78.
	 */
	public short getDecoTemperature() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 16:
			System.arraycopy(dcData, 36, tmpByteArray, 0, 2);
			return ByteUtils.ByteToS16(tmpByteArray);
		case 20:
			System.arraycopy(dcData, 46, tmpByteArray, 0, 2);
			return ByteUtils.ByteToS16(tmpByteArray);
		case 24:
		case 28:
			System.arraycopy(dcData, 78, tmpByteArray, 0, 2);
			return ByteUtils.ByteToS16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * For code 20 this reads bytes 48 and 49, the same pair that code 16 uses for getDiveSettings,
	 * so only the device code decides what those bytes mean.
	 */
	public int getDesatBefore() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 16:
			System.arraycopy(dcData, 38, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		case 20:
			System.arraycopy(dcData, 48, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		case 24:
		case 28:
			System.arraycopy(dcData, 80, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * Two bytes after getDesatBefore in each layout: 40, 50 or 82.
	 */
	public int getNoFlyBefore() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 16:
			System.arraycopy(dcData, 40, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		case 20:
			System.arraycopy(dcData, 50, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		case 24:
		case 28:
			System.arraycopy(dcData, 82, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * Offset 90 for codes 24 and 28 means dcData must hold at least 92 bytes for those devices, or
	 * arraycopy throws IndexOutOfBoundsException.
	 */
	public int getDiveSettings() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 16:
			System.arraycopy(dcData, 48, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		case 20:
			System.arraycopy(dcData, 58, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		case 24:
		case 28:
			System.arraycopy(dcData, 90, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}
}
