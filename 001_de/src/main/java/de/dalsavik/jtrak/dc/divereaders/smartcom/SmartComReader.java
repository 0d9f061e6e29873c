/*
 * Reads fixed-offset fields from a Smart Com logbook record held in the inherited binary array.
 * Each getter copies one, two or four bytes at a hard-coded offset and converts them through
 * ByteUtils as unsigned or signed values. Bytes 0–3, 12–15 and 52–57 are not read by any getter.
 * Reading offsets 58–59 requires a record of at least 60 bytes, otherwise System.arraycopy throws
 * IndexOutOfBoundsException.
 */
package de.dalsavik.jtrak.dc.divereaders.smartcom;

import de.dalsavik.jtrak.dc.divereaders.DiveDCReader;
import de.dalsavik.jtrak.util.ByteUtils;

/**
 * Reads the logbook values of a Smart Com dive record.
 */
public class SmartComReader extends DiveDCReader {

	public long getSize() {
		byte[] size = new byte[4];
		// This is a four-byte unsigned value at offset 4, returned as long so values above
		// Integer.MAX_VALUE stay positive.
		System.arraycopy(binary, 4, size, 0, 4);
		return ByteUtils.ByteToU32(size);
	}

	public long getImmersion() {
		byte[] immersion = new byte[4];
		System.arraycopy(binary, 8, immersion, 0, 4);
		return ByteUtils.ByteToU32(immersion);
	}

	public short getWarnings() {
		byte[] warnings = new byte[1];
		System.arraycopy(binary, 16, warnings, 0, 1);
		// The single byte is widened unsigned, so 0xFF yields 255 rather than -1.
		return ByteUtils.ByteToU8(warnings[0]);
	}

	public short getMBLevel() {
		byte[] mbLevel = new byte[1];
		System.arraycopy(binary, 17, mbLevel, 0, 1);
		return ByteUtils.ByteToU8(mbLevel[0]);
	}

	public int getMaxDepth() {
		byte[] maxDepth = new byte[2];
		System.arraycopy(binary, 18, maxDepth, 0, 2);
		return ByteUtils.ByteToU16(maxDepth);
	}

	public int getDiveTime() {
		byte[] time = new byte[2];
		System.arraycopy(binary, 20, time, 0, 2);
		return ByteUtils.ByteToU16(time);
	}

	public short getMinTemperature() {
		byte[] minTemp = new byte[2];
		System.arraycopy(binary, 22, minTemp, 0, 2);
		// This is read signed, unlike the neighbouring fields, so values below zero are kept.
		return ByteUtils.ByteToS16(minTemp);
	}

	public int getO2Mixture() {
		byte[] o2Mixture = new byte[2];
		System.arraycopy(binary, 24, o2Mixture, 0, 2);
		return ByteUtils.ByteToU16(o2Mixture);
	}

	public int getInterval() {
		byte[] interval = new byte[2];
		System.arraycopy(binary, 26, interval, 0, 2);
		return ByteUtils.ByteToU16(interval);
	}

	public int getCnsO2After() {
		byte[] cnsAfter = new byte[2];
		System.arraycopy(binary, 28, cnsAfter, 0, 2);
		return ByteUtils.ByteToU16(cnsAfter);
	}

	public int getAltitudeClass() {
		byte[] altitude = new byte[2];
		System.arraycopy(binary, 42, altitude, 0, 2);
		return ByteUtils.ByteToU16(altitude);
	}

	public int getPPO2Limit() {
		byte[] ppo2Limit = new byte[2];
		System.arraycopy(binary, 44, ppo2Limit, 0, 2);
		return ByteUtils.ByteToU16(ppo2Limit);
	}

	public int getDepthLimit() {
		byte[] depthLimit = new byte[2];
		// The offsets are not in method order. Depth limit sits at 34, between the tank pressures
		// at 30–33 and the tank warning at 36.
		System.arraycopy(binary, 34, depthLimit, 0, 2);
		return ByteUtils.ByteToU16(depthLimit);
	}

	public short getDecoTemperature() {
		byte[] decoTemp = new byte[2];
		System.arraycopy(binary, 46, decoTemp, 0, 2);
		return ByteUtils.ByteToS16(decoTemp);
	}

	public int getDesatBefore() {
		byte[] desatBefore = new byte[2];
		System.arraycopy(binary, 48, desatBefore, 0, 2);
		return ByteUtils.ByteToU16(desatBefore);
	}

	public int getNoFlyBefore() {
		byte[] noFlyBefore = new byte[2];
		System.arraycopy(binary, 50, noFlyBefore, 0, 2);
		return ByteUtils.ByteToU16(noFlyBefore);
	}

	public int getDiveSettings() {
		byte[] diveSettings = new byte[2];
		System.arraycopy(binary, 58, diveSettings, 0, 2);
		return ByteUtils.ByteToU16(diveSettings);
	}

	public int getTankStartPressure() {
		byte[] tankStartPressure = new byte[2];
		System.arraycopy(binary, 30, tankStartPressure, 0, 2);
		return ByteUtils.ByteToU16(tankStartPressure);
	}

	public int getTankEndPressure() {
		byte[] tankEndPressure = new byte[2];
		System.arraycopy(binary, 32, tankEndPressure, 0, 2);
		return ByteUtils.ByteToU16(tankEndPressure);
	}

	public int getTankWarning() {
		byte[] tankWarning = new byte[2];
		System.arraycopy(binary, 36, tankWarning, 0, 2);
		return ByteUtils.ByteToU16(tankWarning);
	}

	public int getTankReserve() {
		byte[] tankReserve = new byte[2];
		System.arraycopy(binary, 38, tankReserve, 0, 2);
		return ByteUtils.ByteToU16(tankReserve);
	}

	public int getWorkSensitivity() {
		byte[] workSensitivity = new byte[2];
		System.arraycopy(binary, 40, workSensitivity, 0, 2);
		return ByteUtils.ByteToU16(workSensitivity);
	}

}
