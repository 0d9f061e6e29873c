/*
 * Converts between unsigned 16- and 32-bit values and little-endian byte arrays; encoders write
 * each word low byte first, decoders read the leading two or four bytes in that order.
 */
package de.dalsavik.irsocket.util;

public class ByteUtils {

    /**
     * Word 0x1234 becomes 0x34 at index 2i and 0x12 at 2i+1; bits above 16 are lost in the byte
     * casts.
     */
    public static byte[] U16toByte(int[] words) {
        byte[] res = new byte[2 * words.length];
        for (int i = 0; i < words.length; i++) {
            res[2 * i + 1] = (byte) (words[i] >>> 8);
            res[2 * i] = (byte) ((words[i]) & 0xFF);
        }
        return res;
    }

    public static byte[] U32toByte(long[] words) {
        byte[] res = new byte[4 * words.length];
        for (int i = 0; i < words.length; i++) {
            res[4 * i + 3] = (byte) (words[i] >>> 24);
            res[4 * i + 2] = (byte) ((words[i] >>> 16) & 0xFF);
            res[4 * i + 1] = (byte) ((words[i] >>> 8) & 0xFF);
            res[4 * i] = (byte) ((words[i]) & 0xFF);
        }
        return res;
    }

    public static long ByteToU32(byte[] bytes) {
        long res;
        // Masking with 0xFF undoes sign extension, so byte 0xFF adds 255, not -1, keeping the
        // result within 0..4294967295.
        long byte3 = bytes[3];
        byte3 &= 0xFF;
        long byte2 = bytes[2];
        byte2 &= 0xFF;
        long byte1 = bytes[1];
        byte1 &= 0xFF;
        long byte0 = bytes[0];
        byte0 &= 0xFF;

        res = byte3;
        res = res << 8;
        res |= byte2;
        res = res << 8;
        res |= byte1;
        res = res << 8;
        res |= byte0;
        return res;
    }

    /**
     * Only bytes[0] and bytes[1] are read; 0x34, 0x12 give 0x1234.
     */
    public static int ByteToU16(byte[] bytes) {
        int res;
        int byte1 = bytes[1];
        byte1 &= 0xFF;
        int byte0 = bytes[0];
        byte0 &= 0xFF;

        res = byte1;
        res = res << 8;
        res |= byte0;

        return res;
    }

}
