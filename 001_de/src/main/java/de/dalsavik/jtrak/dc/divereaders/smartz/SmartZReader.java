/*
 * Reads the header fields of one dive record from binary at fixed byte offsets. Each getter copies
 * one, two or four bytes into a fresh array and decodes them with ByteUtils: U8 for single bytes,
 * U32 for size and immersion, S16 for the two temperatures and U16 for all the others. The getters
 * share no state and can be called in any order. A getter throws IndexOutOfBoundsException from
 * System.arraycopy when binary ends before its field; getDiveSettings, for example, needs at least
 * 92 bytes.
 */
package de.dalsavik.jtrak.dc.divereaders.smartz;

import de.dalsavik.jtrak.dc.divereaders.DiveDCReader;
import de.dalsavik.jtrak.util.ByteUtils;

public class SmartZReader extends DiveDCReader {

    /*
     * byte 4 - 7 = DC_SIZE byte 8 - 11 = DC_IMMERSION byte 16 = DC_WARNING byte 17 = DC_MBLevel byte 18 - 19 = DC_MAXDEPTH byte 20 - 21 = DCS1_DIVE_TIME byte 28 - 29 = mixture
     * byte 34 - 35 = StartPressure[0] byte 36 - 37 = EndPressure[0] byte 48 - 49 DC_DEPTH_TEMPLIMIT byte 52 - 53 DC_SI_FIRM_WARN_TR byte 54 - 55 DC_SI_FIRM_WARN_WLSEN
     * byte 56 - 57 DC_SI_FIRM_WARN_ALTT byte 58 - 59 DC_SI_FIRM_WARN_PPO2 byte 80 - 81 DC_SI_FIRM_DESATTTHRESHOLD byte 82 - 83 DC_SI_FIRM_NOFLYTHRESHOLD
     */

    public long getSize() {
	byte[] size = new byte[4];
	System.arraycopy(binary, 4, size, 0, 4);
	return ByteUtils.ByteToU32(size);
    }

    /**
     * Four bytes read unsigned into a long, so values above 2^31 - 1 stay positive.
     */
    public long getImmersion() {
	byte[] immersion = new byte[4];
	System.arraycopy(binary, 8, immersion, 0, 4);
	return ByteUtils.ByteToU32(immersion);
    }

    /**
     * A single byte read unsigned, giving 0 to 255.
     */
    public short getWarnings() {
	byte[] warnings = new byte[1];
	System.arraycopy(binary, 16, warnings, 0, 1);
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

    /**
     * Decoded as signed, so negative values survive, unlike the U16 fields.
     */
    public short getMinTemperature() {
	byte[] minTemp = new byte[2];
	System.arraycopy(binary, 22, minTemp, 0, 2);
	return ByteUtils.ByteToS16(minTemp);
    }

    public int getO2Mixture() {
	byte[] o2Mixture = new byte[2];
	System.arraycopy(binary, 28, o2Mixture, 0, 2);
	return ByteUtils.ByteToU16(o2Mixture);
    }

    /**
     * Offsets do not follow the method order: interval at 24 and CNS at 26 lie between dive time
     * at 20 and O2 mixture at 28.
     */
    public int getInterval() {
	byte[] interval = new byte[2];
	System.arraycopy(binary, 24, interval, 0, 2);
	return ByteUtils.ByteToU16(interval);
    }

    public int getCnsO2After() {
	byte[] cnsAfter = new byte[2];
	System.arraycopy(binary, 26, cnsAfter, 0, 2);
	return ByteUtils.ByteToU16(cnsAfter);
    }

    public int getAltitudeClass() {
	byte[] altitude = new byte[2];
	System.arraycopy(binary, 56, altitude, 0, 2);
	return ByteUtils.ByteToU16(altitude);
    }

    public int getPPO2Limit() {
	byte[] ppo2Limit = new byte[2];
	System.arraycopy(binary, 58, ppo2Limit, 0, 2);
	return ByteUtils.ByteToU16(ppo2Limit);
    }

    public int getDepthLimit() {
	byte[] depthLimit = new byte[2];
	System.arraycopy(binary, 48, depthLimit, 0, 2);
	return ByteUtils.ByteToU16(depthLimit);
    }

    /**
     * The second field decoded as signed 16-bit.
     */
    public short getDecoTemperature() {
	byte[] decoTemp = new byte[2];
	System.arraycopy(binary, 78, decoTemp, 0, 2);
	return ByteUtils.ByteToS16(decoTemp);
    }

    public int getDesatBefore() {
	byte[] desatBefore = new byte[2];
	System.arraycopy(binary, 80, desatBefore, 0, 2);
	return ByteUtils.ByteToU16(desatBefore);
    }

    public int getNoFlyBefore() {
	byte[] noFlyBefore = new byte[2];
	System.arraycopy(binary, 82, noFlyBefore, 0, 2);
	return ByteUtils.ByteToU16(noFlyBefore);
    }

    public int getDiveSettings() {
	byte[] diveSettings = new byte[2];
	System.arraycopy(binary, 90, diveSettings, 0, 2);
	return ByteUtils.ByteToU16(diveSettings);
    }

    public int getTankStartPressure() {
	byte[] tankStartPressure = new byte[2];
	System.arraycopy(binary, 34, tankStartPressure, 0, 2);
	return ByteUtils.ByteToU16(tankStartPressure);
    }

    public int getTankEndPressure() {
	byte[] tankEndPressure = new byte[2];
	System.arraycopy(binary, 36, tankEndPressure, 0, 2);
	return ByteUtils.ByteToU16(tankEndPressure);
    }

    public int getTankWarning() {
	byte[] tankWarning = new byte[2];
	System.arraycopy(binary, 50, tankWarning, 0, 2);
	return ByteUtils.ByteToU16(tankWarning);
    }

    public int getTankReserve() {
	byte[] tankReserve = new byte[2];
	System.arraycopy(binary, 52, tankReserve, 0, 2);
	return ByteUtils.ByteToU16(tankReserve);
    }

    public int getWorkSensitivity() {
	byte[] workSensitivity = new byte[2];
	System.arraycopy(binary, 54, workSensitivity, 0, 2);
	return ByteUtils.ByteToU16(workSensitivity);
    }

    public int getPPO2UserLimit() {
	byte[] ppo2UserLimit = new byte[2];
	System.arraycopy(binary, 64, ppo2UserLimit, 0, 2);
	return ByteUtils.ByteToU16(ppo2UserLimit);
    }

    public int getPairingAddressTank() {
	byte[] pairingAddress = new byte[2];
	System.arraycopy(binary, 70, pairingAddress, 0, 2);
	return ByteUtils.ByteToU16(pairingAddress);
    }
}
