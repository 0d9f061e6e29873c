package nl.dalvelor.IR;

/**
 * An IrDA station on one serial line: the Lap/LmpStation thread, the LSAP multiplexer and the IAS
 * client on LSAP 0. Services register their connection callbacks by LSAP.
 */
public class IrStation extends Thread {

    private LmMux mux;
    private LmpStation lmpStation;
    private IasClient iasClient;

    public IrStation(Serial serial) {
        mux = new LmMux();
        lmpStation = new LmpStation(serial, mux);
        iasClient = new IasClient();
        registerService((byte) 0, iasClient);
    }

    /**
     * Runs the link until the serial port closes or the link is dropped.
     */
    public void run() {
        lmpStation.run();
    }

    public void registerService(byte lsap, ConnectionCallbackInterface service) {
        mux.register(lsap, new LmpConnection(lmpStation, service));
    }

    public boolean discoveryRequest(DiscoveryCallbackInterface callback) {
        return lmpStation.discoveryRequest(callback);
    }

    public void connectRequest(int address) {
        lmpStation.linkConnectRequest(address);
    }

    public void disconnectRequest() {
        lmpStation.disconnectRequest();
    }

    public void IasQueryGetValueByClass(IasQueryCallbackInterface callback, String className, String attrName) {
        iasClient.getValueByClass(callback, className, attrName);
    }
}
