/*
 * Reads the fields of an Aladin 13 dive header from the byte array held in the inherited binary
 * field, so setBinary must be called first. Every getter copies a fixed slice at a fixed offset
 * and converts it with ByteUtils, as unsigned 8, 16 or 32 bits or as signed 16 bits. The fields
 * run from offset 4 to 61, and bytes 0 to 3 and 12 to 15 are never read. An array shorter than a
 * getter's offset plus length makes System.arraycopy throw IndexOutOfBoundsException.
 */
package de.dalsavik.jtrak.dc.divereaders.aladin13;

import de.dalsavik.jtrak.dc.divereaders.DiveDCReader;
import de.dalsavik.jtrak.util.ByteUtils;

public class Aladin13Reader extends DiveDCReader {
	/**
	 * This reads offsets 4 to 7, and the long result is needed because an unsigned 32-bit value
	 * can exceed the int range.
	 */
	public long getSize() {
		byte[] size = new byte[4];
		System.arraycopy(binary, 4, size, 0, 4);
		return ByteUtils.ByteToU32(size);
	}

	public long getImmersion() {
		byte[] immersion = new byte[4];
		System.arraycopy(binary, 8, immersion, 0, 4);
		return ByteUtils.ByteToU32(immersion);
	}

	/**
	 * Returned as the raw signed byte, unlike the neighbouring one-byte fields, so a stored 0xFF
	 * comes back as -1.
	 */
	public byte getUTCDifference() {
		byte[] utcDifference = new byte[1];
		System.arraycopy(binary, 16, utcDifference, 0, 1);
		return utcDifference[0];
	}

	/**
	 * One-byte fields from offset 17 to 19 are widened to short so that the unsigned range 0 to
	 * 255 fits.
	 */
	public short getRepetitiveNo() {
		byte[] repetitiveNo = new byte[1];
		System.arraycopy(binary, 17, repetitiveNo, 0, 1);
		return ByteUtils.ByteToU8(repetitiveNo[0]);
	}

	public short getMBLevel() {
		byte[] mbLevel = new byte[1];
		System.arraycopy(binary, 18, mbLevel, 0, 1);
		return ByteUtils.ByteToU8(mbLevel[0]);
	}

	public short getBatteryQuality() {
		byte[] batteryQuality = new byte[1];
		System.arraycopy(binary, 19, batteryQuality, 0, 1);
		return ByteUtils.ByteToU8(batteryQuality[0]);
	}

	public int getWarnings() {
		byte[] warnings = new byte[2];
		System.arraycopy(binary, 20, warnings, 0, 2);
		return ByteUtils.ByteToU16(warnings);
	}

	public int getMaxDepth() {
		byte[] maxDepth = new byte[2];
		System.arraycopy(binary, 22, maxDepth, 0, 2);
		return ByteUtils.ByteToU16(maxDepth);
	}

	public int getDiveTime() {
		byte[] diveTime = new byte[2];
		System.arraycopy(binary, 24, diveTime, 0, 2);
		return ByteUtils.ByteToU16(diveTime);
	}

	/**
	 * Both temperatures, at offsets 26 and 28, are read as signed 16 bits, so values below zero
	 * survive.
	 */
	public short getMinTemperature() {
		byte[] minTemp = new byte[2];
		System.arraycopy(binary, 26, minTemp, 0, 2);
		return ByteUtils.ByteToS16(minTemp);
	}

	public short getAirTemperature() {
		byte[] airTemp = new byte[2];
		System.arraycopy(binary, 28, airTemp, 0, 2);
		return ByteUtils.ByteToS16(airTemp);
	}

	/**
	 * Offsets 30 and 31; the factory reads this and the ppO2 limit at offset 40 to build its
	 * single bottle.
	 */
	public int getO2Mixture() {
		byte[] o2Mixture = new byte[2];
		System.arraycopy(binary, 30, o2Mixture, 0, 2);
		return ByteUtils.ByteToU16(o2Mixture);
	}

	public short getSafetyStopTimer() {
		byte[] safetyStopTimer = new byte[1];
		System.arraycopy(binary, 32, safetyStopTimer, 0, 1);
		return ByteUtils.ByteToU8(safetyStopTimer[0]);
	}

	public short getAscentSpeed() {
		byte[] ascentSpeed = new byte[1];
		System.arraycopy(binary, 33, ascentSpeed, 0, 1);
		return ByteUtils.ByteToU8(ascentSpeed[0]);
	}

	public int getInterval() {
		byte[] interval = new byte[2];
		System.arraycopy(binary, 34, interval, 0, 2);
		return ByteUtils.ByteToU16(interval);
	}

	public int getCnsO2After() {
		byte[] cnsAfter = new byte[2];
		System.arraycopy(binary, 36, cnsAfter, 0, 2);
		return ByteUtils.ByteToU16(cnsAfter);
	}

	public int getAltitudeClass() {
		byte[] altitude = new byte[2];
		System.arraycopy(binary, 38, altitude, 0, 2);
		return ByteUtils.ByteToU16(altitude);
	}

	public int getPPO2Limit() {
		byte[] ppo2Limit = new byte[2];
		System.arraycopy(binary, 40, ppo2Limit, 0, 2);
		return ByteUtils.ByteToU16(ppo2Limit);
	}

	public int getPPO2UserLimit() {
		byte[] ppo2UserLimit = new byte[2];
		System.arraycopy(binary, 42, ppo2UserLimit, 0, 2);
		return ByteUtils.ByteToU16(ppo2UserLimit);
	}

	public int getDepthLimit() {
		byte[] depthLimit = new byte[2];
		System.arraycopy(binary, 44, depthLimit, 0, 2);
		return ByteUtils.ByteToU16(depthLimit);
	}

	public int getDiveTimeLimit() {
		byte[] diveTimeLimit = new byte[2];
		System.arraycopy(binary, 46, diveTimeLimit, 0, 2);
		return ByteUtils.ByteToU16(diveTimeLimit);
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

	/**
	 * Four bytes at offsets 52 to 55; the factory stores this value as settings1.
	 */
	public long getDiveSettings() {
		byte[] diveSettings = new byte[4];
		System.arraycopy(binary, 52, diveSettings, 0, 4);
		return ByteUtils.ByteToU32(diveSettings);
	}

	public long getFeatureSet() {
		byte[] featureSet = new byte[4];
		System.arraycopy(binary, 56, featureSet, 0, 4);
		return ByteUtils.ByteToU32(featureSet);
	}

	/**
	 * The last field, at offsets 60 and 61, so the header must be at least 62 bytes long for this
	 * getter.
	 */
	public short getDecoTemperature() {
		byte[] decoTemp = new byte[2];
		System.arraycopy(binary, 60, decoTemp, 0, 2);
		return ByteUtils.ByteToS16(decoTemp);
	}
}
