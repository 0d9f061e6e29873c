/*
 * Opens the named serial port through the javax.comm API at 9600 baud, 8 data bits, 1 stop bit, no
 * parity, and stores the port and its streams in fields inherited from Serial.
 */
package nl.dalvelor.IR;

import javax.comm.CommPortIdentifier;
import javax.comm.SerialPort;

public class SerialPc extends Serial {

    public SerialPc(String tty) {

        try {

            CommPortIdentifier portId = CommPortIdentifier.getPortIdentifier(tty);
            serialPort = (SerialPort) portId.open("Serial", 0);

            serialPort.setSerialPortParams(9600, SerialPort.DATABITS_8, SerialPort.STOPBITS_1, SerialPort.PARITY_NONE);
            // Reads return once 100 bytes are available or 100 milliseconds pass, whichever comes
            // first.
            serialPort.enableReceiveThreshold(100);
            serialPort.enableReceiveTimeout(100);

            serIn = serialPort.getInputStream();
            serOut = serialPort.getOutputStream();

        } catch (Exception e) {
            System.out.println("Exception: " + e.toString());

            // Closes whatever opened before the failure, streams before the port, ignoring close
            // errors, then rethrows with the port name.
            if (serOut != null) {
                try { serOut.close(); } catch (Exception e2) { }
            }

            if (serIn != null) {
                try { serIn.close(); } catch (Exception e2) { }
            }

            if (serialPort != null) {
                try { serialPort.close(); } catch (Exception e2) { }
            }

            throw new RuntimeException("Cannot open serial port " + tty, e);
        }
    }
}
