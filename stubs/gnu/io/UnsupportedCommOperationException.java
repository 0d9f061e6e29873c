package gnu.io;

/**
 * Stands in for RXTX's gnu.io.UnsupportedCommOperationException: the port refused a setting.
 */
public class UnsupportedCommOperationException extends Exception {

    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
