/*
 * Events reported to the service registered on an LSAP: connect and confirm with their bytes, link
 * up, data and disconnect, plus setConnection.
 */
package nl.dalvelor.IR;

/**
 * Callbacks from an IrConnection to its client.
 */
public interface ConnectionCallbackInterface {

    public void connectionCallbackConnect(byte[] data);

    public void connectionCallbackConfirm(byte[] data);

    public void connectionCallbackLink();

    public void connectionCallbackData(byte[] data);

    public void connectionCallbackDisconnect();

    public void setConnection(IrConnection c);
}
