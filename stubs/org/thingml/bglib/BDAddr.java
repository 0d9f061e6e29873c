package org.thingml.bglib;

/**
 * Stands in for the library's Bluetooth device address (org.thingml.bglib, not served by any
 * registry here): six bytes, sent least significant first, written as "00:07:80:12:34:56" with
 * the most significant byte first.
 */
public class BDAddr {

    private final byte[] bytes;

    /**
     * @param bytes the six address bytes in the order they go on the wire
     */
    public BDAddr(byte[] bytes) {
        this.bytes = bytes.clone();
    }

    public static BDAddr fromString(String text) {
        String[] parts = text.split(":");
        byte[] b = new byte[6];
        for (int i = 0; i < 6; i++) {
            b[5 - i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return new BDAddr(b);
    }

    public byte[] getBytes() {
        return bytes.clone();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        for (int i = 5; i >= 0; i--) {
            s.append(String.format("%02x", bytes[i] & 0xFF));
            if (i > 0) {
                s.append(':');
            }
        }
        return s.toString();
    }
}
