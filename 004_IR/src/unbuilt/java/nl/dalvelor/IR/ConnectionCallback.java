package nl.dalvelor.IR;

/**
 * This abstract class provides default connectionCallback* implementations
 * which can be overridden
 */
public abstract class ConnectionCallback implements ConnectionCallbackInterface {

    /**
     * Stays null until setConnection is called, and every handler that uses it relies on that
     * call.
     */
    protected IrConnection connection = null;

    /**
     * Default implementation rejects incoming connections by disconnecting
     */
    public void connectionCallbackConnect(byte[] data) {
        // Rejecting needs a connection, so setConnection must run before any incoming connect, or
        // this call throws NullPointerException.
        connection.linkDisconnectRequest();
    }

    /**
     * Default implementation ignores connection confirms
     */
    public void connectionCallbackConfirm(byte[] data) {
    }

    /**
     * Default implementation ignores link confirms
     */
    public void connectionCallbackLink() {
    }

    /**
     * Default implementation ignores incoming data
     */
    public void connectionCallbackData(byte[] data) {
    }

    /**
     * Default implementation ignores disconnects
     */
    public void connectionCallbackDisconnect() {
    }

    /**
     * Setter for the connection
     */
    public void setConnection(IrConnection c) {
        connection = c;
    }
}
