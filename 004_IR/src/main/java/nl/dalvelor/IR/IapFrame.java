package nl.dalvelor.IR;

/**
 *This class represents a IAP frame and provides
 * functions to access the frame contents.
 */

/* Class to store an Iap frame in a byte array with access functions */
class IapFrame {

    /**
     * Byte 0 holds the last flag (0x80), the ack flag (0x40) and a six-bit opcode. Byte 1 is the
     * result code in replies and the class name length in requests.
     */
    byte[] frame;
    /**
     * IAP opcodes
     */
    public static final byte LMGETVALUEBYCLASS = 0x04;
    /**
     * IAP error codes
     */
    public static final byte SUCCESS = 0x00;
    public static final byte NO_CLASS = 0x01;
    public static final byte NO_ATTR = 0x02;
    /**
     * IAP argument types
     */
    public static final byte RES_MISSING = 0x00;
    public static final byte RES_INT = 0x01;
    public static final byte RES_OCTET = 0x02;
    public static final byte RES_STRING = 0x03;

    /**
     * Creates a frame of an array of bytes
     *
     * @param iframe byte array of the frame
     */
    public IapFrame(byte[] iframe) {
        // Wraps the array without copying, so setters write straight into the caller's bytes.
        frame = iframe;
    }

    /**
     * Creates a frame of a certain size
     *
     * @param size size of the frame
     */
    public IapFrame(int size) {
        frame = new byte[size];
        frame[0] = 0;
    }

    /**
     * Test if this is a last frame
     *
     * @return true if this is a last frame
     */
    public boolean isLast() {
        return (frame[0] & (byte) 0x80) == (byte) 0x80;
    }

    /**
     * Test if this is an ack frame
     *
     * @return true if this is an ack frame
     */
    public boolean isAck() {
        return (frame[0] & (byte) 0x40) == (byte) 0x40;
    }

    /**
     * Set last flag to '1'
     */
    public void setLast() {
        frame[0] |= (byte) 0x80;
    }

    /**
     * Set ack flag to '1'
     */
    public void setAck() {
        frame[0] |= (byte) 0x40;
    }

    /**
     * Get opcode from frame
     *
     * @return opcode from frame
     */
    public byte getOpcode() {
        return (byte) (frame[0] & (byte) 0x3f);
    }

    /**
     * Set opcode in frame
     */
    public void setOpcode(byte opcode) {
        // Keeps the last and ack bits. The opcode must fit in the low six bits, since higher bits
        // would be ORed into the flags.
        frame[0] = (byte) (frame[0] & (byte) 0xc0 | (byte) opcode);
    }

    /**
     * Get result from frame
     *
     * @return result from frame
     */
    public byte getResultcode() {
        return frame[1];
    }

    /**
     * Set result in frame
     */
    public void setResultcode(byte result) {
        frame[1] = result;
    }

    /**
     * Get number of results (should be 1)
     */
    public int getNrResults() {
        return ((frame[2] & 0xff) << 8) | (frame[3] & 0xff);
    }

    /**
     * Set number of results (eg. 1)
     */
    public void setNrResults(int number) {
        frame[2] = (byte) ((number >> 8) & 0xff);
        frame[3] = (byte) (number & 0xff);
    }

    /**
     * Get class name from frame
     *
     * @return class name of frame
     */
    public String getClassName() {
        // The length byte is signed, so names longer than 127 bytes read as negative and make the
        // String constructor throw.
        int len = frame[1];
        return new String(frame, 2, len);
    }

    /**
     * Get attr name from frame
     */
    public String getAttrName() {
        int len = frame[1], start = 3 + len;
        len = (int) frame[start - 1];
        return new String(frame, start, len);
    }

    /**
     * Set class and attribute names in frame
     */
    public void setClassAttrNames(String className, String attrName) {
        // The frame needs 3 plus both name lengths in bytes, and each length must fit in one byte.
        // For "Device" and "Name": length 6 at index 1, bytes 2..7, length 4 at 8, bytes 9..12.
        int start;
        byte[] value = className.getBytes();
        frame[1] = (byte) value.length;
        System.arraycopy(value, 0, frame, 2, value.length);
        start = 2 + value.length;
        value = attrName.getBytes();
        frame[start++] = (byte) value.length;
        System.arraycopy(value, 0, frame, start, value.length);
    }

    /**
     * Get byte array from frame
     */
    public byte[] getFrame() {
        return frame;
    }
}
