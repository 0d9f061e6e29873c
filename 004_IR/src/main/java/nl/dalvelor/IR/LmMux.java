/*
 * Maps local LSAP bytes to registered connection callbacks, so the station can route incoming
 * frames by destination LSAP and reach every registered connection for events that affect the
 * whole link.
 */
package nl.dalvelor.IR;

import java.util.Enumeration;
import java.util.Hashtable;

// Lmp multiplexer
// Holds a table for Lses
class LmMux {
  Hashtable<Byte, LmpCallbackInterface> services;

  public LmMux() {
    super();
    services = new Hashtable<>();
  }

  /**
   * Registering tells the connection its own LSAP; a second registration on the same LSAP replaces
   * the table entry, but the earlier connection keeps its LSAP value.
   */
  public void register(byte lsap,LmpCallbackInterface connection) {
    services.put(new Byte(lsap),connection);
    connection.lmpSetLocalLsap(lsap);
  }

  /**
   * Returns null for an unregistered LSAP.
   */
  public LmpCallbackInterface getConnection(byte lsap) {
    Object val;

    val = services.get(new Byte(lsap));
    if (val==null)
      return null;
    return (LmpCallbackInterface)val;
  }

  public Enumeration<LmpCallbackInterface> getRegistered() {
    return services.elements();
  }
}
