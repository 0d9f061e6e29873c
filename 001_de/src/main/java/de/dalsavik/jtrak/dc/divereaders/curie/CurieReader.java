/*
 * Reads one dive header from the inherited binary array, where each getter copies a fixed range of
 * bytes and widens it through ByteUtils. The fields sit at fixed offsets from 4 up to 83, so
 * binary must be set and hold at least 84 bytes before any getter is called. A null array makes
 * System.arraycopy throw NullPointerException, and a shorter one makes it throw
 * ArrayIndexOutOfBoundsException. No getter changes state, so they can be called in any order and
 * as often as needed.
 */
package de.dalsavik.jtrak.dc.divereaders.curie;

import de.dalsavik.jtrak.dc.divereaders.DiveDCReader;
import de.dalsavik.jtrak.util.ByteUtils;

public class CurieReader extends DiveDCReader  {


    public CurieReader() {
        super();
    }
   
    public long getSize() {
        byte[] pvSize = new byte[4]; // U32
        // Bytes 4–7 hold the size; the result is a long so the full unsigned 32-bit range fits
        // without turning negative.
        System.arraycopy(binary, 4, pvSize, 0, 4);
        return ByteUtils.ByteToU32(pvSize);
    }


    public long getImmersion() {
        byte[] lvIn = new byte[4]; // U32
        // Bytes 8–11 are read here, and the next field starts at offset 16, so bytes 12–15 are
        // read by no getter in this class.
        System.arraycopy(binary, 8, lvIn, 0, 4);
        return ByteUtils.ByteToU32(lvIn);
    }

    public byte getUTCDifference() {
        byte[] lvUTC = new byte[1]; // S8
        // This single byte is signed (S8), so it is returned as the raw Java byte with no
        // conversion; values run from -128 to 127.
        System.arraycopy(binary, 16, lvUTC, 0, 1);
        return lvUTC[0];
    }

    public short getRepetitiveNo() {
        byte[] lvRep = new byte[1]; // U8
        System.arraycopy(binary, 17, lvRep, 0, 1);
        // The byte goes through ByteToU8 and comes back as a short, which leaves room for the
        // unsigned range 0–255 that the U8 tag marks; a plain byte would read 255 as -1.
        return ByteUtils.ByteToU8(lvRep[0]);
    }

    public short getMBLevel() {
        byte[] lvMB = new byte[1]; // U8
        System.arraycopy(binary, 18, lvMB, 0, 1);
        return ByteUtils.ByteToU8(lvMB[0]);
    }

    public short getBatteryQuality() {
        byte[] lvBatQ = new byte[1]; // U8
        System.arraycopy(binary, 19, lvBatQ, 0, 1);
        return ByteUtils.ByteToU8(lvBatQ[0]);
    }


    /**
     * Contains general warnings of the dive
     * @return condition bits
     */
    public int getWarnings() {
        byte[] data = new byte[2]; // U16
        System.arraycopy(binary, 20, data, 0, 2);
        // The two bytes at offsets 20–21 come back as an int, so the whole unsigned 16-bit range
        // 0–65535 fits.
        return ByteUtils.ByteToU16(data);
    }

    public int getMaxDepth() {
        byte[] lvMaxD = new byte[2]; // U16
        System.arraycopy(binary, 22, lvMaxD, 0, 2);
        return ByteUtils.ByteToU16(lvMaxD);
    }

    public int getAvgDepth() {
        byte[] lvAvgD = new byte[2]; // U16
        System.arraycopy(binary, 24, lvAvgD, 0, 2);
        return ByteUtils.ByteToU16(lvAvgD);
    }

    public int getDiveTime() {
        byte[] lvDT = new byte[2]; // U16
        System.arraycopy(binary, 26, lvDT, 0, 2);
        return ByteUtils.ByteToU16(lvDT);
    }

    public short getMaxTemperature() {
        byte[] lvMaxT = new byte[2]; // S16
        System.arraycopy(binary, 28, lvMaxT, 0, 2);
        // Temperatures are S16, so they stay in a signed short and keep below-zero readings;
        // offsets 28, 30 and 32 hold max, min and air temperature one after another.
        return ByteUtils.ByteToS16(lvMaxT);
    }

    public short getMinTemperature() {
        byte[] lvMinT = new byte[2]; // S16
        System.arraycopy(binary, 30, lvMinT, 0, 2);
        return ByteUtils.ByteToS16(lvMinT);
    }

    public short getAirTemperature() {
        byte[] lvAirT = new byte[2]; // S16
        System.arraycopy(binary, 32, lvAirT, 0, 2);
        return ByteUtils.ByteToS16(lvAirT);
    }

    public short getAvgHeartRate() {
        // Offsets 34–37 are four single unsigned bytes in a row: average, maximum and minimum
        // heart rate, then the final MB level.
        byte[] lvAvRt = new byte[1]; // U8
        System.arraycopy(binary, 34, lvAvRt, 0, 1);
        return ByteUtils.ByteToU8(lvAvRt[0]);
    }

    public short getMaxHeartRate() {
        byte[] lvMaxRt = new byte[1]; // U8
        System.arraycopy(binary, 35, lvMaxRt, 0, 1);
        return ByteUtils.ByteToU8(lvMaxRt[0]);
    }

    public short getMinHeartRate() {
        byte[] lvMinRt = new byte[1]; // U8
        System.arraycopy(binary, 36, lvMinRt, 0, 1);
        return ByteUtils.ByteToU8(lvMinRt[0]);
    }

    public short getFinalMBLevel() {
        byte[] lvFinMB = new byte[1]; // U8
        System.arraycopy(binary, 37, lvFinMB, 0, 1);
        return ByteUtils.ByteToU8(lvFinMB[0]);
    }

    /**
     * Get immersion interval 
     */
    public int getInterval() {
        byte[] lvInt = new byte[2]; // U16
        System.arraycopy(binary, 38, lvInt, 0, 2);
        return ByteUtils.ByteToU16(lvInt);
    }

    /**
     * getCNS percent with oxygen after dive
     */
    public int getCnsO2After() {
        byte[] lvCns = new byte[2]; // U16
        System.arraycopy(binary, 40, lvCns, 0, 2);
        return ByteUtils.ByteToU16(lvCns);
    }

    public int getAltitudeClass() {
        byte[] lvAltClass = new byte[1]; // U8
        // Offsets 42 and 43 are single unsigned bytes like the heart-rate fields, but these two
        // getters return int rather than short.
        System.arraycopy(binary, 42, lvAltClass, 0, 1);
        return ByteUtils.ByteToU8(lvAltClass[0]);
    }
    
    public int getGalileoType() {
        byte[] lvType = new byte[1];
        System.arraycopy(binary, 43, lvType, 0, 1);
        return ByteUtils.ByteToU8(lvType[0]);
    }

    public int getWarnings2() {
        byte[] lvWarnings = new byte[2]; // U16
        // This second warnings word starts at offset 44, right after the Galileo type byte at 43.
        System.arraycopy(binary, 44, lvWarnings, 0, 2);
        return ByteUtils.ByteToU16(lvWarnings);
    }

    public int getOTUs() {
        byte[] lvSomething = new byte[2]; // U16
        System.arraycopy(binary, 46, lvSomething, 0, 2);
        return ByteUtils.ByteToU16(lvSomething);
    }

    public short getSafetyStopTimer() {
        byte[] lvSafetySt = new byte[1]; // U8
        System.arraycopy(binary, 48, lvSafetySt, 0, 1);
        return ByteUtils.ByteToU8(lvSafetySt[0]);
    }

    public short getAscentSpeed() {
        byte[] lvAscentS = new byte[1]; // U8
        System.arraycopy(binary, 49, lvAscentS, 0, 1);
        return ByteUtils.ByteToU8(lvAscentS[0]);
    }

    public short getMaxHeartRateSetted() {
        byte[] lvHeartRS = new byte[1]; // U8
        System.arraycopy(binary, 50, lvHeartRS, 0, 1);
        return ByteUtils.ByteToU8(lvHeartRS[0]);
    }
    public short getBaseHeartRate() {
        byte[] lvBaseHR = new byte[1]; // U8
        System.arraycopy(binary, 51, lvBaseHR, 0, 1);
        return ByteUtils.ByteToU8(lvBaseHR[0]);
    }

    public int getDepthLimit() {
        byte[] lvDLimit = new byte[2]; // U16
        // Offsets 52–65 hold seven consecutive unsigned 16-bit values: depth limit, dive time
        // limit, tank warning, tank reserve, work sensitivity, desaturation before and no-fly
        // before.
        System.arraycopy(binary, 52, lvDLimit, 0, 2);
        return ByteUtils.ByteToU16(lvDLimit);
    }

    public int getDiveTimeLimit() {
        byte[] lvDTLimit = new byte[2]; // U16
        System.arraycopy(binary, 54, lvDTLimit, 0, 2);
        return ByteUtils.ByteToU16(lvDTLimit);
    }

    public int getTankWarning() {
        byte[] lvTWarn = new byte[2]; // U16
        System.arraycopy(binary, 56, lvTWarn, 0, 2);
        return ByteUtils.ByteToU16(lvTWarn);
    }

    public int getTankReserve() {
        byte[] lvTWarn = new byte[2]; // U16
        System.arraycopy(binary, 58, lvTWarn, 0, 2);
        return ByteUtils.ByteToU16(lvTWarn);
    }

    public int getWorkSensitivity() {
        byte[] lvSensi = new byte[2]; // U16
        System.arraycopy(binary, 60, lvSensi, 0, 2);
        return ByteUtils.ByteToU16(lvSensi);
    }

    public int getDesatBefore() {
        byte[] lvDessatBefore = new byte[2]; // U16
        System.arraycopy(binary, 62, lvDessatBefore, 0, 2);
        return ByteUtils.ByteToU16(lvDessatBefore);
    }
    public int getNoFlyBefore() {
        byte[] lvNoFlyBefore = new byte[2]; // U16
        System.arraycopy(binary, 64, lvNoFlyBefore, 0, 2);
        return ByteUtils.ByteToU16(lvNoFlyBefore);
    }

    public short getDecoTemperature() {
        byte[] lvDecoTemperature = new byte[2]; // S16
        // The S16 at offset 66 is the last signed field before the 32-bit settings block.
        System.arraycopy(binary, 66, lvDecoTemperature, 0, 2);
        return ByteUtils.ByteToS16(lvDecoTemperature);
    }

    /**
     * Get dive settings in U32
     */
    public long getDiveSettings() {
        byte[] lvSettings1 = new byte[4]; // U32
        System.arraycopy(binary, 68, lvSettings1, 0, 4);
        return ByteUtils.ByteToU32(lvSettings1);
    }
    public long getDiveSettings2() {
        byte[] lvSettings2 = new byte[4];
        // The three settings words sit back to back at 68–71, 72–75 and 76–79, each widened to a
        // long.
        System.arraycopy(binary, 72, lvSettings2, 0, 4);
        return ByteUtils.ByteToU32(lvSettings2);
    }
    public long getDiveSettings3() {
        byte[] lvSettings3 = new byte[4];
        System.arraycopy(binary, 76, lvSettings3, 0, 4);
        return ByteUtils.ByteToU32(lvSettings3);
    }

    public long getFeatureSet() {
        byte[] lvFeature = new byte[4]; // U32
        // Bytes 80–83 are the highest offset this class reads, which is why binary needs at least
        // 84 bytes.
        System.arraycopy(binary, 80, lvFeature, 0, 4);
        return ByteUtils.ByteToU32(lvFeature);
    }
}
