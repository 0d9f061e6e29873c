package gnu.io;

import com.fazecast.jSerialComm.SerialPortInvalidPortException;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Stands in for RXTX's gnu.io.CommPortIdentifier, whose native library does not work here. Ports
 * are found and opened through jSerialComm and named as jSerialComm names them: COM3 on
 * Windows, ttyUSB0 on Linux, COM9 for a link /dev/COM9 to a pseudo terminal. A device path is
 * accepted as a name too.
 */
public class CommPortIdentifier {

    private final String name;
    private final com.fazecast.jSerialComm.SerialPort port;

    private CommPortIdentifier(String name, com.fazecast.jSerialComm.SerialPort port) {
        this.name = name;
        this.port = port;
    }

    public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
        if (portName == null) {
            throw new NoSuchPortException("no port name");
        }
        try {
            return new CommPortIdentifier(portName, com.fazecast.jSerialComm.SerialPort.getCommPort(portName));
        } catch (SerialPortInvalidPortException e) {
            throw new NoSuchPortException(portName);
        }
    }

    public static Enumeration getPortIdentifiers() {
        Vector<CommPortIdentifier> ids = new Vector<CommPortIdentifier>();
        for (com.fazecast.jSerialComm.SerialPort port : com.fazecast.jSerialComm.SerialPort.getCommPorts()) {
            ids.add(new CommPortIdentifier(port.getSystemPortName(), port));
        }
        return ids.elements();
    }

    public String getName() {
        return name;
    }

    /**
     * Opens the port at once; the wait time is not used.
     */
    public SerialPort open(String appName, int timeout) throws PortInUseException {
        if (!port.openPort(0)) {
            throw new PortInUseException(name + " cannot be opened (error " + port.getLastErrorCode() + ")");
        }
        return new SerialPort(name, port);
    }
}
