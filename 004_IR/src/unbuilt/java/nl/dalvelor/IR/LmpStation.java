/*
 * Sits between a Lap link and the LmMux: LAP callbacks become events for every registered
 * connection, and incoming frames are routed to the connection named by their destination LSAP.
 * The state field moves from SDISC through SSETUP to SACTIVE and returns to SDISC on a disconnect.
 * Each path into SDISC from another state notifies every registered connection. The class also
 * runs discovery and retries once when two devices report the same address.
 */
package nl.dalvelor.IR;

import java.util.Enumeration;
import java.util.Vector;

// Lmp implementation & LAP user
class LmpStation implements LapCallbackInterface {
  public static final int SDISC=0;
  public static final int SSETUP=1;
  public static final int DISCOVER=2;
  public static final int SACTIVE=3;
  private int state;
  private Lap lap;
  private LmMux mux;
  private boolean disconnect=false;
  private DiscoveryCallbackInterface discCallback;
  private boolean conflictFlag=false;
  private boolean discLap = false; // indicates disconnection on LAP level

  public LmpStation(Serial ser,LmMux mux) {
    super();
    // The Lap gets this station as its callback target; run hands control to the Lap's run method.
    lap = new Lap(ser,this,40);
    this.mux=mux;
    state=SDISC;  // begin in disconnected state
  }

  public void run() {
    lap.run();
  }

  /**
   * Connections are notified only if the state was not already SDISC, but LAP is always asked to
   * disconnect, even from SDISC.
   */
  public void disconnectRequest() {
    switch (state) {
    case SDISC:
      break;
    default:
        linkDisconnect();
        state=SDISC;
    }
    lap.disconnectRequest();
  }

  /**
   * Allowed only from SDISC. The state becomes SSETUP only when LAP accepts the request, and LAP's
   * result is returned.
   */
  public boolean linkConnectRequest(int addr) {
    if (state==SDISC) {
      boolean setup=lap.connectionRequest(addr);
      if (setup)
        state=SSETUP;
      return setup;
    }
    return false;
  }
  /**
   * Records that LAP dropped the link, which lapDisconnected reports; the flag stays true once
   * set.
   */
  public void lapCallbackDisconnect() {
    linkDisconnect();
    state=SDISC;
    discLap = true;
  }

  /**
   * Gives every registered connection its connect indication and then moves to SACTIVE; it always
   * returns true, so each LAP connect is accepted.
   */
  public boolean lapCallbackConnect() {
    Enumeration connections;
    LmpCallbackInterface conn;

    connections = mux.getRegistered();
    while (connections.hasMoreElements()) {
      conn=(LmpCallbackInterface)connections.nextElement();
      conn.lmpCallbackConnectIndication();
    }
    state=SACTIVE;
    return true;
  }

  public void lapCallbackData(byte frame[]) {
    LmpFrame iframe;
    LmpCallbackInterface connection;

    iframe = new LmpFrame(frame);

    // Control frame with opcode 3: disconnect the whole link.
    if (iframe.isControl() && iframe.getOpcode()==3) {
      lap.disconnectRequest();
      System.out.println("LMP desconect 1");
      linkDisconnect();
      state=SDISC;
      return;
    }

    // An unknown destination LSAP drops the whole link after the state is set to SDISC.
    connection=mux.getConnection(iframe.getDlsap());
    if (connection!=null) {
      connection.lmpCallbackData(this,iframe);
      return;
    }
          System.out.println("LMP desconect 2");
    // no registered LSAP: hang up our own LAP
    state=SDISC;
    lap.disconnectRequest();
    linkDisconnect();
  }

  private void linkDisconnect() {
    Enumeration connections;
    LmpCallbackInterface conn;

    connections = mux.getRegistered();
    while (connections.hasMoreElements()) {
      conn=(LmpCallbackInterface)connections.nextElement();
      conn.lmpCallbackDisconnect();
    }
  }

  public void dataRequest(LmpFrame frame) {
    lap.dataRequest(frame.getFrame());
  }

  /**
   * discCallback must have been set by discoveryRequest. On a duplicate address the first round
   * asks LAP to discover again with its flag true. A second conflict keeps the first device with
   * each address, so addresses 5,7,5,5 become 5,7, and that list is reported.
   */
  public void lapCallbackDiscovery(Vector devices) {
    int num = devices.size();
    boolean conflict=false;

    // Check conflict
    for (int i=0;i<num&&!conflict;i++) {
      int addr=((Device)devices.elementAt(i)).getAddress();
      for (int j=i+1;j<num&&!conflict;j++)
        if (addr==((Device)devices.elementAt(j)).getAddress())
          conflict=true;
    }
    if (!conflict) {
      // all ok
      discCallback.discoveryCallback(devices);
    }
    else {
      // resolve conflict
      if (!conflictFlag) {
        conflictFlag=true;
        lap.discoveryRequest(true);
      }
      else {
        // again a conflict: drop the duplicate addresses and continue
        for (int i=0;i<num;i++) {
          int addr=((Device)devices.elementAt(i)).getAddress();
          for (int j=i+1;j<num;j++)
            if (addr==((Device)devices.elementAt(j)).getAddress()) {
              // Removal shifts later elements down, so num is read again and j is stepped back to
              // test the element now at j.
              devices.removeElementAt(j);
              num=devices.size();
              j--;
            }
        }
        discCallback.discoveryCallback(devices);
      }
    }
  }

  /**
   * Clears the conflict flag so each new request gets one retry.
   */
  public boolean discoveryRequest(DiscoveryCallbackInterface callback) {
    discCallback=callback;
    conflictFlag=false;
    return lap.discoveryRequest(false);
  }

  /**
   * Marks the link active, then gives every registered connection its connect confirm.
   */
  public void lapCallbackConnectConfirm() {
    Enumeration connections;
    LmpCallbackInterface conn;

    state=SACTIVE;
    connections = mux.getRegistered();
    while (connections.hasMoreElements()) {
      conn=(LmpCallbackInterface)connections.nextElement();
      conn.lmpCallbackConnectConfirm();
    }
  }

  public int getPacketSize(){
      return lap.getPacketSize();
  }
  public boolean lapDisconnected(){
    return discLap;
  }
}
