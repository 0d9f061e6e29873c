/*
 * Adds 2-byte fields that are read only for device codes 24 and 28, placed between the offsets
 * SmartProReader uses for those codes. Codes 16 and 20 get -1 from every getter here. Each call
 * fetches myDiveDC's byte block and device code afresh.
 */
package de.dalsavik.jtrak.dc.divereaders;

import de.dalsavik.jtrak.util.ByteUtils;

public class SmartZReader extends SmartProReader {

	/**
	 * Bytes 34 and 35 here, and 36 and 37 in getTankEndPressure; for code 16, the same bytes hold
	 * the getDepthLimit and getDecoTemperature fields.
	 */
	public int getTankStartPressure() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
		case 28:
			System.arraycopy(dcData, 34, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	public int getTankEndPressure() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
		case 28:
			System.arraycopy(dcData, 36, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * Offsets 50, 52 and 54 in this and the next two getters run in a row, from after
	 * getDepthLimit at 48 up to getAltitudeClass at 56.
	 */
	public int getTankWarning() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
		case 28:
			System.arraycopy(dcData, 50, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	public int getTankReserve() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
		case 28:
			System.arraycopy(dcData, 52, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	public int getWorkSensitivity() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
		case 28:
			System.arraycopy(dcData, 54, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * Offset 64 comes after getPPO2Limit at 58 and the two limits that SmartTecReader reads at 60
	 * and 62.
	 */
	public int getPPO2UserLimit() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
		case 28:
			System.arraycopy(dcData, 64, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * Offset 70 follows the user limits at 64 to 69; SmartTecReader's pairing fields continue at
	 * 72 and 74.
	 */
	public int getPairingAddressTank() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
		case 28:
			System.arraycopy(dcData, 70, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}
}
