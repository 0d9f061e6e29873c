/*
 * Tracks one connection between a local and a remote LSAP as a small state machine on top of an
 * LmpStation. The station delivers each incoming frame through lmpCallbackData, which picks a
 * handler by state; the handlers move the state and report to the client callback. Outgoing calls
 * build frames and hand them to the station. Typical paths are NOT_READY to READY when the link
 * comes up, then READY to CSETUP by connectionRequest and on to ACTIVE on the peer's answer, or
 * READY to INCOMING on a peer's request and on to ACTIVE by connectConfirm.
 */
package nl.dalvelor.IR;

/**
 * This class implements a lmp connection endpoint.
 */
class LmpConnection implements LmpCallbackInterface, IrConnection {

	// states of the state machine
	public static final int NOT_READY = 0;
	public static final int READY = 1;
	public static final int CSETUP = 2;
	public static final int INCOMING = 3;
	public static final int ACTIVE = 4;

	private int state;
	private ConnectionCallbackInterface client = null;
	private LmpStation station;
	private byte localLsap = -1;
	private byte remoteLsap = -1;


	/**
	 * Leaves station null until the first frame arrives through lmpCallbackData. Unlike the other
	 * constructor, it does not register itself with the client through setConnection.
	 */
	public LmpConnection(ConnectionCallbackInterface client) {
		state = NOT_READY;
		this.client = client;
	}


	public LmpConnection(LmpStation station, ConnectionCallbackInterface client) {
		state = NOT_READY;
		this.station = station;
		this.client = client;

		// Hands this endpoint to the client so that client callbacks can answer through it.
		client.setConnection(this);
	}


	/**
	 * Callback from lmp station.
	 */
	public void lmpCallbackConnectIndication() {
		// Only NOT_READY is advanced, so an endpoint already in setup or active keeps its state.
		if (state == NOT_READY)
			state = READY;
	}


	/**
	 * Callback from lmp station.
	 */
	public void lmpCallbackConnectConfirm() {
		if (state == NOT_READY)
			state = READY;
		client.connectionCallbackLink();
	}


	/**
	 * Callback from lmp station.
	 */
	public void lmpCallbackData(LmpStation station, LmpFrame frame) {
		// Remembers the delivering station so that replies go back through it. Frames arriving in
		// NOT_READY or INCOMING match no case and are dropped.
		this.station = station;
		switch (state) {
		case READY:
			readyData(frame);
			break;
		case CSETUP:
			csetupData(frame);
			break;
		case ACTIVE:
			activeData(frame);
			break;
		}
	}


	/**
	 * Callback from lmp station.
	 */
	public void lmpCallbackDisconnect() {
		client.connectionCallbackDisconnect();
		// 0 is NOT_READY.
		state = 0;
	}


	private void readyData(LmpFrame frame) {
		// An opcode 1 control frame with the A bit set is not expected in READY, so the whole link
		// is dropped. Without the A bit it is a peer's request, and its source LSAP becomes the
		// reply address used by connectConfirm.
		if (frame.isControl() && frame.getOpcode() == 1) {
			if (frame.isABit()) {
				station.disconnectRequest();
				client.connectionCallbackDisconnect();
				state = NOT_READY;
				return;
			} else {
				state = INCOMING;
				remoteLsap = frame.getSlsap();
				client.connectionCallbackConnect(frame.getControlData());
				return;
			}
		} else if (! frame.isControl()) {
			station.disconnectRequest();
			client.connectionCallbackDisconnect();
			state = 0;
			return;
		}
	}


	private void csetupData(LmpFrame frame) {
		// An opcode 1 frame with the A bit set completes this endpoint's request. A plain opcode 1
		// or an opcode 2 control frame instead aborts setup back to READY without dropping the
		// link.
		if (frame.isControl() && frame.isABit() && frame.getOpcode() == 1) {
			remoteLsap = frame.getSlsap();
			state = ACTIVE;
			client.connectionCallbackConfirm(frame.getControlData());
			return;
		} else if (frame.isControl() && (frame.getOpcode() == 2 || frame.getOpcode() == 1)) {
			client.connectionCallbackDisconnect();
			state = READY;
			return;
		}
	}


	private void activeData(LmpFrame frame) {
		if (! frame.isControl()) {
			byte[] rframe = frame.getFrame();
			// Frames shorter than four bytes are ignored. Otherwise the first four bytes are cut
			// off, so a 10-byte frame gives the client 6 bytes.
			if (rframe == null || rframe.length < 4)
				return;
			byte[] data = new byte[rframe.length - 4];
			System.arraycopy(rframe, 4, data, 0, rframe.length - 4);
			client.connectionCallbackData(data);
			return;
		} else if (frame.isControl() && ! frame.isABit() && frame.getOpcode() == 1) { // connect request while active
			station.disconnectRequest();
			client.connectionCallbackDisconnect();
			state = 0;
			return;
		} else if (frame.isControl() && frame.getOpcode() == 2) {
			client.connectionCallbackDisconnect();
			state = READY;
			return;
		}
	}


	/**
	 * Send a data frame.
	 */
	public boolean dataRequest(byte[] data) {
		// Returns false without sending unless ACTIVE. The frame is addressed to the remote LSAP
		// learned during setup.
		if (state == ACTIVE) {
			LmpFrame frame = new LmpFrame(2 + data.length);
			frame.setDlsap(remoteLsap);
			frame.setSlsap(localLsap);
			frame.putData(data);
			station.dataRequest(frame);
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Sends with the given LSAPs regardless of state.
	 */
	public void dataRequest(byte lLsap, byte rLsap, byte[] data) {
		LmpFrame frame = new LmpFrame(2 + data.length);
		frame.setDlsap(rLsap);
		frame.setSlsap(lLsap);
		frame.putData(data);
		station.dataRequest(frame);
	}


	/**
	 * @return Returns the state.
	 */
	public int getState() {
		return state;
	}


	/**
	 * @return Returns the localLsap.
	 */
	public byte getLocalLsap() {
		return localLsap;
	}


	public void lmpSetLocalLsap(byte lsap) {
		localLsap = lsap;
	}


	/**
	 * @return Returns the remoteLsap.
	 */
	public byte getRemoteLsap() {
		return remoteLsap;
	}


	public boolean discoveryRequest(DiscoveryCallbackInterface dCb) {
		return station.discoveryRequest(dCb);
	}


	public void linkConnectRequest(int address) {
		station.linkConnectRequest(address);
	}


	public void linkDisconnectRequest() {
		station.disconnectRequest();
	}


	public void connectionRequest(byte rLsap) {
		connectionRequest(rLsap, null);
	}


	public void connectionRequest(byte rLsap, byte[] data) {
		// The argument is a zero byte followed by any caller data; for example, data {7, 8} gives
		// {0, 7, 8}.
		byte[] arg = new byte[1 + (data == null ? 0 : data.length)];
		arg[0] = 0x00;
		if (data != null)
			System.arraycopy(data, 0, arg, 1, data.length);
		LmpControlFrame rf = new LmpControlFrame(rLsap, localLsap, (byte) 1, false, arg);
		station.dataRequest(rf);
		// The state moves to CSETUP after the frame is handed over, so csetupData will handle the
		// peer's answer.
		state = CSETUP;
	}


	public void connectConfirm(byte[] data) {
		byte[] arg;
		if (data != null) {
			arg = new byte[1 + data.length];
			System.arraycopy(data, 0, arg, 1, data.length);
		} else {
			arg = new byte[1];
		}
		arg[0] = 0x00;
		// Replies to the remoteLsap taken from the incoming request with the A bit set, and goes
		// ACTIVE at once without waiting for the peer.
		LmpControlFrame rf = new LmpControlFrame(remoteLsap, localLsap, (byte) 1, true, arg);
		station.dataRequest(rf);
		state = ACTIVE;
	}


	/**
	 * @return Returns the packetSize.
	 */
	public int getPacketSize() {
		return station.getPacketSize();
	}


	/**
	 * @return Returns the maxDataSize.
	 */
	public int getMaxDataSize() {
		// Reports three bytes fewer than the station's packet size.
		return (station.getPacketSize() - 3);
	}

}
