/*
 * Hands each call to the wrapped gnu.io port and rethrows its UnsupportedCommOperationException as
 * the javax.comm one with only the message, so the gnu.io cause is lost.
 */
package javax.comm;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for javax.comm.SerialPort of the Java Communications API, which no package registry
 * serves. Only the members this project calls; the work is handed on to a gnu.io serial port.
 */
public class SerialPort {

    public static final int DATABITS_8 = gnu.io.SerialPort.DATABITS_8;
    public static final int STOPBITS_1 = gnu.io.SerialPort.STOPBITS_1;
    public static final int PARITY_NONE = gnu.io.SerialPort.PARITY_NONE;

    private final gnu.io.SerialPort port;

    SerialPort(gnu.io.SerialPort port) {
        this.port = port;
    }

    public void setSerialPortParams(int baudrate, int dataBits, int stopBits, int parity)
            throws UnsupportedCommOperationException {
        try {
            port.setSerialPortParams(baudrate, dataBits, stopBits, parity);
        } catch (gnu.io.UnsupportedCommOperationException e) {
            throw new UnsupportedCommOperationException(e.getMessage());
        }
    }

    public void enableReceiveThreshold(int threshold) throws UnsupportedCommOperationException {
        try {
            port.enableReceiveThreshold(threshold);
        } catch (gnu.io.UnsupportedCommOperationException e) {
            throw new UnsupportedCommOperationException(e.getMessage());
        }
    }

    public void enableReceiveTimeout(int timeout) throws UnsupportedCommOperationException {
        try {
            port.enableReceiveTimeout(timeout);
        } catch (gnu.io.UnsupportedCommOperationException e) {
            throw new UnsupportedCommOperationException(e.getMessage());
        }
    }

    public InputStream getInputStream() throws IOException {
        return port.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return port.getOutputStream();
    }

    public void close() {
        port.close();
    }
}
