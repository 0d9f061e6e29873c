/*
 * Reads single fields from a dive record's raw dive-computer data by fixed byte offset, for
 * records whose device byte is 19 (0x13, the code DiveDCReader.createDiveReader maps to this
 * class). Each getter fetches the data array and device byte from myDiveDC, copies one or two
 * bytes at its offset into a scratch array, and converts them with ByteUtils. Any other device
 * byte skips the copy and returns -1. The getters share no state besides myDiveDC, which must be
 * set first, and may be called in any order.
 */
package de.dalsavik.jtrak.dc.divereaders;

import de.dalsavik.jtrak.util.ByteUtils;

/**
 * Reads the ByteArray from an Uwatec Aladin 20
 *
 * 
 */
public class Aladin20Reader extends Aladin13Reader {

    /**
     * One byte at offset 19, converted with ByteToU8; a record with device 17 falls to default and
     * gets -1.
     */
    public short getFinalMBLevel() {
        byte[] binary = myDiveDC.getDcData();
        byte modell = myDiveDC.getDevice();
        byte[] readByte = new byte[1];
        short rc = -1;
        switch (modell) {
            case 19:
                // If the data array holds fewer than 20 bytes, arraycopy throws
                // IndexOutOfBoundsException instead of returning -1.
                System.arraycopy(binary, 19, readByte, 0, 1);
                rc = ByteUtils.ByteToU8(readByte[0]);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Bytes 24 and 25 are read together as one 16-bit field through ByteToU16.
     */
    public int getAvgDepth() {
        byte[] binary = myDiveDC.getDcData();
        byte modell = myDiveDC.getDevice();
        byte[] readByte = new byte[2];
        int rc = -1;
        switch (modell) {
            case 19:
                System.arraycopy(binary, 24, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * The only field here read with ByteToS16 rather than ByteToU16, from bytes 28 and 29.
     */
    public short getMaxTemperature() {
        byte[] binary = myDiveDC.getDcData();
        byte modell = myDiveDC.getDevice();
        byte[] readByte = new byte[2];
        short rc = -1;

        switch (modell) {
            case 19:
                System.arraycopy(binary, 28, readByte, 0, 2);
                rc = ByteUtils.ByteToS16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * A single byte at 35 for this device, where GalileoReader's getter of the same name reads two
     * bytes at 46.
     */
    public int getO2Mixture2() {
        byte[] binary = myDiveDC.getDcData();
        byte modell = myDiveDC.getDevice();
        byte[] readByte = new byte[1];
        int rc = -1;

        switch (modell) {
            case 19:
                System.arraycopy(binary, 35, readByte, 0, 1);
                rc = ByteUtils.ByteToU8(readByte[0]);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Offset 36, the byte right after getO2Mixture2's.
     */
    public int getO2Mixture3() {
        byte[] binary = myDiveDC.getDcData();
        byte modell = myDiveDC.getDevice();
        byte[] readByte = new byte[1];
        int rc = -1;

        switch (modell) {
            case 19:
                System.arraycopy(binary, 36, readByte, 0, 1);
                rc = ByteUtils.ByteToU8(readByte[0]);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Bytes 48 and 49 as a 16-bit value.
     */
    public int getPPO2UserLimit2() {
        byte[] binary = myDiveDC.getDcData();
        byte modell = myDiveDC.getDevice();
        byte[] readByte = new byte[2];
        int rc = -1;

        switch (modell) {
            case 19:
                System.arraycopy(binary, 48, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Bytes 50 and 51, the next slot after getPPO2UserLimit2.
     */
    public int getPPO2UserLimit3() {
        byte[] binary = myDiveDC.getDcData();
        byte modell = myDiveDC.getDevice();
        byte[] readByte = new byte[2];
        int rc = -1;

        switch (modell) {
            case 19:
                System.arraycopy(binary, 50, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }
}
