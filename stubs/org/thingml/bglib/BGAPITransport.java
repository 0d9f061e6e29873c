package org.thingml.bglib;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stands in for the library's packet transport (org.thingml.bglib, not served by any registry
 * here) over the dongle's serial streams. A packet is a 4-byte header, then the payload: byte 0
 * holds the event flag (0x80), the technology type (bits 3-6, 0 = Bluetooth LE) and bits 8-10 of
 * the payload length, byte 1 the low 8 bits of the length, byte 2 the class and byte 3 the command
 * or event number. A command and its response share class and number. Multi-byte fields are
 * little-endian; a byte array is preceded by its length byte.
 */
public class BGAPITransport {

    private final InputStream in;
    private final OutputStream out;

    public BGAPITransport(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
    }

    /** One packet as read from or written to the line. */
    public static class Packet {
        public final boolean event;
        public final int cls;
        public final int number;
        public final byte[] payload;

        public Packet(boolean event, int cls, int number, byte[] payload) {
            this.event = event;
            this.cls = cls;
            this.number = number;
            this.payload = payload;
        }
    }

    public synchronized void send(Packet p) throws IOException {
        byte[] b = new byte[4 + p.payload.length];
        b[0] = (byte) ((p.event ? 0x80 : 0) | ((p.payload.length >> 8) & 0x07));
        b[1] = (byte) p.payload.length;
        b[2] = (byte) p.cls;
        b[3] = (byte) p.number;
        System.arraycopy(p.payload, 0, b, 4, p.payload.length);
        out.write(b);
        out.flush();
    }

    /**
     * Waits for the next packet.
     *
     * @throws EOFException when the stream ends
     */
    public Packet read() throws IOException {
        byte[] h = readFully(4);
        int length = ((h[0] & 0x07) << 8) | (h[1] & 0xFF);
        return new Packet((h[0] & 0x80) != 0, h[2] & 0xFF, h[3] & 0xFF, readFully(length));
    }

    private byte[] readFully(int n) throws IOException {
        byte[] b = new byte[n];
        int got = 0;
        while (got < n) {
            int r = in.read(b, got, n - got);
            if (r < 0) {
                throw new EOFException();
            }
            got += r;
        }
        return b;
    }

    /** Builds a payload field by field. */
    public static class Payload {
        private final ByteArrayOutputStream b = new ByteArrayOutputStream();

        public Payload u8(int v) {
            b.write(v);
            return this;
        }

        public Payload u16(int v) {
            return u8(v).u8(v >> 8);
        }

        public Payload u32(long v) {
            return u16((int) v).u16((int) (v >> 16));
        }

        public Payload addr(BDAddr a) {
            byte[] x = a.getBytes();
            b.write(x, 0, x.length);
            return this;
        }

        public Payload array(byte[] x) {
            u8(x.length);
            b.write(x, 0, x.length);
            return this;
        }

        public byte[] bytes() {
            return b.toByteArray();
        }
    }

    /** Reads a payload field by field. */
    public static class Fields {
        private final byte[] p;
        private int pos = 0;

        public Fields(byte[] payload) {
            this.p = payload;
        }

        public int u8() {
            return p[pos++] & 0xFF;
        }

        public int i8() {
            return p[pos++];
        }

        public int u16() {
            return u8() | (u8() << 8);
        }

        public long u32() {
            return u16() | ((long) u16() << 16);
        }

        public BDAddr addr() {
            byte[] a = new byte[6];
            System.arraycopy(p, pos, a, 0, 6);
            pos += 6;
            return new BDAddr(a);
        }

        public byte[] array() {
            int n = u8();
            byte[] a = new byte[n];
            System.arraycopy(p, pos, a, 0, n);
            pos += n;
            return a;
        }
    }
}
