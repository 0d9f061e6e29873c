package nl.dalvelor.IR;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class IrFrameTest {

    /**
     * A frame written by Serial (with bytes that need escaping) is read back whole; with one byte
     * changed on the way the frame check sequence rejects it.
     */
    @Test
    void serialFrameCheckSequence() {
        byte[] frame = { (byte) 0xFE, 0x63, (byte) 0xC0, 0x11, 0x7D, (byte) 0xC1, 0x42 };
        Serial writer = new Serial();
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        writer.serOut = wire;
        writer.writeFrame(frame);
        byte[] sent = wire.toByteArray();

        Frame good = read(sent);
        assertNotNull(good);
        assertArrayEquals(frame, Arrays.copyOf(good.data, good.length));

        byte[] damaged = sent.clone();
        assertEquals(0x63, sent[13]); // after 11 XBOFs, the BOF and the address byte
        damaged[13] ^= 0x01;
        assertNull(read(damaged));
    }

    private static Frame read(byte[] wire) {
        Serial reader = new Serial();
        reader.serIn = new ByteArrayInputStream(wire);
        return reader.readFrame();
    }
}
