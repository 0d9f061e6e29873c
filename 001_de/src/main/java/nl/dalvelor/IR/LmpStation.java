/*
 * Sits between the Lap link layer and the connections registered in an LmMux. Lap callbacks for
 * connect, confirm and disconnect are fanned out to every registered connection, while each
 * incoming data frame is routed to one connection by its destination LSAP, and outgoing frames are
 * passed down to Lap. The state moves from SDISC to SSETUP on an outgoing link request and to
 * SACTIVE on confirm, or straight to SACTIVE on an incoming link, while every disconnect path
 * returns it to SDISC. run drives the Lap layer.
 */
package nl.dalvelor.IR;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class implements a lmp station endpoint.
 */
class LmpStation implements LapCallbackInterface {

	// states of the statemachine
	public static final int SDISC = 0;
	public static final int SSETUP = 1;
	public static final int DISCOVER = 2;
	public static final int SACTIVE = 3;

	private int state;
	private Lap lap;
	private LmMux mux;
	private boolean disconnect = false;
	private DiscoveryCallbackInterface discCallback;
	private boolean conflictFlag = false;
	private boolean discLap = false;


	public LmpStation(Serial ser, LmMux mux) {
		lap = new Lap(ser, this, 40);
		this.mux = mux;
		state = SDISC;
	}


	public void run() {
		lap.run();
	}


	public void disconnectRequest() {
		// In SDISC no connection is notified, but Lap is always asked to disconnect.
		switch (state) {
		case SDISC:
			break;
		default:
			linkDisconnect();
			state = SDISC;
		}
		lap.disconnectRequest();
	}


	public boolean linkConnectRequest(int addr) {
		// Only an idle station starts a link, and the state moves to SSETUP only if Lap accepted
		// the request.
		if (state == SDISC) {
			boolean setup = lap.connectionRequest(addr);
			if (setup)
				state = SSETUP;
			return setup;
		} else {
			return false;
		}
	}


	public void lapCallbackDisconnect() {
		linkDisconnect();
		state = SDISC;
		// Records that the disconnect came from Lap; lapDisconnected reports this flag.
		discLap = true;
	}


	public boolean lapCallbackConnect() {
		Enumeration connections = mux.getRegistered();
		while (connections.hasMoreElements()) {
			LmpCallbackInterface conn = (LmpCallbackInterface) connections.nextElement();
			conn.lmpCallbackConnectIndication();
		}
		state = SACTIVE;
		// Always accepts the incoming link.
		return true;
	}


	public void lapCallbackData(byte[] data) {
		LmpFrame frame = new LmpFrame(data);

		// A disconnect indication, opcode 3, ends the whole link and every connection.
		if (frame.isControl() && frame.getOpcode() == 3) { // Disconnect indication
			lap.disconnectRequest();
			System.out.println("LMP desconect 1");
			linkDisconnect();
			state = SDISC;
			return;
		}

		// A frame for an LSAP with no registered connection also drops the whole link.
		LmpCallbackInterface connection = mux.getConnection(frame.getDlsap());
		if (connection != null) {
			connection.lmpCallbackData(this, frame);
		} else {
			System.out.println("LMP desconect 2");
			state = SDISC;
			lap.disconnectRequest();
			linkDisconnect();
		}
	}


	private void linkDisconnect() {
		Enumeration connections = mux.getRegistered();
		while (connections.hasMoreElements()) {
			LmpCallbackInterface conn = (LmpCallbackInterface) connections.nextElement();
			conn.lmpCallbackDisconnect();
		}
	}


	/**
	 * Send data frame over the lap link.
	 */
	public void dataRequest(LmpFrame frame) {
		lap.dataRequest(frame.getFrame());
	}


	/**
	 * Delivers discovery results to the callback stored by discoveryRequest, which must be called
	 * first.
	 */
	public void lapCallbackDiscovery(Vector devices) {
		boolean conflict = false;

		// check for address conflicts
		int num = devices.size();
		// Compares every pair of addresses, stopping at the first duplicate.
		for (int i = 0; i < num && ! conflict; i++) {
			int addr = ((Device) devices.elementAt(i)).getAddress();
			for (int j = i + 1; j < num && ! conflict; j++)
				if (addr == ((Device) devices.elementAt(j)).getAddress())
					conflict = true;
		}

		// if no conflict pass up to client
		if (! conflict) {
			discCallback.discoveryCallback(devices);
			return;
		}

		// The first conflicting result is not passed up; instead, discovery is repeated once with
		// a true argument. A second conflicting result has its duplicates removed and is then
		// passed up.
		if (! conflictFlag) {
			conflictFlag = true;
			lap.discoveryRequest(true);
		} else {
			// get rid of conflict devices
			for (int i = 0; i < num; i++) {
				int addr = ((Device) devices.elementAt(i)).getAddress();
				for (int j = i + 1; j < num; j++) {
					if (addr == ((Device) devices.elementAt(j)).getAddress()) {
						// Removing an entry shifts the later ones down, so num is refreshed and j
						// stepped back, and the first occurrence is kept. For example, addresses
						// [5, 7, 5] become [5, 7].
						devices.removeElementAt(j);
						num = devices.size();
						j--;
					}
				}
			}

			// pass up to client
			discCallback.discoveryCallback(devices);
		}
	}


	public boolean discoveryRequest(DiscoveryCallbackInterface callback) {
		discCallback = callback;
		// Each new discovery gets its own single retry.
		conflictFlag = false;
		return lap.discoveryRequest(false);
	}


	/**
	 * Callback from lap layer.
	 */
	public void lapCallbackConnectConfirm() {
		state = SACTIVE;
		// notify all connections
		Enumeration connections = mux.getRegistered();
		while (connections.hasMoreElements()) {
			LmpCallbackInterface conn = (LmpCallbackInterface) connections.nextElement();
			conn.lmpCallbackConnectConfirm();
		}
	}


	public int getPacketSize() {
		return lap.getPacketSize();
	}


	public boolean lapDisconnected() {
		return discLap;
	}

}
