package gnu.io;

/**
 * Stands in for RXTX's gnu.io.PortInUseException: the port could not be opened, for example
 * because another program holds it.
 */
public class PortInUseException extends Exception {

    public PortInUseException(String message) {
        super(message);
    }
}
