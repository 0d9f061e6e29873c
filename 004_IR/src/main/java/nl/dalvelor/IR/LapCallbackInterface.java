package nl.dalvelor.IR;

import java.util.Vector;

/**
 * Callbacks from Lap to the layer above it.
 */
interface LapCallbackInterface {

    public void lapCallbackDisconnect();

    public boolean lapCallbackConnect();

    public void lapCallbackData(byte[] data);

    public void lapCallbackDiscovery(Vector devices);

    public void lapCallbackConnectConfirm();

    public boolean lapDisconnected();
}
