package nl.dalvelor.IR;

/**
 * A connection endpoint on an IrLMP station, as seen by its client.
 */
public interface IrConnection {

    public boolean dataRequest(byte[] data);

    public boolean discoveryRequest(DiscoveryCallbackInterface dCb);

    public void linkConnectRequest(int address);

    public void linkDisconnectRequest();

    public void connectionRequest(byte rLsap);

    public void connectionRequest(byte rLsap, byte[] data);

    public void connectConfirm(byte[] data);

    public int getPacketSize();

    public int getMaxDataSize();
}
