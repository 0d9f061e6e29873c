package javax.comm;

/**
 * Stand-in for javax.comm.UnsupportedCommOperationException of the Java Communications API, which
 * no package registry serves: a port refused a setting.
 */
public class UnsupportedCommOperationException extends Exception {

    public UnsupportedCommOperationException(String message) {
        super(message);
    }
}
