/*
 * Reads five 16-bit fields from the raw dive-computer data for records whose device byte is 20
 * (0x14, the code DiveDCReader.createDiveReader maps to this class), with the rest of its
 * behaviour inherited from SmartProReader. Each getter copies two bytes at its fixed offset from
 * myDiveDC's data into a scratch array and converts them with ByteUtils.ByteToU16, returning -1
 * when the device byte differs.
 */
package de.dalsavik.jtrak.dc.divereaders;

import de.dalsavik.jtrak.util.ByteUtils;

public class SmartComReader extends SmartProReader {

    /**
     * Bytes 30 and 31; a record from device 17 falls to default and returns -1 even though
     * GalileoReader has a getter of this name.
     */
    public int getTankStartPressure() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 20:
                System.arraycopy(binary, 30, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Bytes 32 and 33, the slot right after getTankStartPressure's.
     */
    public int getTankEndPressure() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 20:
                System.arraycopy(binary, 32, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Bytes 36 and 37; the next two getters continue at 38 and 40 with the same two-byte stride.
     */
    public int getTankWarning() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 20:
                System.arraycopy(binary, 36, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Bytes 38 and 39.
     */
    public int getTankReserve() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 20:
                System.arraycopy(binary, 38, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Bytes 40 and 41; data shorter than 42 bytes makes arraycopy throw IndexOutOfBoundsException.
     */
    public int getWorkSensitivity() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 20:
                System.arraycopy(binary, 40, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }
}
