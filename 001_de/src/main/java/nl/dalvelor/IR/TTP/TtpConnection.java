package nl.dalvelor.IR.TTP;

import java.util.Vector;

import nl.dalvelor.IR.ConnectionCallbackInterface;
import nl.dalvelor.IR.IrConnection;

/** TtpConnection implements the Tiny Transport Protocol.
 * 
 */

public class TtpConnection implements ConnectionCallbackInterface {
	
	private IrConnection connection = null;
	private TtpCallbackInterface callback = null;
	
	private int availCredit = 0;				/* my available credit.		*/
	private int remoteCredit = 0;				/* remote available credit.	*/
	private int sendCredit = 0;					/* credit I may send.		*/
	private boolean connected = false;			/* Are we connected?		*/
	
	private Vector<TtpStore> txQueue;			/* transmit queue.			*/
	private Vector<TtpStore> rxQueue;			/* receive queue.			*/
	private int maxSegSize = 0;					/* max segment size.		*/
	private int txMaxSduSize = 0;				/* max txsize.				*/
	private int rxMaxSduSize = 0;				/* max receive size.		*/

	private boolean flowEnabled = true;			/* Delivery of received data enabled. */

	public TtpConnection(TtpCallbackInterface callback) {
		this.callback = callback;
		this.txQueue = new Vector<TtpStore>();
		this.rxQueue = new Vector<TtpStore>();
	}
	
	/*
	 * Connection request from the Application.
	 */

	/** Initiate a ttp connection request.
	 * 
	 * @param dLsap				the remote LSAP.
	 * @param data				the [optional] connect data.
	 */
	public void connectRequest(byte dLsap, byte[] data) {
		connected = false;
		availCredit = 0;
		rxMaxSduSize = 0;
		flowEnabled = true;

		int n = 7;
		
		remoteCredit = 0;
		sendCredit = 0;
		
		if (n > 127) {
			availCredit = n - 127;
			n = 127;
		}
		
		/* Create the connection request packet. */
		TtpFrame ttpPdu = null;
		
		if (data != null) {
			ttpPdu = new TtpFrame(data.length);
			ttpPdu.putData(data);
		} else {
			ttpPdu = new TtpFrame(0);
		}
		
		remoteCredit = n;
		ttpPdu.setCredit(n);
		// connection is null until setConnection has been called.
		connection.connectionRequest(dLsap, ttpPdu.getFrame());
	}

	/*
	 * Give a connection response to this TTP channel.
	 */
	/** Respond to an incoming request (in Connect callback).
	 * 
	 * @param data 		optional data to reply with.
	 */
	public void connectResponse(byte[] data) {
		availCredit = 0;
		remoteCredit = 0;
		rxMaxSduSize = 0;
		flowEnabled = true;
		
		int n = 7;

		if (n > 127) {
			availCredit = n - 127;
			n = 127;
		}
		
		remoteCredit = n;
		TtpFrame ttpPdu = null;
		
		if (data != null) {
			ttpPdu = new TtpFrame(data.length);
			ttpPdu.putData(data);
		} else {
			ttpPdu = new TtpFrame(0);
		}
		
		ttpPdu.setCredit(n);
		connection.connectConfirm(ttpPdu.getFrame());
		connected = true;
	}

	/*
	 * Initiate a disconnect on this channel. The disconnect is queued
	 * behind any data still waiting to be sent.
	 */
	/** Disconnect the channel.
	 * 
	 */
	public void disconnectRequest(byte[] data) {
		TtpStore p = new TtpStore(1, false, data);
		txQueue.addElement(p);
		xmit();
	}
	
	/*
	 * Send data over this channel.
	 */
	/** Initiate sending of an SDU.
	 * 
	 * @param data			data to send.
	 * @return				true if success, else false.
	 */
	public boolean dataRequest(byte[] data) {
		if (!connected) {
			return false;
		}

		// Without an SDU size from the remote, each SDU must fit in a single segment.
		if (txMaxSduSize == 0 && data.length > maxSegSize) {
			return false;
		}

		if (txMaxSduSize > 0 && data.length > txMaxSduSize) {
			return false;
		}

		TtpStore p = null;
		
		/* Note that minus 1 is used, to avoid introduction of a zero length frame. */
		int frames = (data.length + maxSegSize - 1) / maxSegSize;

		// frames is the segment count rounded up, e.g. 100 bytes with maxSegSize 40 gives 3, so
		// the loop queues two 40-byte segments with the more flag and the last holds 20. Data of
		// up to maxSegSize bytes, or of zero length, leaves one unsegmented entry.
		if (--frames > 0) {
			for (int i = 0; i < frames; i++) {
				p = new TtpStore(2, true, data, (i * maxSegSize), maxSegSize);
				txQueue.addElement(p);
			}
			
			p = new TtpStore(2, false, data, (frames * maxSegSize), 
					data.length - (frames * maxSegSize));
		} else {
			/* No further segmentation is required. */
			p = new TtpStore(2, false, data);
		}
		
		txQueue.addElement(p);
		xmit();
		
		return true;
	}

	/*
	 * Enable or disable the flow of this channel. While the flow is
	 * disabled, received frames are held and not passed to the callback,
	 * until it is enabled using this same function.
	 */
	public void flowRequest(boolean enable) {
		flowEnabled = enable;
		if (flowEnabled) {
			recv();
			xmit();
		}
	}

	/*
	 * Inquire the max size of data that can be received.
	 */
	public int getMaxRxSize() {
		return 0xFF;
	}

	/*
	 * Inquire the max segment size for sending.
	 */
	public int getMaxTxSize() {
		return maxSegSize;
	}

	/*
	 * These are the methods for the callbacks from the IrConnection.
	 */
	
	/** Incoming connection callback.
	 * 
	 */
	@Override
	public void connectionCallbackConnect(byte[] data) {
		/* 
		 * Take the initial send credit and the optional max SDU size
		 * from the connect frame.
		 */
	 	TtpFrame f = new TtpFrame(data);
	 	sendCredit = (int) f.getCredit();
	 	txMaxSduSize = 0;
		maxSegSize = connection.getMaxDataSize() - 3;
		if (f.isParameters()) {
			txMaxSduSize = f.getSduParam();
		}
		callback.connectCallbackIndication(f.getControlData());
	}

	/** Incoming connection-confirm callback.
	 * 
	 * Confirmation acceptance of connect request.
	 */
	@Override
	public void connectionCallbackConfirm(byte[] data) {
		/* 
		 * Take the initial send credit and the optional max SDU size
		 * from the confirm frame.
		 */
	 	TtpFrame f = new TtpFrame(data);
	 	sendCredit = (int)f.getCredit();
	 	txMaxSduSize = 0;
		maxSegSize = connection.getMaxDataSize() - 3;
		if (f.isParameters()) {
			txMaxSduSize = f.getSduParam();
		}
		// Data requests are refused until the connect is confirmed.
		connected = true;
		callback.connectCallbackConfirm(f.getControlData());
	}

	/*
	 * Incoming Link Disconnect indication callback. All queued frames
	 * are cleared.
	 */
	@Override
	public void connectionCallbackLink() {
		txQueue.removeAllElements();
		rxQueue.removeAllElements();
		callback.connectionCallbackLink();
	}
	
	/** Incoming data callback.
	 * 
	 * @param frame				the incoming data.
	 */
	@Override
	public void connectionCallbackData(byte[] frame) {
	 	TtpFrame f = new TtpFrame(frame);
	 	byte[] data = f.getData();
	 	
		sendCredit += f.getCredit();

		// An empty frame carries only credit and does not use up the remote's credit.
		if (data.length > 0) {
			remoteCredit--;
			TtpStore p = new TtpStore(2, false, data);
			rxQueue.addElement(p);
		}
		
		// recv runs first, so credit freed by delivery can go out on the frames xmit sends.
		recv();
		xmit();
	}

	/*
	 * Incoming Disconnect indication. The transmit queue is cleared and
	 * the disconnect is queued for delivery.
	 */
	@Override
	public void connectionCallbackDisconnect() {
		connected = false;
		txQueue.removeAllElements();
		// Queued behind pending data so that, while flow is disabled, the disconnect is also held.
		TtpStore p = new TtpStore(1, false, null);
		rxQueue.addElement(p);
		recv();
	}
	
	@Override
	public void setConnection(IrConnection c) {
		connection = c;
	}
	
	/** Transmit data.
	 * 
	 */
	private void xmit() {
		while (true) {
			
			if (!connected) {
				return;
			}

			// With no send credit, entries wait here; connectionCallbackData adds credit and calls
			// xmit again.
			if (txQueue.size() == 0 || sendCredit == 0) {
				break;
			}

			TtpStore p = txQueue.firstElement();
			txQueue.removeElement(p);
			
			// A disconnect entry (type 1) is only acted on at the head of the queue with credit
			// left, so all data queued before it is sent first.
			if (p.getType() == 1) {
				connected = false;
				txQueue.removeAllElements();
				rxQueue.removeAllElements();
				connection.linkDisconnectRequest();
				continue;
			}
			
			byte[] data = p.getData();
			
			int n = availCredit;
			availCredit = 0;
			
			// A frame never carries more than 127 credits; the rest stays in availCredit for later
			// frames.
			if (n > 127)  {
				availCredit = n - 127;
				n = 127;
			}
			// remoteCredit counts the frames the remote may still send us; connectionCallbackData
			// takes one off for each non-empty frame.
			remoteCredit += n;
			sendCredit--;
			
			TtpFrame f = new TtpFrame(data.length);
			f.putData(data);
			
			if (p.getMore()) {
				f.setMore();
			}

			f.setCredit(n);
			connection.dataRequest(f.getFrame());
		}

		/* Send a credit-only frame when the remote is running low on credit. */
		if (availCredit > 0 && remoteCredit <= 2) {
			int n = availCredit;
			availCredit = 0;
			
			if (n > 127) {
				availCredit = n - 127;
				n = 127;
			}
			remoteCredit += n;
			
			TtpFrame f = new TtpFrame(0);
			f.setCredit(n);

			connection.dataRequest(f.getFrame());
		}
	}

	/*
	 * Forward the frames in the queue to the upstairs guys. This is
	 * called by the flowRequest and when a new frame or disconnect
	 * is received.
	 *
	 * Be aware that the received entries may be disconnect entries!
	 */
	private void recv() {
		while (flowEnabled) {
			
			if (rxQueue.size() == 0) {
				return;
			}
			
			TtpStore p = rxQueue.firstElement();
			rxQueue.removeElement(p);

			// Entries behind a disconnect entry are dropped; data received before it is delivered
			// first.
			if (p.getType() == 1) {
				rxQueue.removeAllElements();
				callback.disconnectIndication(p.getData());
				continue;
			}

			callback.dataIndication(p.getData());
			// One credit is returned per delivered SDU, so while flow is disabled the remote runs
			// out of credit and stops sending.
			availCredit++;
		}

	}
}
