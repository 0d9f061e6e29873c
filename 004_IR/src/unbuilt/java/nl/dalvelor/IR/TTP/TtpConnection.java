/*
 * Runs a credit-based TTP layer over an IrConnection, queueing outgoing segments in txQueue and
 * incoming data or disconnects in rxQueue. Queued items go out only while connected and while
 * sendCredit, the credit the peer granted, is nonzero; incoming items reach the callback only
 * while flowEnabled. Each delivered data item adds to availCredit, which xmit grants back in frame
 * headers, and remoteCredit tracks how much credit the peer holds. setConnection must be called
 * before any connect call.
 */
package nl.dalvelor.IR.TTP;

import java.util.Vector;

import nl.dalvelor.IR.ConnectionCallbackInterface;
import nl.dalvelor.IR.IrConnection;

public class TtpConnection implements ConnectionCallbackInterface {
	private IrConnection connection = null;
	private TtpCallbackInterface callback = null;
	/**
	 * Credit earned by delivering received data but not yet granted to the peer.
	 */
	private int availCredit = 0;
	private int remoteCredit = 0;
	private int sendCredit = 0;
	private boolean connected = false;
	private Vector<TtpStore> txQueue;
	private Vector<TtpStore> rxQueue;
	private int maxSegSize = 0;
	private int txMaxSduSize = 0;
	private int rxMaxSduSize = 0;
	private boolean flowEnabled = true;

	// Constructor
	public TtpConnection(TtpCallbackInterface c) {
		callback = c;
		txQueue = new Vector<TtpStore>();
		rxQueue = new Vector<TtpStore>();
	}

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
		// The initial grant is 7; any amount over 127 would stay in availCredit because the header
		// holds only 7 bits of credit.
		remoteCredit = n;

		TtpFrame p = null;
		if (data != null) {
			p = new TtpFrame(data.length);
			p.putData(data);
		} else
			p = new TtpFrame(0);

		p.setCredit(n);
		connection.connectionRequest(dLsap, p.getFrame());
	}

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

		TtpFrame p = null;
		if (data != null) {
			p = new TtpFrame(data.length);
			p.putData(data);
		} else
			p = new TtpFrame(0);

		p.setCredit(n);
		connection.connectConfirm(p.getFrame());
		connected = true;
	}

	public void disconnectRequest(byte[] data) {
		// Queued behind pending data, so the disconnect goes out only after earlier segments and
		// also waits for send credit.
		TtpStore p = new TtpStore(1, false, data);
		txQueue.addElement(p);
		xmit();
	}

	public boolean dataRequest(byte[] data) {

		if (!connected)
			return false;

		if (txMaxSduSize == 0 && data.length > maxSegSize)
			return false;

		if (txMaxSduSize > 0 && data.length > txMaxSduSize)
			return false;

		TtpStore p = null;

		// Counts the segments before the last one: with maxSegSize 100 and 250 bytes, two 100-byte
		// segments carry the more flag and a final 50-byte one does not.
		int frames = (data.length + maxSegSize - 1) / maxSegSize;
		--frames;

		if (frames > 0) {
			for (int x = 0; x < frames; x++) {
				p = new TtpStore(2, true, data, x * maxSegSize,
						maxSegSize);
				txQueue.addElement(p);
			}

			p = new TtpStore(2, false, data, frames
					* maxSegSize, data.length - frames * maxSegSize);
		} else
			p = new TtpStore(2, false, data);

		txQueue.addElement(p);
		xmit();
		return true;
	}

	public void flowRequest(boolean en) {
		flowEnabled = en;
		if (flowEnabled) {
			recv();
			xmit();
		}
	}

	public int getMaxRxSize() {
		return 0xff;
	}

	/**
	 * Return the maximum size of data that can be transmitted.
	 * 
	 * @return Maximum transmit size.
	 */
	public int getMaxTxSize() {
		return maxSegSize;
	}

	public void connectionCallbackConnect(byte[] data) {
		TtpFrame p = new TtpFrame(data);

		sendCredit = p.getCredit();
		txMaxSduSize = 0;
		// Segments are kept three bytes below the connection's reported maximum data size.
		maxSegSize = connection.getMaxDataSize() - 3;

		if (p.isParameters()) {
			txMaxSduSize = p.getSduParam();
		}

		callback.connectCallbackIndication(p.getControlData());
	}

	public void connectionCallbackConfirm(byte[] data) {
		TtpFrame p = new TtpFrame(data);

		sendCredit = p.getCredit();
		txMaxSduSize = 0;
		maxSegSize = connection.getMaxDataSize() - 3;

		if (p.isParameters()) {
			txMaxSduSize = p.getSduParam();
		}

		connected = true;
		callback.connectCallbackConfirm(p.getControlData());
	}

	public void connectionCallbackLink() {
		txQueue.removeAllElements();
		rxQueue.removeAllElements();
		callback.connectionCallbackLink();
	}

	public void connectionCallbackData(byte[] frame) {
		TtpFrame p = new TtpFrame(frame);
		byte[] data = p.getData();
		sendCredit += p.getCredit();

		if (data.length > 0) {
			// Each data frame uses up one credit the peer held; frames with no data only carry
			// credit.
			--remoteCredit;
			TtpStore s = new TtpStore(2, false, data);
			rxQueue.addElement(s);
		}

		recv();
		xmit();
	}

	public void connectionCallbackDisconnect() {
		connected = false;
		txQueue.removeAllElements();
		// The disconnect goes through rxQueue, so data already queued is delivered before it once
		// flow is enabled.
		TtpStore p = new TtpStore(1, false, null);
		rxQueue.addElement(p);
		recv();
	}

	public void setConnection(IrConnection c) {
		connection = c;
	}

	private void xmit() {
		while (true) {
			if (!connected)
				return;

			if (txQueue.size() == 0)
				break;

			if (sendCredit == 0)
				break;

			TtpStore p = txQueue.firstElement();
			txQueue.removeElement(p);

			// Sending a disconnect drops every queued item and clears connected, which ends the
			// loop on the next pass.
			if (p.getType() == 1) {
				connected = false;
				txQueue.removeAllElements();
				rxQueue.removeAllElements();
				connection.linkDisconnectRequest();

			} else {
				byte[] data = p.getData();
				// All pending credit, up to 127, rides on this segment.
				int n = availCredit;
				availCredit = 0;

				if (n > 127) {
					availCredit = n - 127;
					n = 127;
				}

				remoteCredit += n;
				--sendCredit;

				TtpFrame t = new TtpFrame(data.length);
				t.putData(data);

				if (p.getMore())
					t.setMore();

				t.setCredit(n);
				connection.dataRequest(t.getFrame());
			}
		}

		// Leftover credit goes out in a data-less frame once the peer holds two credits or fewer,
		// so the peer can keep sending even when no data is queued to carry it.
		if (availCredit > 0 && remoteCredit <= 2) {
			int n = availCredit;
			availCredit = 0;

			if (n > 127) {
				availCredit = n - 127;
				n = 127;
			}

			remoteCredit += n;

			TtpFrame t = new TtpFrame(0);
			t.setCredit(n);
			connection.dataRequest(t.getFrame());
		}
	}

	private void recv() {
		while (flowEnabled) {
			if (rxQueue.size() == 0)
				break;

			TtpStore p = rxQueue.firstElement();
			rxQueue.removeElement(p);

			if (p.getType() == 1) {
				// A disconnect discards anything received after it.
				rxQueue.removeAllElements();
				callback.disconnectIndication(p.getData());
			} else {
				callback.dataIndication(p.getData());
				// Credit is earned only when data reaches the callback, so disabled flow withholds
				// credit from the peer.
				++availCredit;
			}
		}
	}
}
