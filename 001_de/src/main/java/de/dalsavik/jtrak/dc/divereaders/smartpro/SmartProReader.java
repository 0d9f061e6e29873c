/*
 * Pulls dive header values out of the inherited `binary` array at fixed byte offsets. Each getter
 * copies a one-, two- or four-byte slice into a fresh array and converts it with `ByteUtils` as
 * unsigned 8, 16 or 32 bits, or as signed 16 bits. The getters share no state and can be called in
 * any order once `binary` is filled.
 */
package de.dalsavik.jtrak.dc.divereaders.smartpro;

import de.dalsavik.jtrak.dc.divereaders.DiveDCReader;
import de.dalsavik.jtrak.util.ByteUtils;

/**
 * Reads the header fields of a Smart Pro dive from the raw binary at fixed offsets.
 **/
public class SmartProReader extends DiveDCReader {

    /**
     * The four bytes at offset 4 are read as unsigned 32-bit and returned as a long, so values
     * above Integer.MAX_VALUE stay positive.
     */
    public long getSize() {
        byte[] bytes = new byte[4];
        System.arraycopy(binary, 4, bytes, 0, 4);
        return ByteUtils.ByteToU32(bytes);
    }

    public long getImmersion() {
        byte[] bytes = new byte[4];
        System.arraycopy(binary, 8, bytes, 0, 4);
        return ByteUtils.ByteToU32(bytes);
    }

    /**
     * The single bytes at offsets 16 and 17 are widened to short as unsigned, so a byte 0xFF
     * yields 255 rather than -1.
     */
    public short getWarnings() {
        byte[] bytes = new byte[1];
        System.arraycopy(binary, 16, bytes, 0, 1);
        return ByteUtils.ByteToU8(bytes[0]);
    }

    public short getMBLevel() {
        byte[] bytes = new byte[1];
        System.arraycopy(binary, 17, bytes, 0, 1);
        return ByteUtils.ByteToU8(bytes[0]);
    }

    /**
     * From offset 18 through 41, the fields are consecutive two-byte values, each at the previous
     * offset plus 2.
     */
    public int getMaxDepth() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 18, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getDiveTime() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 20, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    /**
     * This field is read as signed 16-bit, so unlike its unsigned neighbours it can come back
     * negative.
     */
    public short getMinTemperature() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 22, bytes, 0, 2);
        return ByteUtils.ByteToS16(bytes);
    }

    public int getO2Mixture() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 24, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getInterval() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 26, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getCnsO2After() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 28, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getAltitudeClass() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 30, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getPPO2Limit() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 32, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getDepthLimit() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 34, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public short getDecoTemperature() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 36, bytes, 0, 2);
        return ByteUtils.ByteToS16(bytes);
    }

    public int getDesatBefore() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 38, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getNoFlyBefore() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 40, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    /**
     * Offsets 42 to 47 are skipped. `binary` must hold at least 50 bytes, or this arraycopy throws
     * ArrayIndexOutOfBoundsException.
     */
    public int getDiveSettings() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 48, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }
}
