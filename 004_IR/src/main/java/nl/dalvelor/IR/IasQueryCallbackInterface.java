package nl.dalvelor.IR;

import java.util.Vector;

/**
 * Receives the results of an IAS query: Integer, byte[] or String values, or IasNoClass/IasNoAttr.
 */
public interface IasQueryCallbackInterface {

    public void iasQueryCallback(Vector results);
}
