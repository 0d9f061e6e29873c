/*
 * Runs two IrStation threads joined by two in-memory byte queues, each end wrapped in a Link, and
 * checks that data sent over TinyTP arrives. The host discovers the device and connects to the
 * first address found. When the host's connectionCallbackLink runs, it sends a TinyTP connect
 * request to LSAP 1. The device's indication callback accepts it. After the host's confirm
 * arrives, the host sends three bytes that the device's data callback must hand on unchanged.
 */
package nl.dalvelor.IR;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import nl.dalvelor.IR.TTP.TtpCallbackInterface;
import nl.dalvelor.IR.TTP.TtpConnection;

import org.junit.jupiter.api.Test;

/**
 * Two stations on one infrared link (two byte queues): the first discovers the second, connects
 * the link, opens a TinyTP connection to its LSAP 1 and sends data, as IrSocketImplDarwin does.
 */
class IrStationLinkTest {

    @Test
    void dataReachesTheDiscoveredStation() throws Exception {
        BlockingQueue<Integer> aToB = new LinkedBlockingQueue<Integer>();
        BlockingQueue<Integer> bToA = new LinkedBlockingQueue<Integer>();
        // Each end reads the queue the other end writes, so bytes from a reach b and bytes from b
        // reach a.
        Link a = new Link(bToA, aToB);
        Link b = new Link(aToB, bToA);
        BlockingQueue<byte[]> received = new LinkedBlockingQueue<byte[]>();
        BlockingQueue<Boolean> confirmed = new LinkedBlockingQueue<Boolean>();

        IrStation device = new IrStation(b);
        // A one-element array lets the anonymous callback reach the connection it is passed to,
        // which is assigned only after the callback object exists.
        TtpConnection[] deviceTtp = new TtpConnection[1];
        deviceTtp[0] = new TtpConnection(new Callback() {
            public void connectCallbackIndication(byte[] data) {
                // Accepts the incoming connect request, with no connect data.
                deviceTtp[0].connectResponse(null);
            }
            public void dataIndication(byte[] data) {
                received.add(data);
            }
        });
        // The device offers its connection at LSAP 1, the target of the host's connect request.
        device.registerService((byte) 1, deviceTtp[0]);

        IrStation host = new IrStation(a);
        TtpConnection[] hostTtp = new TtpConnection[1];
        hostTtp[0] = new TtpConnection(new Callback() {
            public void connectionCallbackLink() {
                hostTtp[0].connectRequest((byte) 1, new byte[] {});
            }
            public void connectCallbackConfirm(byte[] data) {
                confirmed.add(true);
            }
        });
        host.registerService((byte) 1, hostTtp[0]);
        device.start();
        host.start();
        try {
            // The discovery callback connects the link to the first discovered device's address.
            host.discoveryRequest(devices -> host.connectRequest(((Device) devices.elementAt(0)).getAddress()));

            // Waits up to 20 s for the confirm; a null result means none came, and the test fails.
            assertNotNull(confirmed.poll(20, TimeUnit.SECONDS));
            hostTtp[0].dataRequest(new byte[] { 0x10, 0x1B, (byte) 0xC0 });
            // The device must receive exactly the three bytes sent, in one data indication.
            assertArrayEquals(new byte[] { 0x10, 0x1B, (byte) 0xC0 }, received.poll(20, TimeUnit.SECONDS));
        } finally {
            // Setting closed on both ends makes isClosed report true; the joins then wait up to 5
            // s for each station thread.
            a.closed = true;
            b.closed = true;
            host.join(5000);
            device.join(5000);
        }
    }

    /**
     * A callback that does nothing for every event, so each station's callback overrides only the
     * events it needs.
     */
    private static class Callback implements TtpCallbackInterface {
        public void connectCallbackIndication(byte[] data) {
        }
        public void connectCallbackConfirm(byte[] data) {
        }
        public void connectionCallbackLink() {
        }
        public void dataIndication(byte[] data) {
        }
        public void disconnectIndication(byte[] data) {
        }
    }

    /** One end of the link; a read without data returns 0 after 10 ms, as a port with a timeout. */
    private static class Link extends SerialCloseable {
        /**
         * Volatile, so a value written by one thread is seen by other threads that call isClosed.
         */
        volatile boolean closed = false;

        Link(BlockingQueue<Integer> in, BlockingQueue<Integer> out) {
            serIn = new InputStream() {
                public int read() {
                    return -1;
                }
                // Waits up to 10 ms for the first byte, then takes only bytes already queued, up
                // to len. For example, with 3 bytes queued and len 2, it returns 2 and leaves the
                // third byte for the next read.
                public int read(byte[] b, int off, int len) {
                    int n = 0;
                    try {
                        Integer c = in.poll(10, TimeUnit.MILLISECONDS);
                        while (c != null && n < len) {
                            b[off + n++] = (byte) (int) c;
                            c = n < len ? in.poll() : null;
                        }
                    } catch (InterruptedException e) {
                    }
                    return n;
                }
            };
            serOut = new OutputStream() {
                public void write(int c) {
                    // Stored as 0 to 255, so the reading side's cast to byte gives back the byte
                    // written.
                    out.add(c & 0xFF);
                }
            };
        }

        /**
         * Accepts any speed; the queues have no line rate to change.
         */
        public boolean setSpeed(int speed) {
            return true;
        }

        public void close() {
            closed = true;
        }

        public boolean isClosed() {
            return closed;
        }

        public void setTRTimeout(int timeout) {
        }
    }
}
