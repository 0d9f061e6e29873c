/*
 * Runs an IrLAP link as a polled state machine: run() calls one handler per pass, picked by the
 * state field, and each handler reads at most one frame or checks a deadline, then may switch
 * state. The public request methods only set fields (discoverRequest, connectRequest, DA,
 * disconnect, outQueue), and the NDM, XMIT or NRMS handlers act on them in a later pass. A connect
 * from the remote goes NDM→CONN→NRMS→SCLOSE. Discovery goes NDM→QUERY, and a connect started here
 * goes NDM→SETUP→NRMP⇄XMIT→PCLOSE. Sequence numbers are modulo 8, and the timers are absolute
 * millisecond deadlines compared with System.currentTimeMillis().
 */
package nl.dalvelor.IR;

import java.util.Random;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * State machine for the IrLap protocol.
 */
public class Lap {
	static Logger logger = Logger.getLogger(Lap.class);
	/**
	 * OFFLINE is the start state and NDM the idle state; CONN, NRMS and SCLOSE serve a connection
	 * the remote opened, while QUERY, SETUP, XMIT, NRMP and PCLOSE serve discovery and connections
	 * opened here.
	 */
	public static final int OFFLINE	= 0;
	public static final int NDM 	= 1;
	public static final int CONN 	= 2;
	public static final int NRMS 	= 3;
	public static final int SCLOSE	= 4;
	
	public static final int QUERY	= 5;
	public static final int SETUP	= 6;
	public static final int XMIT	= 7;
	public static final int NRMP	= 8;
	public static final int PCLOSE	= 9;
	
	private int state = OFFLINE;
	private Serial serial = null;
	/**
	 * Watchdog length in the 100 ms units of startWdTimer; 400 gives 40 s, and after negotiation
	 * it becomes the link-disconnect value times 10.
	 */
	private int timeout = 400;
	private java.util.Random generator = null;
	/**
	 * Slot number of the last discovery frame seen in NDM; 127 marks no round in progress, and a
	 * slot number not above it starts a new random slot choice.
	 */
	private byte old_s = 127;
	
	private int Ns;
	/**
	 * Vr is the next Ns expected, Vs the next Ns to send, and As the Ns of the last I-frame sent,
	 * which counts as outstanding only while unackedFrame is true.
	 */
	private int Vr;
	private int Vs;
	private int As;
	/**
	 * NA is this station's address, drawn at random in OFFLINE and redrawn on a conflict-flagged
	 * discovery; DA is the target stored by connectionRequest.
	 */
	private int NA;
	private int DA;
	private LapFrame frame = null;

	/**
	 * slot is the discovery slot chosen for the reply, and frameSent stays false until that reply
	 * is written, so each round gets one reply.
	 */
	private int slot = 0;
	private boolean frameSent = true;
	
	private boolean remoteBusy = false;
	private boolean localBusy = false;
	private boolean unackedFrame = false;
	private boolean discoverRequest = false;
	private boolean conflictResolution = false;
	private boolean connectRequest = false;
	/**
	 * Payload of the last I-frame sent, kept so that processNr or a retry can put it back at the
	 * head of outQueue.
	 */
	private byte[] data = null;
	/**
	 * expireTime is the watchdog deadline; fTimer is the final-response deadline, where 0 means
	 * stopped; pTimer is the earliest time XMIT may poll again.
	 */
	private long expireTime = 0;
	private long fTimer = 0;
	private long pTimer = 0;
	private boolean disconnect = false;
	
	private Vector<byte[]> outQueue;
	
	private int slotCount = 0;
	private int retryCount = 0;
	
	private Vector<Device> log = null;
	/**
	 * While positive, startPTimer lets XMIT poll at once instead of after 450 ms.
	 */
	private int fastTimer = 0;
	/**
	 * Set while NDM keeps receiving frames or a connect is pending; the request methods refuse
	 * while it is true.
	 */
	private boolean mediaBusy = false;

	private Options remOptions = null;
	private Options locOptions = null;
	
	private byte[] ldata = null;
	
	LapCallbackInterface callback = null;
	
	/**
	 * dest holds the remote address bytes from a received connect frame; ca is the connection
	 * address carried by every frame once connected.
	 */
	private byte[] dest = null;
	private byte ca = 0;
	private byte da = 0;
	
	
	/**
	 * The timeout argument is scaled by 10 into watchdog units, and the time-seeded generator
	 * later supplies NA, ca and the discovery slots.
	 */
	public Lap(Serial iSerial, LapCallbackInterface cb, int iTimeout) {
		serial = iSerial;
		timeout = iTimeout * 10;
		callback = cb;
		disconnect = false;
		generator = new Random(System.currentTimeMillis());
		
		outQueue = new Vector<byte[]>();
		
		locOptions = new Options();
		remOptions = new Options();
	}
	
	/**
	 * Disconnect from the current connection
	 */
	public void disconnectRequest() {
		disconnect = true;
	}
	
	/**
	 * Request a connection to a remote device; handled from the NDM state
	 * @param dest address of the remote device
	 * @return true if connect request can be processed
	 */
	public boolean connectionRequest(int dest) {
		if (!mediaBusy && !localBusy && !remoteBusy) {
			connectRequest = true;
			DA = dest;	
			return true;
		} else
			return false;
		 
	}
	
	/**
	 * Start a discovery query
	 * @param resolveConflict true to set the address conflict flag in the discovery frames
	 * @return True if query may be sent
	 */
	public boolean discoveryRequest(boolean resolveConflict) {
		
		if (!mediaBusy && !localBusy && !remoteBusy) {
			discoverRequest = true;
			conflictResolution = resolveConflict;
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Send data
	 * @param data the data to queue for sending
	 */
	public void dataRequest(byte[] data) {
		ldata = data;
		outQueue.addElement(data);
	}
	
	/**
	 * IR thread method
	 */
	public void run() {
		state = OFFLINE;
		
		while (1==1) {
			// Requires the Serial passed in to also implement SerialCloseable, otherwise the cast
			// throws.
			if (((SerialCloseable)serial).isClosed()) {
				callback.lapCallbackDisconnect();
				break;
			}
			
			if (callback.lapDisconnected()) {
				break;
			}
			
			switch(state) {
			case OFFLINE:
				handleOffline();
				break;
			case NDM:
				handleNdm();
				break;
			case CONN:
				handleCon();
				break;
			case NRMS:
				handleNrms();
				break;
			case SCLOSE:
				handleSclose();
				break;
			case QUERY:
				handleQuery();
				break;
			case SETUP:
				handleSetup();
				break;
			case XMIT:
				handleXmit();
				break;
			case NRMP:
				handleNrmp();
				break;
			case PCLOSE:
				handlePclose();
				break;
			}
		}
	}
	
	/**
	 * Handle the OFFLINE state
	 */
	private void handleOffline() {
		// A fresh random address each time the link goes offline; resetting old_s makes the first
		// discovery frame seen start a slot choice.
		NA = generator.nextInt();
		old_s = 127;
		state = NDM;
		mediaBusy = false;
	}
	
	/**
	 * Handle the NDM state
	 */
	private void handleNdm() {
		// A pending discovery is handled before a pending connect and before reading any frame.
		if (discoverRequest) {
			discoverRequest = false;
			
			//only handle discovery if not busy
			if (!remoteBusy && !localBusy) {
				// Sends slot 0 of six (slotCount 0 to 5), and startWdTimer(1) gives each slot 100
				// ms.
				slotCount = 0;
				sendDiscovery(false);
				startWdTimer(1);
				log = new Vector<Device>();
	
				state = QUERY;
				return;
			}
		}
		
		if (connectRequest && !mediaBusy) {
			connectRequest = false;

			outQueue.removeAllElements();
			
			// (x & 255) % 126 + 1 yields 1 to 126, e.g. 200 % 126 + 1 = 75, so it never equals 0
			// or the 127 that handleQuery expects on discovery frames.
			ca = (byte) (((generator.nextInt() & 255) % 126) + 1);
			
			/* set local options */
			locOptions.setDefault();
			
			LapSnrmFrame sn = new LapSnrmFrame(locOptions);
			sn.setOrigAddress(NA);
			sn.setDestAddress(DA);
			sn.setConnectAddress(ca);
			sn.setPoll();
			serial.writeFrame(sn.getFrame());
			
			// 50 × 100 ms gives the remote 5 s to answer before handleSetup gives up.
			startWdTimer(50);
			state = SETUP;
			mediaBusy = true;
			return;
		}
		 
		Frame rframe = serial.readFrame();
		
		// Any received frame marks the media busy, and an empty read clears it again.
		if (rframe == null) {
			mediaBusy = false;
			return;
		} else {
			mediaBusy = true;
		}
		
		byte[] fr = rframe.data;

		if (fr == null || fr.length < 2) {
			return;
		}
		
		// Discovery command: the address low bit is set, and the control byte with bit 0x10
		// cleared equals 0x2F; byte 11 holds flags and byte 12 the slot, hence the 13-byte
		// minimum.
		if ((fr[1] & 0x03) == 0x03 && (fr[0] & 0x01) == 0x01 && (fr[1] & 0xEF) == 0x2F) {
			if (fr.length < 13) {
				return;
			}
			// Slot 0xFF closes a round, the same marker sendDiscovery writes; resetting old_s
			// prepares for the next round.
			if ((fr[12] & 0xFF) == 0xFF) {
				old_s = 127;
				return;
			}
			int s = (fr[12] & 0xFF);
			// The low two bits of byte 11 map 0→0, 1→5 and 2 or 3→7, and the reply advertises S+1
			// as its maximum slot.
			int S = (fr[11] & 0x03);
			S = (S == 0) ? 0 : (S == 1) ? 5 : 7;
			
			// A slot number not above the previous one starts a new round, with slot = s + (random
			// 0..31 mod (S − s)). For example, s=0, S=7 and random 20 give 20 % 7 = 6, so slot 6;
			// when S equals s the slot is s itself.
			if (s > old_s) {
			} else {
				slot = generator.nextInt() & 31;
				if ((S - s) != 0) 
					slot %= S - s;
				else
					slot = 0;
				slot += s;
				frameSent = false;
			}
			
			old_s = (byte)s;
				
			// The reply goes out once, in the first frame whose slot number has reached the chosen
			// slot.
			if (s >= slot && frameSent == false) {

				// Bit 4 of byte 11 is the conflict flag, and it makes this station draw a new NA
				// before replying.
				if ((fr[11] & 4) == 4) {
					NA = generator.nextInt();
				}
				byte info[] = {(byte) 0x82, 0x20, 0x00, 0x4A, 0x49, 0x52};
				LapXIDFrame reply = new LapXIDFrame(true,info.length);
				reply.setOrigAddress(NA);
			    byte addr[] = new byte[4];
			    // Bytes 3 to 6 of the received frame are copied as the reply's destination
			    // address.
			    System.arraycopy(fr, 3, addr, 0, 4);
			    reply.setDestAddress(addr);
				reply.setMaxSlot(S+1);
				reply.setAddressConflict((fr[11] & 4) == 4);
				reply.setSlot(fr[12]);
				reply.setInfo(info);
				serial.writeFrame(reply.getFrame());
				frameSent = true;
			}
		} else if ((fr[1] & 0x03) == 0x03 && (fr[1] & 0x10) == 0x10 && (fr[1] & 0xEF) == 0x83) {
			LapSnrmFrame f = (LapSnrmFrame) LapFrame.newFrame(rframe);
			dest = f.getOrigAddressByte();
			ca = f.getConnectAddress();
			// dest and ca are stored even for a connect aimed elsewhere, but only one addressed to
			// NA moves to CONN.
			if (NA == f.getDestAddressInt()) {
				state = CONN;
				remOptions.setDefault();
				f.getOption(remOptions);
			}
		}
	}

	/**
	 * Handle the CONN state
	 */
	private void handleCon() {
		// The application can refuse the connection, and then no reply is sent.
		if (!callback.lapCallbackConnect()) {
			state = Lap.NDM;
		} else {
			outQueue.removeAllElements();
			
			/* set local options */
			locOptions.setDefault();
			// Local options start from the defaults and are matched against those in the remote's
			// connect frame, and the UA carries the result.
			locOptions.matchOptions(remOptions);
			LapUaFrame rf = new LapUaFrame(ca, true);
			rf.setDestAddress(dest);
			rf.setOrigAddress(NA);
			rf.setFinal();
			rf.setParameters(locOptions);
			serial.writeFrame(rf.getFrame());
			// BOF counts and speed change only after writeFrame of the UA.
			serial.setRemBofs(remOptions.getBofValue());
			serial.setLocBofs(locOptions.getBofValue());
			serial.setSpeed(locOptions.getBaudValue());
			timeout = locOptions.getLinkDiscValue() * 10;
			localBusy = false;
			remoteBusy = false;
			Vs = 0;
			Vr = 0;
			// As=7 with unackedFrame false means nothing is outstanding, and Vs=0 makes the first
			// I-frame carry Ns 0.
			As = 7;
			unackedFrame = false;
			data = null;
			// Allows 2 s for the first poll; each later accepted poll rearms the watchdog with the
			// negotiated timeout.
			startWdTimer(20);
			state = NRMS;
		}
	}
	
	/**
	 * Handle the NRMS state
	 */
	private void handleNrms() {
		// Only the state changes here; this pass still handles a received frame, which may send a
		// response or set another state.
		if (disconnect) {
			state = SCLOSE;
			disconnect = false;
		}
		
		Frame rframe = serial.readFrame();
		
		if (rframe == null) {
			if (System.currentTimeMillis() > expireTime){
				old_s = 127;
				callback.lapCallbackDisconnect();
				serial.setSpeed(9600);
				serial.setRemBofs(11);
				serial.setLocBofs(11);
				timeout = 400;
				state = NDM;
			}
			return;
		}
		
		frame = LapFrame.newFrame(rframe);
		
		// Frames for another connection address are ignored and do not rearm the watchdog.
		if (ca != frame.getAddress())
			return;
					
		// An Nr that matches neither Vs nor the outstanding As is a sequence error, answered by an
		// RD frame and a move to SCLOSE.
		if ((frame.isInformation()) && (frame.isControl()) && (frame.isPoll()) && invalidNr(((LapIFrame)frame).getNr(),Vs, unackedFrame, As)) {
			sendURdRspF();
			state = SCLOSE;
			return;
			
		} else if ((frame.isInformation()) && (frame.isControl()) && (frame.isPoll())) {
			if (!localBusy) {
				Ns = ((LapIFrame)frame).getNs();
				
				// Only the in-sequence frame is delivered, and Vr wraps from 7 to 0; an
				// out-of-sequence frame gets a supervisory response with the unchanged Vr.
				if (Ns == Vr) {
					Vr = (Vr + 1) % 8;
					callback.lapCallbackData(frame.getFrame());
					// sendNrmResponse sends queued data in the reply when the acknowledgement
					// allows it.
					sendNrmResponse(((LapIFrame)frame).getNr());
				} else {
					sendSResponse();
				}
			} else {
				sendNrmResponse(((LapSFrame)frame).getNr());
			}
			
			startWdTimer(timeout);
			return;
			
		} else if ((frame.isSupervisory()) && (frame.isControl()) && (frame.isPoll()) && invalidNr(((LapSFrame)frame).getNr(), Vs, unackedFrame, As)) {
			sendURdRspF();
			state = SCLOSE;
			return;
			
		} else if ((frame.isSupervisory()) && (frame.isControl()) && (frame.supervisoryControl() == 0)) {
			remoteBusy = false;
			sendNrmResponse(((LapSFrame)frame).getNr());
			startWdTimer(timeout);
			return;
			
		} else if ((frame.isSupervisory()) && (frame.isControl()) && (frame.supervisoryControl() == 1)) {
			remoteBusy = true;
			sendNrmResponse(((LapSFrame)frame).getNr());
			startWdTimer(timeout);
			return;
			
		} else if ((frame.isSupervisory()) && (frame.isControl()) && 
				((frame.supervisoryControl() == 2) || (frame.supervisoryControl() == 3))) {
			sendNrmResponse(((LapSFrame)frame).getNr());
			startWdTimer(timeout);
			return;
			
		} else if ((frame.isUnnumbered()) && (frame.isPoll()) && (frame.unnumberedControl() == (byte) 0x83)) {
			sendURdRspF();
			state = SCLOSE;
			return;
			
		} else if ((frame.isUnnumbered()) && (frame.isPoll()) && (frame.unnumberedControl() == 0x43)) {
			LapUaFrame rf = new LapUaFrame(ca, false);
			rf.setFinal();
			rf.setOrigAddress(NA);
			rf.setDestAddress(dest);
			serial.writeFrame(rf.getFrame());
			serial.setSpeed(9600);
			serial.setRemBofs(11);
			serial.setLocBofs(11);
			timeout = 400;
			old_s = 127;
			state = NDM;
			callback.lapCallbackDisconnect();
			return;
			
		} else if ((frame.isControl()) && (frame.isPoll())) {
			sendSResponse();
			return;
		}
		
	}
	
	/**
	 * Handle the SCLOSE state
	 */
	private void handleSclose() {
		// The watchdog last armed in NRMS still bounds this state; 0x43 gets a UA, and every other
		// polled command gets RD.
		Frame rframe = serial.readFrame();
		
		if (rframe == null) {
			if (System.currentTimeMillis() > expireTime){
				/* expired */
				old_s = 127;
				callback.lapCallbackDisconnect();
				serial.setSpeed(9600);
				serial.setRemBofs(11);
				serial.setLocBofs(11);
				timeout = 400;
				state = NDM;
			}
			return;
		}
		
		frame = LapFrame.newFrame(rframe);
		
		if (ca != frame.getAddress())
			return;
		
		if ((frame.isUnnumbered()) && (frame.isPoll()) && (frame.unnumberedControl()) == 0x43) {
			LapUaFrame rf = new LapUaFrame(ca, false);
			rf.setFinal();
			rf.setOrigAddress(NA);
			rf.setDestAddress(dest);
			serial.writeFrame(rf.getFrame());
			serial.setSpeed(9600);
			serial.setRemBofs(11);
			serial.setLocBofs(11);
			timeout = 400;
			old_s = 127;
			state = NDM;
			callback.lapCallbackDisconnect();
			return;
			
		} else if ((frame.isControl()) && (frame.isPoll())) {
			sendURdRspF();
			return;
		}
		
	}
	
	/**
	 * Handle the QUERY state
	 *
	 */
	private void handleQuery() {
		// Each slot lasts one 100 ms tick; after slot 5 a closing frame is sent and the collected
		// devices are delivered.
		Frame rframe = serial.readFrame();
		
		if (rframe == null) {
			if (System.currentTimeMillis() > expireTime) {
				if (slotCount < 5) {
					slotCount++;
					sendDiscovery(false);
					startWdTimer(1);
				} else {
					sendDiscovery(true);
					state = NDM;
					callback.lapCallbackDiscovery(log);
				}
			}
			return;
		}
		
		frame = LapFrame.newFrame(rframe);
		
		// Only frames with address 127 are treated as discovery replies.
		if (frame.getAddress() != 127) {
			return;
		}
			
		if ((frame.isUnnumbered()) && (frame.isResponse()) && ((frame.unnumberedResponse() & 255) == 0xAF)) {
			LapXIDFrame xf = (LapXIDFrame)frame;		
			// Replies addressed to a different querier are not logged.
			if (xf.getDestAddressInt() == NA) {
				Device d = new Device(xf.getOrigAddressInt(), xf.getInfo());
				log.addElement(d);
			}
		}
		
		// Checked again after each frame, so a steady stream of replies still advances the slots.
		if (System.currentTimeMillis() > expireTime) {
			if (slotCount < 5) {
				slotCount++;
				sendDiscovery(false);
				startWdTimer(1);
			} else {
				sendDiscovery(true);
				state = NDM;
				callback.lapCallbackDiscovery(log);
			}
		}
		
	}
	
	/**
	 * Handle the SETUP state
	 */
	private void handleSetup() {
		Frame rframe = serial.readFrame();
		
		if (rframe == null) {
			if (System.currentTimeMillis() > expireTime){
				/* expired connect */
				callback.lapCallbackDisconnect();
				serial.setSpeed(9600);
				serial.setRemBofs(11);
				serial.setLocBofs(11);
				timeout = 400;
				state = NDM;
			}  
			return;
		}
		
		frame = LapFrame.newFrame(rframe);
		
		if (frame.getAddress() != ca)
			return;
			
		// A 0x63 response addressed to NA completes the connect; the negotiated options then set
		// BOFs, speed and timeout.
		if ((frame.isUnnumbered()) && (frame.isResponse()) && ((frame.unnumberedResponse() & 255) == 0x63)) {
			LapUaFrame xf = (LapUaFrame)frame;
			if (xf.getDestAddressInt() == NA) {
				
				remoteBusy = false;
				localBusy = false;
				As = 0;
				Vs = 0;
				Vr = 0;
				unackedFrame = false;
				
				remOptions.setDefault();
				xf.getOption(remOptions);
				
				locOptions.setDefault();
				locOptions.matchOptions(remOptions);
				
				serial.setRemBofs(remOptions.getBofValue());
				serial.setLocBofs(locOptions.getBofValue());
				serial.setSpeed(locOptions.getBaudValue());
				timeout = locOptions.getLinkDiscValue() * 10;

				// A supervisory poll with Nr 0 opens the poll cycle, and the 500 ms final-response
				// timer starts.
				LapSFrame s = new LapSFrame(ca, 0);
				s.setType((byte) 0);
				s.setControl();
				s.setPoll();
				serial.writeFrame(s.getFrame());
				callback.lapCallbackConnectConfirm();
				
				retryCount = 0;
				startFTimer();
				state = NRMP;
			}
		}
		
		// Also enforces the 5 s deadline when frames for ca keep arriving without a matching UA.
		if (System.currentTimeMillis() > expireTime) {
			/* expired connect */
			callback.lapCallbackDisconnect();
			serial.setSpeed(9600);
			serial.setRemBofs(11);
			serial.setLocBofs(11);
			timeout = 400;
			state = NDM;
		}
	}
	
	/**
	 * Handle the XMIT state
	 */
	private void handleXmit() {
		// Sends the disconnect command and waits in PCLOSE with a fresh retry count.
		if (disconnect) {
			disconnect = false;
			pTimer = 0;
			retryCount = 0;
			sendUDiscCmdP();
			startFTimer();
			state = PCLOSE;
			return;
		}
		
		// Polls immediately while fastTimer is positive, otherwise 450 ms after the last response.
		if (System.currentTimeMillis() > pTimer) {
			if (remoteBusy == false) {
				if (outQueue.size() != 0) {
					// The queue head goes out with Ns=Vs and Nr=Vr, and As records it until
					// acknowledged; for example, Vs=7 sends Ns 7 and Vs becomes 0.
					data = outQueue.firstElement();
					outQueue.removeElement(data);
					sendICmd(Vs, Vr, data);
					fastTimer = 4;
					unackedFrame = true;
					As = Vs;
					Vs = (Vs + 1) % 8;
				} else {
					sendSCommand();
				}
			} else {
				sendSCommand();
			}
			startFTimer();
			state = NRMP;
		}
		
		// The 10 ms sleep keeps the wait for pTimer from spinning.
		try { Thread.sleep(10); } catch(Exception e) {}	
	}
	
	/**
	 * Handle the NRMP state
	 */
	private void handleNrmp() {
		Frame rframe = serial.readFrame();
		
		if (rframe == null) {
			// No frame within 500 ms of a poll counts as one retry; at 160 retries, at least 80 s,
			// the link drops to NDM.
			if (fTimer != 0 && System.currentTimeMillis() > fTimer) {
				if (retryCount >= 160) {
					//disconnected
					serial.setSpeed(9600);
					serial.setRemBofs(11);
					serial.setLocBofs(11);
					timeout = 400;
					callback.lapCallbackDisconnect();
					state = NDM;
				} else {
					retryCount++;
					logger.debug("retry count = " + retryCount);
					// The outstanding frame returns to the queue head and Vs steps back so the
					// retry resends the same Ns; for example, Vs=3 becomes 2 and As becomes 1.
					if (unackedFrame) {
						logger.debug("outQueue.add(data)");

						outQueue.insertElementAt(data, 0);
						unackedFrame = false;
						Vs = (Vs - 1 + 8) % 8;
						As = (Vs - 1 + 8) % 8;
					}
					startPTimer();
					state = XMIT;
				}
			} 
			return;
		}
		
		frame = LapFrame.newFrame(rframe);
		
		if (ca != frame.getAddress()) {
			return;
		}
		// Any frame for ca resets the retry count.
		retryCount = 0;
		
		if ((frame.isInformation()) && (frame.isResponse()) && (frame.isFinal())) {
			if (invalidNr(((LapIFrame)frame).getNr(),Vs, unackedFrame, As)) {
				sendUDiscCmdP();
				state = PCLOSE;
				return;
			}
			fTimer = 0;
			// processNr requeues the outstanding frame when Nr still equals As.
			processNr(((LapIFrame)frame).getNr());
			if (localBusy) {			
			} else {
				Ns = ((LapIFrame)frame).getNs();
				if (Ns == Vr) {
					Vr = (Vr + 1) % 8;
					callback.lapCallbackData(frame.getFrame());
				} 
			}
			// I-frame traffic sets fastTimer to 4, each supervisory reply counts it down, and
			// polling slows to 450 ms once it reaches 0.
			fastTimer = 4;
			startPTimer();
			state = XMIT;
			return;
			
		} else if ((frame.isSupervisory()) && (frame.isResponse()) && (frame.isFinal()) && 
				invalidNr(((LapSFrame)frame).getNr(), Vs, unackedFrame, As)) {
			logger.error("LAP NR ERROR");
			sendUDiscCmdP();
			state = PCLOSE;
			return;
			
		} else if ((frame.isSupervisory()) && (frame.isResponse()) && (frame.supervisoryResponse() == 0)) {
			fTimer = 0;
			processNr(((LapSFrame)frame).getNr());
			remoteBusy = false;
			if (fastTimer > 0)
				fastTimer--;
			startPTimer();
			state = XMIT;
			return;
			
		} else if ((frame.isSupervisory()) && (frame.isResponse()) && (frame.supervisoryResponse() == 1)) {
			fTimer = 0;
			processNr(((LapSFrame)frame).getNr());
			remoteBusy = true;
			if (fastTimer > 0)
				fastTimer--;
			startPTimer();
			state = XMIT;
			return;
		} else if ((frame.isSupervisory()) && (frame.isResponse()) && 
				((frame.supervisoryResponse() == 2) || (frame.supervisoryResponse() == 3))) {
			fTimer = 0;
			processNr(((LapSFrame)frame).getNr());
			
			if (fastTimer > 0)
				fastTimer--;
			startPTimer();
			state = XMIT;
			return;
			
		} else if ((frame.isUnnumbered()) && (frame.isFinal()) && (frame.unnumberedResponse() == 0x43)) {
			sendUDiscCmdP();
			retryCount = 0;
			startFTimer();
			state = PCLOSE;
			return;

			
		} else if ((frame.isUnnumbered()) && (frame.isFinal()) && ((frame.unnumberedResponse() & 255) == 0x87)) {
			sendUDiscCmdP();
			retryCount = 0;
			startFTimer();
			state = PCLOSE;
			return;
			
		} else if ((frame.isResponse()) && (frame.isFinal())) {
			sendSCommand();
			return;
		} else if ((frame.isControl()) && (frame.isSupervisory() || frame.isInformation())) {
			serial.setSpeed(9600);
			serial.setRemBofs(11);
			serial.setLocBofs(11);
			timeout = 400;
			callback.lapCallbackDisconnect();
			state = NDM;
			return;
		}
		
	}
	
	/**
	 * Handle the PCLOSE state
	 */
	private void handlePclose() {
		// Resends the disconnect command every 500 ms, up to 3 more times; a final 0x63 response
		// or running out of retries returns to NDM.
		Frame rframe = serial.readFrame();
		
		if (rframe == null) {
			if (fTimer != 0 && System.currentTimeMillis() > fTimer) {
				if (retryCount >= 3) {
					//disconnected
					serial.setSpeed(9600);
					serial.setRemBofs(11);
					serial.setLocBofs(11);
					timeout = 400;
					callback.lapCallbackDisconnect();
					state = NDM;
				} else {
					sendUDiscCmdP();
					retryCount++;
					startFTimer();
				}
			}
			return;
		}
		
		frame = LapFrame.newFrame(rframe);
		
		if (ca != frame.getAddress()) {
			return;
		}
		
		if ((frame.isUnnumbered()) && (frame.isResponse()) &&  (frame.isFinal()) && (frame.unnumberedResponse() == 0x63)) {
			serial.setSpeed(9600);
			serial.setRemBofs(11);
			serial.setLocBofs(11);
			timeout = 400;
			callback.lapCallbackDisconnect();
			state = NDM;
			return;
		}
	}
	
	/**
	 * Units are 100 ms: 1 gives 100 ms, 50 gives 5 s and 400 gives 40 s; the parameter shadows the
	 * field of the same name.
	 */
	private void startWdTimer(int timeout) {
		expireTime = System.currentTimeMillis() + (timeout * 100);
	}
	
	private void startFTimer() {
		fTimer = System.currentTimeMillis() + 500;
	}
	
	private void startPTimer() {
		if (fastTimer > 0) {
			pTimer = System.currentTimeMillis();
		} else {
			pTimer = System.currentTimeMillis() + 450;
		}
	}
	
	/**
	 * Nr is valid when it equals vs, meaning all frames are acknowledged, or, while a frame is
	 * outstanding, as. For example, with vs=3, as=2 and a frame outstanding, Nr 3 and 2 are valid
	 * and Nr 5 is not.
	 */
	private boolean invalidNr(int nr, int vs, boolean unackedframe, int as) {
		if ((nr != vs) && (!unackedframe || nr != as)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Nr equal to As resends data with Ns As, and Nr equal to Vs with queued data sends the next
	 * frame; any other case, or remote busy, gets only a supervisory response.
	 */
	private void sendNrmResponse(int Nr) {
		if (!remoteBusy) {
			if (Nr == As) {
				sendIRsp(As, Vr, data);
				unackedFrame = true;
			} else if ((outQueue.size() != 0) && (Nr == Vs)) {
				data = outQueue.firstElement();
				outQueue.removeElement(data);
				sendIRsp(Vs, Vr, data);
				unackedFrame = true;
				As = Vs;
				Vs = (Vs + 1) % 8;
			} else {
				sendSResponse();
				return;
			}
		} else {
			sendSResponse();
		}
	}
	
	/**
	 * Nr equal to the outstanding As means that frame was not taken, so it goes back to the queue
	 * head and Vs rewinds to As.
	 */
	private void processNr(int nr) {
		if (nr == As && unackedFrame) {
			outQueue.insertElementAt(data, 0);
			unackedFrame = false;
			Vs = As;
		}
	}
	
	/**
	 * setNrNs takes Nr first and Ns second, so the parameter named As is the Ns sent.
	 */
	private void sendIRsp(int As, int Vr, byte[] data) {
		LapIFrame rf = new LapIFrame(data);
		rf.setAddr(ca);
		rf.setNrNs(Vr, As);
		if (data != null)
			rf.copyData(data);
			serial.writeFrame(rf.getFrame());
	}

	/**
	 * Same framing as sendIRsp, plus the control and poll bits that make it a command.
	 */
	private void sendICmd(int As, int Vr, byte[] data) {
		LapIFrame rf = new LapIFrame(data);
		rf.setAddr(ca);
		rf.setNrNs(Vr, As);
		if (data != null)
			rf.copyData(data);
			rf.setControl();
			rf.setPoll();
			serial.writeFrame(rf.getFrame());
	}
	
	/**
	 * The supervisory type is 1 while localBusy is set and 0 otherwise, and Vr goes in as the
	 * acknowledgement.
	 */
	private void sendSResponse() {
		LapSFrame rf = new LapSFrame(ca, Vr);
		rf.setFinal();
		rf.setType(localBusy ? (byte) 1 : (byte) 0);
		serial.writeFrame(rf.getFrame());
	}
	
	private void sendSCommand() {
		LapSFrame rf = new LapSFrame(ca, Vr);
		rf.setPoll();
		rf.setControl();
		rf.setType(localBusy ? (byte) 1 : (byte) 0);
		serial.writeFrame(rf.getFrame());
	}

	private void sendURdRspF() {
		LapRdFrame rf = new LapRdFrame(ca);
		rf.setFinal();
		serial.writeFrame(rf.getFrame());
	}
	
	/**
	 * LapDiscFrame puts ca shifted left with the low bit set into byte 0 and 0x43 into byte 1.
	 */
	private void sendUDiscCmdP() {
		LapFrame rf = new LapDiscFrame(ca);
		rf.setPoll();
		serial.writeFrame(rf.getFrame());
	}

	/**
	 * Destination -1 sets all address bits. Intermediate frames carry slotCount and no info; the
	 * closing frame carries slot 255 and the info block.
	 */
	private void sendDiscovery(boolean endDisc) {
		byte info[] = {(byte)0x82, 0x20, 0x00, 0x4A, 0x49, 0x52};
		LapXIDFrame disc; 
		if (endDisc)
			disc = new LapXIDFrame(false, info.length);
		else
			disc = new LapXIDFrame(false, 0);
		disc.setOrigAddress(NA); 
		disc.setDestAddress(-1);
		disc.setMaxSlot(6);
		disc.setPoll();
		if (endDisc) {
			disc.setSlot(255);
			disc.setAddressConflict(false);
			disc.setInfo(info);
		} else {
			disc.setSlot(slotCount);		
			disc.setAddressConflict(conflictResolution);
		}
		serial.writeFrame(disc.getFrame());
	}

	/**
	 * Returns the remote data size as last read into remOptions by a connect or UA exchange.
	 */
	public int getPacketSize() {
		return remOptions.getDataSizeValue();
	}
	
}
