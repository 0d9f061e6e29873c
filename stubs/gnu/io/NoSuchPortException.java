package gnu.io;

/**
 * Stands in for RXTX's gnu.io.NoSuchPortException: no serial port of the given name exists.
 */
public class NoSuchPortException extends Exception {

    public NoSuchPortException(String message) {
        super(message);
    }
}
