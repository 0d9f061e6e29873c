/*
 * Reads more fields of the device-24 layout, numbered 2 and 3, alongside the single fields read by
 * SmartZReader and SmartProReader, which this class inherits. Every getter here matches only
 * device code 24. Code 28 shares the inherited offsets with 24, yet gets -1 from all of these
 * getters. Like the inherited getters, each call fetches myDiveDC's bytes afresh, copies the field
 * into a scratch array and converts it through ByteUtils.
 */
package de.dalsavik.jtrak.dc.divereaders;

import de.dalsavik.jtrak.util.ByteUtils;

public class SmartTecReader extends SmartZReader {

	/**
	 * Bytes 30 and 31 here, and 32 and 33 in getO2Mixture3, come right after the getO2Mixture
	 * field at 28 for code 24.
	 */
	public int getO2Mixture2() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
			System.arraycopy(dcData, 30, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	public int getO2Mixture3() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
			System.arraycopy(dcData, 32, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * Four consecutive byte pairs from 38 to 45 hold start then end for 2, then start then end for
	 * 3. They follow the parent's getTankStartPressure and getTankEndPressure at 34 to 37.
	 */
	public int getTankStartPressure2() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
			System.arraycopy(dcData, 38, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	public int getTankEndPressure2() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
			System.arraycopy(dcData, 40, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	public int getTankStartPressure3() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
			System.arraycopy(dcData, 42, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	public int getTankEndPressure3() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
			System.arraycopy(dcData, 44, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * A single byte at offset 46, converted with ByteToU8; the next field, getDepthLimit, starts
	 * at 48.
	 */
	public short getSafetyStopTimer() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[1];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
			System.arraycopy(dcData, 46, tmpByteArray, 0, 1);
			return ByteUtils.ByteToU8(tmpByteArray[0]);
		}
		return -1;
	}

	/**
	 * Bytes 60 and 61 here, and 62 and 63 in getPPO2Limit3, follow the inherited getPPO2Limit at
	 * 58.
	 */
	public int getPPO2Limit2() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
			System.arraycopy(dcData, 60, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	public int getPPO2Limit3() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
			System.arraycopy(dcData, 62, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * Offsets 66 and 68 follow the inherited getPPO2UserLimit at 64.
	 */
	public int getPPO2UserLimit2() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
			System.arraycopy(dcData, 66, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	public int getPPO2UserLimit3() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
			System.arraycopy(dcData, 68, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	/**
	 * Offsets 72 and 74 follow the inherited getPairingAddressTank at 70.
	 */
	public int getPairingAddressTank2() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
			System.arraycopy(dcData, 72, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}

	public int getPairingAddressTank3() {
		byte[] dcData = myDiveDC.getDcData();
		byte[] tmpByteArray = new byte[2];

		byte type = myDiveDC.getDevice();

		switch (type) {
		case 24:
			System.arraycopy(dcData, 74, tmpByteArray, 0, 2);
			return ByteUtils.ByteToU16(tmpByteArray);
		}
		return -1;
	}
}
