package nl.dalvelor.IR;

/**
 * One received frame: the bytes in data, of which the first length are valid.
 */
public class Frame {
    // Serial stores index 1024 before it checks the length, so 1025 bytes are needed.
    public byte[] data;
    public int length;

    public Frame() {
        data = new byte[1025];
        length = 0;
    }
}
