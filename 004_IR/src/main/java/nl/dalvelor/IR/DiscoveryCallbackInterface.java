package nl.dalvelor.IR;

import java.util.Vector;

/**
 * Receives the devices (Device) found by a discovery.
 */
public interface DiscoveryCallbackInterface {

    public void discoveryCallback(Vector devices);
}
