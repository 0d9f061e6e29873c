/*
 * Per-LSAP connection state machine between an LmpStation and a client callback. Link events from
 * the station move it from NOT_READY to READY. Incoming frames are handled according to the
 * current state: in READY a connect control frame makes it INCOMING, in CSETUP an answering one
 * makes it ACTIVE, and in ACTIVE data frames lose their header and go to the client. In the other
 * direction the client calls connectionRequest, connectConfirm and dataRequest, which build frames
 * and hand them to the station.
 */
package nl.dalvelor.IR;

// Lmp-Sap
class LmpConnection implements LmpCallbackInterface, IrConnection {

  /**
   * Frames that arrive in NOT_READY or INCOMING are ignored by lmpCallbackData.
   */
  public static final int NOT_READY=0;
  public static final int READY=1;
  public static final int CSETUP=2;
  public static final int INCOMING=3;
  public static final int ACTIVE=4;

  private int state;

  private ConnectionCallbackInterface client=null;
  private LmpStation station;
  /**
   * Stays -1 until LmMux.register sets the local LSAP and a connect frame supplies the remote one.
   */
  private byte localLsap=(byte)-1;
  private byte remoteLsap=(byte)-1;

  public LmpConnection (ConnectionCallbackInterface client) {
    super();
    state = NOT_READY;
    this.client = client;
  }

  /**
   * This constructor also tells the client which connection to use; the single-argument one does
   * not, and it leaves station unset until the first frame arrives through lmpCallbackData.
   */
  public LmpConnection(LmpStation station, ConnectionCallbackInterface client) {
    super();
    state=NOT_READY;
    this.station=station;
    this.client=client;
    client.setConnection(this);
  }

  /**
   * Only NOT_READY advances, so a connection in a later state keeps that state.
   */
  public void lmpCallbackConnectIndication() {
    if (state==NOT_READY)
      state = READY;
  }

  /**
   * Unlike the indication, the confirm also tells the client the link is up, whatever the state.
   */
  public void lmpCallbackConnectConfirm() {
    if (state==NOT_READY)
      state = READY;
    client.connectionCallbackLink();
  }

   /**
    * Records the station that delivered the frame, so replies go back through it.
    */
   public void lmpCallbackData(LmpStation station, LmpFrame frame) {
    this.station=station;

    switch (state) {
      case READY: readyData(frame); break;
      case CSETUP: csetupData(frame); break;
      case ACTIVE: activeData(frame); break;
      default: break;
    }
  }

  public void lmpCallbackDisconnect() {
    client.connectionCallbackDisconnect();
    state=NOT_READY;
  }

  /**
   * Opcode 1 with the A bit set drops the whole link. Without the A bit, the peer's source LSAP
   * becomes the remote LSAP and the control data goes to the client as an incoming connect. Any
   * data frame in this state also drops the link, and other control opcodes are ignored.
   */
  private void readyData(LmpFrame frame) {
    if (frame.isControl() && frame.getOpcode()==1) {
      if (frame.isABit()) {
	// Rejected
	station.disconnectRequest();
	client.connectionCallbackDisconnect();
	state=NOT_READY;
      } else { // probably incoming connect
	state = INCOMING;
	remoteLsap = frame.getSlsap();
	client.connectionCallbackConnect(frame.getControlData());
      }
      return;
    }
    if (!frame.isControl()) {
      // Connection lost
      station.disconnectRequest();
      client.connectionCallbackDisconnect();
      state=NOT_READY;
      return;
    }
  }

  private void csetupData(LmpFrame frame) {
    // Opcode 1 with the A bit set answers connectionRequest. Any other opcode 1 frame, or any
    // opcode 2 frame, ends the attempt but keeps the link, returning to READY.
    if (frame.isControl() && frame.isABit() && (frame.getOpcode()==1)) {
      remoteLsap = frame.getSlsap();
      state=ACTIVE;
      client.connectionCallbackConfirm(frame.getControlData());
      return;
    }
    if (frame.isControl() && ((frame.getOpcode()==2)||(frame.getOpcode()==1))) {
      client.connectionCallbackDisconnect();
      state=READY;
      return;
    }
  }

  /**
   * Data frames lose their first four bytes before reaching the client, and one shorter than 4
   * bytes is dropped. Opcode 1 without the A bit also disconnects the LAP link and resets to
   * NOT_READY, while opcode 2 only closes this connection back to READY.
   */
  private void activeData(LmpFrame frame) {
    if (!frame.isControl()) {
      // Data Packet
      // get rid of headers
      byte rframe[]=frame.getFrame();
      if (rframe.length<4)
        return;
      byte data[]=new byte[rframe.length-4];
      System.arraycopy(rframe,4,data,0,rframe.length-4);
      client.connectionCallbackData(data);
      return;
    }
    if (frame.isControl() && !frame.isABit() && frame.getOpcode()==1) {
      // Normal Disconnect request
      station.disconnectRequest();
      client.connectionCallbackDisconnect();
      state = NOT_READY;
      return;
    }
    if (frame.isControl() && frame.getOpcode()==2) {
      client.connectionCallbackDisconnect();
      state = READY;
      return;
    }
  }

  /**
   * Sends only in ACTIVE, to the remote LSAP learned during setup, and returns false otherwise.
   */
  public boolean dataRequest(byte data[]) {
    LmpFrame frame;

    if (state==ACTIVE) {
      frame=new LmpFrame(2+data.length);
      frame.setDlsap(remoteLsap);
      frame.setSlsap(localLsap);
      frame.putData(data);
      station.dataRequest(frame);
      return true;
    }
    return false;
  }

  /**
   * Sends with LSAPs chosen by the caller and performs no state check.
   */
  public void dataRequest(byte lLsap, byte rLsap, byte data[]) {
    LmpFrame frame;

    // allow for different highers layers
    frame=new LmpFrame(2+data.length);
    frame.setDlsap(rLsap);
    frame.setSlsap(lLsap);
    frame.putData(data);
    station.dataRequest(frame);
  }

  public int getState() {
    return state;
  }

  public byte getLocalLsap() {
    return localLsap;
  }

  public void lmpSetLocalLsap(byte lsap) {
    // set by LmMux.register
    localLsap=lsap;
  }

  public byte getRemoteLsap() {
    return remoteLsap;
  }

  public boolean discoveryRequest(DiscoveryCallbackInterface dCb) {
    return station.discoveryRequest(dCb);
  }

  public void linkConnectRequest(int address) {
    // action from the system, not from the peer
    station.linkConnectRequest(address);
  }

  public void linkDisconnectRequest() {
    // disconnect the LAP link
    station.disconnectRequest();
  }

   public void connectionRequest(byte rLsap) {
     connectionRequest(rLsap,null);
   }

  /**
   * The argument block is a zero byte followed by the optional user data, so data {7,8} gives
   * {0,7,8}. The frame uses opcode 1 with the boolean flag false, and the state moves to CSETUP
   * after the frame is handed to the station.
   */
  public void connectionRequest(byte rLsap, byte data[]) {
    LmpControlFrame rf;
    byte arg[];

    arg = new byte[1 + ((data==null)?0:data.length)];
    arg[0]=0;
    if (data!=null)
      System.arraycopy(data,0,arg,1,data.length);
    rf=new LmpControlFrame(rLsap,localLsap,(byte)1,false,arg);
    station.dataRequest(rf);
    state = CSETUP;
  }

  /**
   * Answers an incoming connect with the same argument layout but the boolean flag true, addressed
   * to the remote LSAP stored by readyData, then goes ACTIVE without waiting for a reply.
   */
  public void connectConfirm(byte data[]) {
    byte arg[];
    LmpControlFrame rf;

    if (data!=null) {
      arg = new byte[1 + data.length];
      System.arraycopy(data,0,arg,1,data.length);
    } else 
      arg = new byte[1];

    arg[0]=0;
    rf = new LmpControlFrame(remoteLsap,localLsap,(byte)1,true,arg);
    station.dataRequest(rf);
    state = ACTIVE;
  }

  public int getPacketSize(){
      return station.getPacketSize(); //without lmp extension
  }
  /**
   * Three bytes fewer than the station's packet size; for example 64 gives 61.
   */
  public int getMaxDataSize(){
      return station.getPacketSize()-3;
  }
}
