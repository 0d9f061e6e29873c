/*
 * Decodes fields at fixed byte offsets of a dive record held in the inherited binary array. Each
 * getter copies one, two or four bytes from its offset into a new scratch array and converts them
 * with ByteUtils. Nothing is cached, and the getters share no state, so they can be called in any
 * order. All of them assume binary is already filled and long enough. With a null or short array,
 * System.arraycopy throws instead of returning a value.
 */
package de.dalsavik.jtrak.dc.divereaders.smarttec;

import de.dalsavik.jtrak.dc.divereaders.DiveDCReader;
import de.dalsavik.jtrak.util.ByteUtils;

public class SmartTecReader extends DiveDCReader {

    public long getSize() {
        byte[] bytes = new byte[4];
        // Bytes 4 to 7 are read as U32 into a long, so all four bytes 0xFF give 4294967295, not
        // -1.
        System.arraycopy(binary, 4, bytes, 0, 4);
        return ByteUtils.ByteToU32(bytes);
    }

    public long getImmersion() {
        byte[] bytes = new byte[4];
        // Bytes 8 to 11 are decoded the same way as the size. Offsets 12 to 15 are read by no
        // getter.
        System.arraycopy(binary, 8, bytes, 0, 4);
        return ByteUtils.ByteToU32(bytes);
    }

    public short getWarnings() {
        byte[] bytes = new byte[1];
        // Offsets 16 and 17 are separate one-byte fields, not one 16-bit value.
        System.arraycopy(binary, 16, bytes, 0, 1);
        return ByteUtils.ByteToU8(bytes[0]);
    }

    public short getMBLevel() {
        byte[] bytes = new byte[1];
        System.arraycopy(binary, 17, bytes, 0, 1);
        return ByteUtils.ByteToU8(bytes[0]);
    }

    public int getMaxDepth() {
        byte[] bytes = new byte[2];
        // This getter and the ones down to offset 36 tile bytes 18 to 37 in 2-byte steps. They are
        // not declared in offset order.
        System.arraycopy(binary, 18, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getDiveTime() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 20, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public short getMinTemperature() {
        byte[] bytes = new byte[2];
        // Uses ByteToS16 and returns short, unlike the neighbouring ByteToU16 fields that return
        // int.
        System.arraycopy(binary, 22, bytes, 0, 2);
        return ByteUtils.ByteToS16(bytes);
    }

    public int getO2Mixture() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 28, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getInterval() {
        byte[] bytes = new byte[2];
        // Offset 24 lies between the temperature at 22 and the value at 26, though this getter is
        // declared after the one at 28.
        System.arraycopy(binary, 24, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getCnsO2After() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 26, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getAltitudeClass() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 56, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getPPO2Limit() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 58, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getDepthLimit() {
        byte[] bytes = new byte[2];
        // From offset 48 up to 74, every 2-byte word is read by some getter. Before that run, byte
        // 46 is read alone and byte 47 is skipped.
        System.arraycopy(binary, 48, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public short getDecoTemperature() {
        byte[] bytes = new byte[2];
        // Read signed like the minimum temperature. Bytes 76 and 77 are not read by any getter.
        System.arraycopy(binary, 78, bytes, 0, 2);
        return ByteUtils.ByteToS16(bytes);
    }

    public int getDesatBefore() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 80, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getNoFlyBefore() //NO FLY									82+83
    {
        byte[] bytes = new byte[2];
        // Bytes 84 to 89 are skipped, and the next field read is the word at 90.
        System.arraycopy(binary, 82, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getDiveSettings() // SETTINGS									90+91
    {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 90, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getTankStartPressure() {
        byte[] bytes = new byte[2];
        // First of three start/end pairs: tank 1 at 34/36, tank 2 at 38/40 and tank 3 at 42/44.
        // Each value is an unsigned 16-bit word.
        System.arraycopy(binary, 34, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getTankEndPressure() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 36, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getTankWarning() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 50, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getTankReserve() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 52, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getWorkSensitivity() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 54, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getPPO2UserLimit() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 64, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getPairingAddressTank() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 70, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getO2Mixture2() {
        byte[] bytes = new byte[2];
        // The three mixture words sit at 28, 30 and 32, in tank order.
        System.arraycopy(binary, 30, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getO2Mixture3() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 32, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getTankStartPressure2() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 38, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getTankEndPressure2() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 40, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getTankStartPressure3() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 42, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getTankEndPressure3() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 44, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public short getSafetyStopTimer() {
        byte[] bytes = new byte[1];
        // A one-byte field, the only one outside offsets 16 and 17.
        System.arraycopy(binary, 46, bytes, 0, 1);
        return ByteUtils.ByteToU8(bytes[0]);
    }

    public int getPPO2Limit2() {
        byte[] bytes = new byte[2];
        // The limits for tanks 1 to 3 sit at 58, 60 and 62. The user limits for tanks 1 to 3
        // follow at 64, 66 and 68.
        System.arraycopy(binary, 60, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getPPO2Limit3() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 62, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getPPO2UserLimit2() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 66, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getPPO2UserLimit3() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 68, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getPairingAddressTank2() {
        byte[] bytes = new byte[2];
        System.arraycopy(binary, 72, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

    public int getPairingAddressTank3() {
        byte[] bytes = new byte[2];
        // Pairing words for tanks 1 to 3 sit at 70, 72 and 74. This one ends the 2-byte run that
        // starts at 48.
        System.arraycopy(binary, 74, bytes, 0, 2);
        return ByteUtils.ByteToU16(bytes);
    }

}
