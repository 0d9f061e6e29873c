/*
 * Opens the named serial port at 9600 bps, 8 data bits, 1 stop bit, no parity. It then stores the
 * port and its streams in the inherited Serial fields used by readFrame, writeFrame and setSpeed.
 */
package nl.dalvelor.IR;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

// Serial connection for a PC
public class SerialPc extends Serial {
    // constructor

    public SerialPc(String tty) {
        try {
            CommPortIdentifier portId =
                    CommPortIdentifier.getPortIdentifier(tty);
            serialPort = (SerialPort)
                    portId.open("Serial", 0);
            serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8,
                    SerialPort.STOPBITS_1,
                    SerialPort.PARITY_NONE);
            serialPort.enableReceiveThreshold(100);
            // A read returns after at most 100 ms even with no data, so readFrame sees no bytes
            // and returns null instead of blocking.
            serialPort.enableReceiveTimeout(100);
            serIn = serialPort.getInputStream();
            serOut = serialPort.getOutputStream();
        } catch (Exception e) {
            // Failure is printed and rethrown. Whatever was opened is closed, streams before the port.
            System.out.println("Exception: " + e.toString());

            if (serOut != null) {
                try {
                    serOut.close();
                } catch (Exception e2) {
                }
            }

            if (serIn != null) {
                try {
                    serIn.close();
                } catch (Exception e2) {
                }
            }

            if (serialPort != null) {
                try {
                    serialPort.close();
                } catch (Exception e2) {
                }
            }

            // The original exception is kept as the cause. After a failure the constructor never
            // returns an object with a half-open port.
            throw new RuntimeException("Cannot open serial port " + tty, e);
        }
    }
}
