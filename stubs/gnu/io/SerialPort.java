/*
 * Hands RXTX's SerialPort calls to an open jSerialComm port; the receive timeout and threshold are
 * kept in fields that the input stream polls, and a daemon thread polls the port to raise listener
 * events.
 */
package gnu.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/**
 * Stands in for RXTX's gnu.io.SerialPort: an open serial port, handed on to jSerialComm. Reads
 * wait for the receive threshold (default 1 byte) or the receive timeout (default none) and
 * return -1 when the timeout passes with nothing received. A listener gets a data-available
 * event, on a thread of its own, each time new bytes have arrived while notifyOnDataAvailable is
 * on.
 */
public class SerialPort {

    public static final int DATABITS_8 = 8;
    public static final int STOPBITS_1 = com.fazecast.jSerialComm.SerialPort.ONE_STOP_BIT;
    public static final int PARITY_NONE = com.fazecast.jSerialComm.SerialPort.NO_PARITY;
    public static final int FLOWCONTROL_NONE = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_DISABLED;
    public static final int FLOWCONTROL_RTSCTS_IN = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_RTS_ENABLED;
    /**
     * These values are jSerialComm's and go to setFlowControl unchanged, while RXTX's own
     * FLOWCONTROL_RTSCTS_OUT is 2.
     */
    public static final int FLOWCONTROL_RTSCTS_OUT = com.fazecast.jSerialComm.SerialPort.FLOW_CONTROL_CTS_ENABLED;

    private final String name;
    private final com.fazecast.jSerialComm.SerialPort port;
    private volatile boolean open = true;
    private volatile int receiveTimeout = -1;
    private volatile int receiveThreshold = 1;
    private volatile boolean notifyDataAvailable = false;
    private volatile long lineFreeAt = 0;
    private SerialPortEventListener listener;
    private final InputStream in = new PortInputStream();
    private final OutputStream out = new PortOutputStream();

    SerialPort(String name, com.fazecast.jSerialComm.SerialPort port) {
        this.name = name;
        this.port = port;
        port.setComPortTimeouts(com.fazecast.jSerialComm.SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
    }

    public String getName() {
        return name;
    }

    public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        if (!port.setComPortParameters(baudrate, dataBits, stopBits, parity)) {
            throw new UnsupportedCommOperationException(name + ": " + baudrate + " baud not set");
        }
    }

    public void setFlowControlMode(int flowcontrol) throws UnsupportedCommOperationException {
        if (!port.setFlowControl(flowcontrol)) {
            throw new UnsupportedCommOperationException(name + ": flow control not set");
        }
    }

    /**
     * Unlike RXTX, nothing reaches the driver and nothing is thrown: the value is only stored for
     * read, where a negative value means no time limit.
     */
    public void enableReceiveTimeout(int time) throws UnsupportedCommOperationException {
        receiveTimeout = time;
    }

    public void enableReceiveThreshold(int thresh) throws UnsupportedCommOperationException {
        receiveThreshold = thresh;
    }

    public void notifyOnDataAvailable(boolean enable) {
        notifyDataAvailable = enable;
    }

    public synchronized void addEventListener(SerialPortEventListener lsnr) throws TooManyListenersException {
        if (listener != null) {
            throw new TooManyListenersException();
        }
        listener = lsnr;
        Thread monitor = new Thread(new Runnable() {
            public void run() {
                int seen = 0;
                while (open) {
                    int available = port.bytesAvailable();
                    if (available < 0) {
                        break;
                    }
                    // Unlike RXTX's driver events, these come from polling every 2 ms, and one
                    // fires only when the count of waiting bytes has grown, so bytes left unread
                    // raise no second event.
                    if (notifyDataAvailable && available > seen) {
                        listener.serialEvent(new SerialPortEvent(SerialPort.this, SerialPortEvent.DATA_AVAILABLE));
                        available = port.bytesAvailable();
                    }
                    seen = available;
                    pause();
                }
            }
        }, "serial events " + name);
        monitor.setDaemon(true);
        monitor.start();
    }

    public InputStream getInputStream() throws IOException {
        return in;
    }

    public OutputStream getOutputStream() throws IOException {
        return out;
    }

    /**
     * Waits, as a serial driver does on close, until the bytes written have gone out (at the
     * port's speed, plus 10 ms for a virtual port's far side to take them): jSerialComm's
     * closePort drops what is still queued.
     */
    public void close() {
        if (open) {
            while (port.bytesAwaitingWrite() > 0 || System.currentTimeMillis() < lineFreeAt + 10) {
                pause();
            }
            open = false;
            port.closePort();
        }
    }

    private static void pause() {
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private class PortInputStream extends InputStream {

        @Override
        public int read() throws IOException {
            byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xFF;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            long deadline = receiveTimeout < 0 ? Long.MAX_VALUE : System.currentTimeMillis() + receiveTimeout;
            int wanted = Math.min(Math.max(receiveThreshold, 1), len);
            int available = available();
            while (available < wanted && System.currentTimeMillis() < deadline) {
                pause();
                available = available();
            }
            if (available == 0) {
                return -1;
            }
            int n = port.readBytes(b, Math.min(available, len), off);
            if (n < 0) {
                throw new IOException(name + ": read failed");
            }
            return n;
        }

        @Override
        public int available() throws IOException {
            int n = open ? port.bytesAvailable() : -1;
            if (n < 0) {
                throw new IOException(name + " is closed");
            }
            return n;
        }

        /** Leaves the port open, as RXTX does; SerialPort.close() closes it. */
        @Override
        public void close() {
        }
    }

    private class PortOutputStream extends OutputStream {

        @Override
        public void write(int b) throws IOException {
            write(new byte[] { (byte) b }, 0, 1);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            while (len > 0) {
                int n = open ? port.writeBytes(b, len, off) : -1;
                if (n < 0) {
                    throw new IOException(name + ": write failed");
                }
                off += n;
                len -= n;
                lineFreeAt = Math.max(System.currentTimeMillis(), lineFreeAt) + n * 10L * 1000L / Math.max(port.getBaudRate(), 1);
            }
        }
    }
}
