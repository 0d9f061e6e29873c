/*
 * Reads fields from the raw dive-computer data held in myDiveDC, decoding each one only when the
 * device byte is 17 (0x11, the code DiveDCReader.createDiveReader maps to this class) and
 * returning -1 otherwise. Every getter repeats the same steps: fetch the data array and device
 * byte, copy one or two bytes into a fresh scratch array, then convert them with
 * ByteUtils.ByteToU8, ByteToU16 or, for one field, ByteToS16. The offsets read run from 24 to 97,
 * with two-byte fields at even offsets. No getter depends on another, so they may be called in any
 * order once myDiveDC is set.
 */
package de.dalsavik.jtrak.dc.divereaders;

import de.dalsavik.jtrak.util.ByteUtils;

public class GalileoReader extends Aladin13Reader {

 
    /**
     * Same offset, 24, that Aladin20Reader reads for device 19, but matched only against device
     * 17; bytes 24 and 25 form one 16-bit value.
     */
    public int getAvgDepth() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 24, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Bytes 28 and 29 through ByteToS16, the only field in this class read with the signed-named
     * converter.
     */
    public short getMaxTemperature() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        short rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 28, readByte, 0, 2);
                rc = ByteUtils.ByteToS16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * One byte at offset 34 through ByteToU8, returned as short so the -1 fallback fits beside the
     * decoded value.
     */
    public short getAvgHeartRate() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[1];
        byte modell = myDiveDC.getDevice();
        short rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 34, readByte, 0, 1);
                rc = ByteUtils.ByteToU8(readByte[0]);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Offset 35, the byte directly after the one getAvgHeartRate reads.
     */
    public short getMaxHeartRate() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[1];
        byte modell = myDiveDC.getDevice();
        short rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 35, readByte, 0, 1);
                rc = ByteUtils.ByteToU8(readByte[0]);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Offset 36, ending the run of single bytes at 34, 35 and 36.
     */
    public short getMinHeartRate() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[1];
        byte modell = myDiveDC.getDevice();
        short rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 36, readByte, 0, 1);
                rc = ByteUtils.ByteToU8(readByte[0]);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Offset 37 here, while Aladin20Reader's getFinalMBLevel reads offset 19, so offsets in this
     * class hold only for device 17.
     */
    public short getFinalMBLevel() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[1];
        byte modell = myDiveDC.getDevice();
        short rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 37, readByte, 0, 1);
                rc = ByteUtils.ByteToU8(readByte[0]);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Two bytes at 46 and 47 through ByteToU16, whereas Aladin20Reader's getO2Mixture2 reads one
     * byte at 35.
     */
    public int getO2Mixture2() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 46, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Bytes 48 and 49, the 16-bit slot right after getO2Mixture2's.
     */
    public int getO2Mixture3() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 48, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Bytes 50 and 51 open six consecutive 16-bit fields: end values at 50, 52 and 54, start
     * values at 56, 58 and 60.
     */
    public int getTankEndPressure() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 50, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Offset 52, the second of the three end-value slots.
     */
    public int getTankEndPressure2() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 52, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Offset 54, covering bytes 54 and 55.
     */
    public int getTankEndPressure3() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 54, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Offset 56, six bytes after getTankEndPressure's 50, the same spacing used by the second and
     * third pairs.
     */
    public int getTankStartPressure() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 56, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Offset 58, six bytes after getTankEndPressure2's 52.
     */
    public int getTankStartPressure2() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 58, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Offset 60, covering bytes 60 and 61, the last of the six slots.
     */
    public int getTankStartPressure3() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 60, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * One byte at 64 through ByteToU8, returned as short like the other single-byte getters.
     */
    public short getMaxHeartRateSetted() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[1];
        byte modell = myDiveDC.getDevice();
        short rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 64, readByte, 0, 1);
                rc = ByteUtils.ByteToU8(readByte[0]);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Offset 65, the byte after the one getMaxHeartRateSetted reads.
     */
    public short getBaseHeartRate() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[1];
        byte modell = myDiveDC.getDevice();
        short rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 65, readByte, 0, 1);
                rc = ByteUtils.ByteToU8(readByte[0]);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Bytes 68 and 69; Aladin20Reader's getter of the same name reads offset 48 for device 19.
     */
    public int getPPO2UserLimit2() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 68, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Bytes 70 and 71, the slot after getPPO2UserLimit2's.
     */
    public int getPPO2UserLimit3() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 70, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Bytes 72 and 73 open three 16-bit slots at 72, 74 and 76.
     */
    public int getPairingAddress() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 72, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Offset 74, the second of the three slots.
     */
    public int getPairingAddress2() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 74, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Offset 76, covering bytes 76 and 77.
     */
    public int getPairingAddress3() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 76, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    
    /**
     * Bytes 82 and 83; SmartComReader's getTankWarning reads offset 36 for device 20, so a shared
     * method name does not mean a shared offset.
     */
    public int getTankWarning() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 82, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

    /**
     * Bytes 84 and 85.
     */
    public int getTankReserve() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 84, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }

     /**
      * Bytes 86 and 87, the last of three adjacent 16-bit fields starting at 82.
      */
     public int getWorkSensitivity() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        int rc = -1;

        switch (modell) {
            case 17:
                System.arraycopy(binary, 86, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }
     
      /**
       * A 16-bit value at offset 96 widened into a long; -1 remains the result for any device
       * other than 17.
       */
      public long getDiveSettings2() {
        byte[] binary = myDiveDC.getDcData();
        byte[] readByte = new byte[2];
        byte modell = myDiveDC.getDevice();
        long rc = -1;

        switch (modell) {
            case 17:
                // The highest offset read in this class: data shorter than 98 bytes makes
                // arraycopy throw IndexOutOfBoundsException rather than yield -1.
                System.arraycopy(binary, 96, readByte, 0, 2);
                rc = ByteUtils.ByteToU16(readByte);
                break;
            default:
                break;
        }
        return rc;
    }
     
     
}
