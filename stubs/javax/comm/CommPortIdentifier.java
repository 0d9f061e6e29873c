package javax.comm;

/**
 * Stand-in for javax.comm.CommPortIdentifier of the Java Communications API, which no package
 * registry serves. Only the members this project calls; the work is handed on to gnu.io.
 */
public class CommPortIdentifier {

    private final gnu.io.CommPortIdentifier id;

    private CommPortIdentifier(gnu.io.CommPortIdentifier id) {
        this.id = id;
    }

    public static CommPortIdentifier getPortIdentifier(String portName) throws gnu.io.NoSuchPortException {
        return new CommPortIdentifier(gnu.io.CommPortIdentifier.getPortIdentifier(portName));
    }

    public SerialPort open(String appName, int timeout) throws gnu.io.PortInUseException {
        return new SerialPort(id.open(appName, timeout));
    }
}
