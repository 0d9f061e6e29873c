package nl.dalvelor.IR;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class IrFrameTest {

    /** An XID discovery reply as Lap sends it comes back with the same fields from LapFrame.newFrame. */
    @Test
    void xidReplyIsParsedBack() {
        byte[] info = { (byte) 0x82, 0x20, 0x00, 0x4A, 0x49, 0x52 };
        LapXIDFrame reply = new LapXIDFrame(true, info.length);
        reply.setOrigAddress(0x12345678);
        reply.setDestAddress(new byte[] { (byte) 0xCA, (byte) 0xFE, 0x00, 0x01 });
        reply.setMaxSlot(6);
        reply.setAddressConflict(true);
        reply.setSlot(3);
        reply.setInfo(info);

        LapFrame f = LapFrame.newFrame(reply.getFrame().clone());
        assertTrue(f instanceof LapXIDFrame);
        LapXIDFrame x = (LapXIDFrame) f;
        assertTrue(x.isUnnumbered() && x.isResponse());
        assertEquals(0xAF, x.unnumberedResponse() & 0xFF);
        assertEquals(127, x.getAddress());
        assertEquals(0x12345678, x.getOrigAddressInt());
        assertEquals(0xCAFE0001, x.getDestAddressInt());
        assertEquals(6, x.getMaxSlot());
        assertTrue(x.isAddressConflict());
        assertEquals(3, x.getSlot());
        assertArrayEquals(info, x.getInfo());
    }

    /**
     * A frame written by Serial (with bytes that need escaping) is read back whole; with one byte
     * changed on the way the frame check sequence rejects it.
     */
    @Test
    void serialFrameCheckSequence() {
        byte[] frame = { (byte) 0xFE, 0x63, (byte) 0xC0, 0x11, (byte) 0x7D, (byte) 0xC1, 0x42 };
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
