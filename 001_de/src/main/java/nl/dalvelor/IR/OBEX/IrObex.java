/*
 * Implements both ends of an OBEX object exchange over a TinyTP connection, with the shared state
 * field choosing which end handles incoming packets. For receiving, dataIndication splits each
 * packet into a final bit, an opcode and a length, and answers CONNECT, DISCONNECT and PUT
 * requests; PUT headers are parsed and body bytes are gathered into an ObexObject, which goes to
 * the callback on end-of-body. For sending, xmit starts discovery, and discoveryCallback links to
 * the first OBEX-capable device. Then connectionCallbackLink runs an IAS query, iasQueryCallback
 * opens TinyTP, and connectCallbackConfirm begins the OBEX CONNECT, PUT headers, windowed body,
 * end-of-body and DISCONNECT steps. setConnection must be called before any callback arrives,
 * because most methods use connection directly.
 */
package nl.dalvelor.IR.OBEX;

import java.util.Vector;

import nl.dalvelor.IR.Device;
import nl.dalvelor.IR.DiscoveryCallbackInterface;
import nl.dalvelor.IR.IasQueryCallbackInterface;
import nl.dalvelor.IR.IrStation;
import nl.dalvelor.IR.TTP.TtpCallbackInterface;
import nl.dalvelor.IR.TTP.TtpConnection;

public class IrObex implements TtpCallbackInterface, DiscoveryCallbackInterface, IasQueryCallbackInterface {

	IrStation station = null;
	TtpConnection connection = null;
	private String objectName = null;
	private int objectLength = 0;
	private String objectDesc = null;
	private ObexCallbackInterface callback;
	/**
	 * S_IDLE and S_RECV send incoming packets to the receiver parser; every other value treats
	 * them as replies to our own transfer.
	 */
	private volatile int state;
	/**
	 * rxPktLen is the largest packet we advertise to the peer, and txPktLen is the largest packet
	 * the peer accepts from us; both go back to 255 on each new link.
	 */
	private int rxPktLen = 255;
	private int txPktLen = 255;
	private boolean connected = false;
	/**
	 * obj is the object being received, built lazily from the first body header; xmitObj is the
	 * object being sent.
	 */
	private ObexObject obj = null;
	private ObexObject xmitObj = null;
	private int xmitOffset = 0;
	private byte[] xmitData = null;
	private int xmitLength = 0;
	/**
	 * Counts body packets sent that have not yet had a continue (0x90) reply; handleData keeps
	 * this below 7.
	 */
	private int unacked = 0;
	private boolean verbose = false;
	
	/**
	 * Opcodes are the low seven bits of a packet's first byte, and the top bit marks the final
	 * packet of a request.
	 */
	private static final int CONNECT = 0, DISCONNECT = 1, PUT = 2, GET = 3;

	private static final int S_IDLE = 0, S_RECV = 1, S_INIT = 2, S_HEAD = 3, S_DATA = 4, S_LAST=5, S_DISC=6;
	
	public IrObex(IrStation st, ObexCallbackInterface callback) {
		this.callback=callback;
		station = st;
		state = S_IDLE;
		obj = null;
	}

	public void setConnection(TtpConnection conn) {
		connection = conn;
	}

	// ****************************************************************************************
	// Functions called by TinyTP layer (TtpConnection)
	// ****************************************************************************************

	public void connectCallbackIndication(byte[] param) {
		// Every incoming TinyTP connection is accepted at once, with no response parameters.
		connection.connectResponse(null);
		connected = true;
	}

	public void connectCallbackConfirm(byte[] param) {
	    // An OBEX CONNECT is sent only during our own transfer; a confirm in the receive or idle
	    // state is ignored.
	    if(state != S_RECV && state != S_IDLE)
	        handleInit();
	}

	public void dataIndication(byte[] data) {
		// The opcode byte and the two length bytes are needed, so shorter packets are dropped
		// without a reply.
		if (data == null || data.length < 3)
			return;
		if (state == S_RECV || state == S_IDLE) {
			boolean last = ((data[0] & 0x80) == 0x80);
			int opcode = data[0] & 0x7f;
			// Big-endian packet length, e.g. bytes 0x01 0x05 give 261.
			int size = ((data[1] & 0xff) << 8) + (data[2] & 0xff);

			// CONNECT and DISCONNECT are only handled with the final bit set; PUT and GET are
			// dispatched either way.
			if (opcode == CONNECT && last) {
				handleConnect(size, data);
			}  else if (opcode == DISCONNECT && last) {
				handleDisconnect(size, data);
			} else if (opcode == PUT) {
				handlePut(last, size, data);
			} else if (opcode == GET) {
				handleGet(last, size, data);
			}
		} else {
			// In every transmit state the packet is a response to one of our requests.
			xmitData(data);
		}
	}
	
	public void disconnectIndication(byte[] param) {
		connected = false;
		// A result is reported only for a transfer in progress. In S_DISC the end-of-body has
		// already been sent, so losing the link then still counts as success.
		if(state != S_RECV && state != S_IDLE) {
		    if(state != S_DISC)
		        callback.xmitResultCallback(false, "Device disconnected");
		    else
		        callback.xmitResultCallback(true, "Succes with early disconnect");
		}
		state = S_IDLE;
	}

	public void connectionCallbackLink() {
		rxPktLen = 255;
		txPktLen = 255;
		connected=false;
		objectName = null;
		obj = null;
		// The IAS query that looks up the peer's OBEX TinyTP selector is made only when a transfer
		// is running, since a device that only receives waits for the peer to connect.
		if (state != S_IDLE) {
			if(verbose)
			    System.out.println("Starting IAS Query");
			station.IasQueryGetValueByClass(this, "OBEX", "IrDA:TinyTP:LsapSel");
		}
	}


	// ************************************************************************************
	// Receiver functions
	// ************************************************************************************

	private void handleConnect(int size, byte[] data) {
		state = S_RECV;
		// The peer's maximum packet length is in bytes 5-6, after opcode, length, version and
		// flags; e.g. 0x04 0x00 gives 1024. Shorter requests keep the previous value.
		if (data.length >= 7)
			txPktLen = ((data[5] & 0xff) << 8) + (data[6] & 0xff);
		rxPktLen = connection.getMaxRxSize();
		byte[] buf = new byte[7];
		// Success reply with the final bit, length 7, version 0x10, flags 0 and our own maximum
		// receive size, the same layout handleInit uses for its request.
		buf[0] = (byte) 0xa0;
		buf[1] = 0;
		buf[2] = 7;
		buf[3] = 0x10;
		buf[4] = 0;
		buf[5] = (byte) (rxPktLen >> 8 & 0xff);
		buf[6] = (byte) (rxPktLen & 0xff);
		connection.dataRequest(buf);
	}

	private void handleDisconnect(int size, byte[] data) {
		state = S_IDLE;
		byte[] buf = new byte[3];
		buf[0] = (byte) 0xa0;
		buf[1] = 0;
		buf[2] = 3;
		connection.dataRequest(buf);
	}

	/**
	 * Keeps the second byte of each two-byte unit, so len bytes give len/2 characters: len 8 reads
	 * start+1, +3, +5, +7. A negative len gives an empty string, and the String uses the platform
	 * default charset.
	 */
	private String decode(byte[] data, int start, int len) {
		len /= 2;
		if (len < 0)
			len = 0;
		byte[] d = new byte[len];
		for (int i = 0; i < len; i++)
			d[i] = data[start + i * 2 + 1];
		return new String(d);
	}

	private void handlePut(boolean last, int size, byte[] data) {
		int offset = 3;
		// The declared packet length is clamped to the bytes actually received, so parsing never
		// goes past the array.
		if (size > data.length)
			size = data.length;
		while (offset < size) {
			// The top two bits of a header id give its layout: 0x00 and 0x40 carry a two-byte
			// length, 0x80 is two bytes in total, and 0xC0 is five bytes in total.
			int hdrType = data[offset] & 0xc0;
			int hdrLen;
			if (hdrType == 0x00 || hdrType == 0x40) {
				if (offset + 3 > size)
					break;
				hdrLen = ((data[offset + 1] & 0xff) << 8) + (data[offset + 2] & 0xff);
				// A declared length under 3 would not move offset past the header, so the loop
				// stops here instead of spinning.
				if (hdrLen < 3)
					break;
			} else if (hdrType == 0x80) {
				hdrLen = 2;
			} else {
				hdrLen = 5;
			}
			if (offset + hdrLen > size)
				break;
			if ((data[offset] & 0xff) == 0xc0) {
				offset += 5;
			}
			else if (data[offset] == 0x01) {
				// name
				int len = ((data[offset + 1] & 0xff) << 8) + (data[offset + 2] & 0xff);
				// len - 5 drops the 3-byte header prefix and the 2-byte terminator; e.g. a name
				// header of length 13 yields 8 bytes, so 4 characters.
				String name = decode(data, offset + 3, len - 5);
				objectName = name;
				if(verbose)
				    System.out.println("Object name: " + name);
				offset += len;
			} else if (data[offset] == 0x42) {
				// type
				int len = ((data[offset + 1] & 0xff) << 8) + (data[offset + 2] & 0xff);
				// len - 4 drops the 3-byte prefix and one trailing byte; the text is only logged.
				String type = new String(data, offset + 3, Math.max(len - 4, 0));
				if(verbose)
				    System.out.println("Object type: " + type);
				offset += len;
			} else if ((data[offset] & 0xff) == 0xc3) {
				// length
				int len = ((data[offset + 1] & 0xff) << 24) + ((data[offset + 2] & 0xff) << 16) + ((data[offset + 3] & 0xff) << 8)
						+ (data[offset + 4] & 0xff);
				if(verbose)
				    System.out.println("Object length: " + len);
				objectLength = len;
				offset += 5;
			} else if ((data[offset] & 0xff) == 0xc4) {
				// time
				offset += 5;
			} else if (data[offset] == 0x44) {
				// time 2
				int len = ((data[offset + 1] & 0xff) << 8) + (data[offset + 2] & 0xff);
				String time = new String(data, offset + 3, Math.max(len - 4, 0));
				if(verbose)
				    System.out.println("Object time: " + time);
				offset += len;
			} else if ((data[offset] & 0xff) == 0xcb) {
				// id
				int id = ((data[offset + 1] & 0xff) << 24) + ((data[offset + 2] & 0xff) << 16) + ((data[offset + 3] & 0xff) << 8)
						+ (data[offset + 4] & 0xff);
				if(verbose)
				    System.out.println("Object id: " + id);
				offset += 5;
			} else if (data[offset] == 0x05) {
				// description
				int len = ((data[offset + 1] & 0xff) << 8) + (data[offset + 2] & 0xff);
				String desc = decode(data, offset + 3, len - 5);
				if(verbose)
				    System.out.println("Object description: " + desc);
				// The description is kept only if an object is already being built.
				if (obj != null)
					obj.setDescription(desc);
				offset += len;
			} else if (data[offset] == 0x46) {
				// target
				int len = ((data[offset + 1] & 0xff) << 8) + (data[offset + 2] & 0xff);
				String target = new String(data, offset + 3, Math.max(len - 4, 0));
				if(verbose)
				    System.out.println("Object target: " + target);
				offset += len;
			} else if (data[offset] == 0x47) {
				// http
				int len = ((data[offset + 1] & 0xff) << 8) + (data[offset + 2] & 0xff);
				String http = new String(data, offset + 3, Math.max(len - 4, 0));
				if(verbose)
				    System.out.println("Object http: " + http);
				offset += len;
			} else if (data[offset] == 0x48) {
				// body
				int len = ((data[offset + 1] & 0xff) << 8) + (data[offset + 2] & 0xff);
				if (obj == null) {
					// The object is created on the first body or end-of-body header, using the
					// name and length seen so far.
					obj = new ObexObject(objectName, objectLength);
					if (objectDesc != null)
						obj.setDescription(objectDesc);
				}
				// The body payload is the header length minus its 3-byte prefix.
				obj.append(data, offset + 3, len - 3);
				offset += len;
			} else if (data[offset] == 0x49) {
				// end of body
				int len = ((data[offset + 1] & 0xff) << 8) + (data[offset + 2] & 0xff);
				if (obj == null) {
					obj = new ObexObject(objectName, objectLength);
					if (objectDesc != null)
						obj.setDescription(objectDesc);
				}
				obj.append(data, offset + 3, len - 3);
				// End-of-body completes the object. It goes to the callback, then obj and
				// objectName are cleared so the next PUT starts a new object.
				callback.objectReceivedCallback(obj);
				obj = null;
				objectName = null;
				offset += len;
			} else if (data[offset] == 0x4a) {
				// who
				int len = ((data[offset + 1] & 0xff) << 8) + (data[offset + 2] & 0xff);
				String who = new String(data, offset + 3, Math.max(len - 4, 0));
				if(verbose)
				    System.out.println("Object who: " + who);
				offset += len;
			} else if (data[offset] == 0x4c) {
				// app param
				int len = ((data[offset + 1] & 0xff) << 8) + (data[offset + 2] & 0xff);
				String app = new String(data, offset + 3, Math.max(len - 4, 0));
				if(verbose)
				    System.out.println("Object app param: " + app);
				offset += len;
			} else if (data[offset] == 0x4d) {
				// challenge
				int len = ((data[offset + 1] & 0xff) << 8) + (data[offset + 2] & 0xff);
				String challenge = new String(data, offset + 3, Math.max(len - 4, 0));
				if(verbose)
				    System.out.println("Object challenge: " + challenge);
				offset += len;
			} else if (data[offset] == 0x4e) {
				// response
				int len = ((data[offset + 1] & 0xff) << 8) + (data[offset + 2] & 0xff);
				String response = new String(data, offset + 3, Math.max(len - 4, 0));
				if(verbose)
				    System.out.println("Object response: " + response);
				offset += len;
			} else if (data[offset] == 0x4f) {
				// obj class
				int len = ((data[offset + 1] & 0xff) << 8) + (data[offset + 2] & 0xff);
				String cls = new String(data, offset + 3, Math.max(len - 4, 0));
				if(verbose)
				    System.out.println("Object class: " + cls);
				offset += len;
			} else {
				// skip unknown headers by their encoding type
				int tp = data[offset] & 0xc0;
				if (tp == 0x00 || tp == 0x40) {
					int len = ((data[offset + 1] & 0xff) << 8) + (data[offset + 2] & 0xff);
					offset += len;
				} else if (tp == 0x80) {
					offset += 2;
				} else
					offset += 5;
			}
		}
		// send response
		byte[] resp = new byte[3];
		// The reply is success (0xA0) after a final PUT packet and continue (0x90) otherwise,
		// always 3 bytes long.
		if (last)
			resp[0] = (byte) 0xa0;
		else
			resp[0] = (byte) 0x90;
		resp[1] = 0;
		resp[2] = 3;
		connection.dataRequest(resp);
	}

	private void handleGet(boolean last, int size, byte[] data) {
		// GET requests are ignored
	}

	// *************************************************************************************
	// Transmitter functions
	// *************************************************************************************

	public void xmit(ObexObject obj) {
		// Only one operation runs at a time. The state moves to S_INIT only when the station
		// accepts the discovery request.
		if (state != S_IDLE)
		    callback.xmitResultCallback(false, "OBEX busy");
		else {
			xmitObj = obj;
			if(!station.discoveryRequest(this))
	            callback.xmitResultCallback(false, "Media busy");
		    else
		        state = S_INIT;
		}
	}

	private void xmitData(byte[] data) {
		// S_HEAD expects the CONNECT reply, and the data states expect PUT replies; packets in
		// S_INIT are ignored.
		switch (state) {
		case S_HEAD:
			handleHead(data);
			break;
		case S_DATA:
        case S_LAST:
        case S_DISC:
		    handleProgress(data);
			break;
		}
	}

	private void abort() {
		byte[] buf = new byte[3];
		buf[0]=(byte)0xff;
		buf[1]=0;
		buf[2]=3;
		// The state is set to idle before the 3-byte abort packet is sent, so any later packet is
		// parsed as a new request.
		state = S_IDLE;
		connection.dataRequest(buf);
	}

	private void handleInit() {
		byte[] buf = new byte[7];
		buf[0] = (byte) 0x80;
		buf[1] = 0;
		buf[2] = 7;
		buf[3] = 0x10;
		buf[4] = 0;
		buf[5] = (byte) (rxPktLen >> 8 & 0xff);
		buf[6] = (byte) (rxPktLen & 0xff);
		// S_HEAD is set before sending, so the peer's reply is routed to handleHead.
		state = S_HEAD;
		connection.dataRequest(buf);
	}

	private void handleHead(byte[] data) {
		// Only a success reply of at least 7 bytes carries the peer's maximum packet length.
		if ((data[0] & 0xff) != 0xa0 || data.length < 7) {
			abort();
			callback.xmitResultCallback(false, "OBEX link not established");
		} else {
			txPktLen = ((data[5] & 0xff) << 8) + (data[6] & 0xff);
			// The peer's limit is capped by what the TinyTP connection can send.
			if (txPktLen > connection.getMaxTxSize())
				txPktLen = connection.getMaxTxSize();
			rxPktLen = connection.getMaxRxSize();
			// connected
			String name = xmitObj.getName();
			if (name == null)
				name = "No Name.txt";
			int size = xmitObj.getLength();
			String desc = xmitObj.getDescription();
			int len = 0;
			// 3 bytes of PUT prefix, 3 of name header prefix, 2 per name byte and a 2-byte
			// terminator give 8 + 2n. A description adds 5 + 2m, and a non-zero size adds a 5-byte
			// length header. E.g. "a.txt" with size 100 and no description: 8 + 10 + 5 = 23.
			if (desc == null)
				len = 8 + (2 * name.getBytes().length) + (size > 0 ? 5 : 0);
			else
				len = 13 + (2 * name.getBytes().length) + (size > 0 ? 5 : 0) + (2 * desc.getBytes().length);

			byte[] buf = new byte[len];
			buf[0] = 2;
			buf[1] = (byte) (len >> 8 & 0xff);
			buf[2] = (byte) (len & 0xff);

			byte[] nm = name.getBytes();
			int nmSize = nm.length * 2 + 5;
			buf[3] = 1;
			buf[4] = (byte) (nmSize >> 8 & 0xff);
			buf[5] = (byte) (nmSize & 0xff);
			for (int i = 0; i < nm.length; i++) {
				// Each name byte becomes a two-byte unit with a zero high byte, the reverse of
				// decode.
				buf[6 + i * 2] = 0;
				buf[7 + i * 2] = nm[i];
			}

			// The name header starts at 3 and is nmSize long, so 1 + nmSize is where its 2-byte
			// terminator goes.
			int offset = 1 + nmSize;
			buf[offset++] = 0;
			buf[offset++] = 0;

			if (desc != null) {
				nm = desc.getBytes();
				nmSize = nm.length * 2 + 5;
				buf[offset++] = 0x05;
				buf[offset++] = (byte) (nmSize >> 8 & 0xff);
				buf[offset++] = (byte) (nmSize & 0xff);
				for (int i = 0; i < nm.length; i++) {
					buf[offset++] = 0;
					buf[offset++] = nm[i];
				}
				buf[offset++] = 0;
				buf[offset++] = 0;
			}

			if (size > 0) {
				buf[offset + 0] = (byte) 0xc3;
				buf[offset + 1] = (byte) (size >> 24 & 0xff);
				buf[offset + 2] = (byte) (size >> 16 & 0xff);
				buf[offset + 3] = (byte) (size >> 8 & 0xff);
				buf[offset + 4] = (byte) (size & 0xff);
			}

            // This first PUT has no final bit, and S_DATA makes its continue reply start the body
            // packets in handleData.
            state=S_DATA;
			xmitOffset = 0;
			xmitData = xmitObj.getData();
			xmitLength = xmitObj.getLength();
			connection.dataRequest(buf);
			unacked = 0;
		}
	}
	
	private void handleProgress(byte[] data) {
		if((data[0] & 0xFF) == 0x90) {
			// Each continue reply frees one slot in the send window.
			unacked--;
			switch(state) {
			case S_DATA:
			    handleData();
				break;
			case S_LAST:
			    handleLast();
				break;
	        case S_DISC:
	            break;
			default:
				abort();
				callback.xmitResultCallback(false, "OBEX transfer failed");
				break;
			}
		} else if ((data[0] & 0xFF) == 0xa0) {
			// A success reply is valid only in S_DISC, after the end-of-body has been sent.
			if (state != S_DISC) {
				abort();
				callback.xmitResultCallback(false, "OBEX transfer failed");
			} else
				handleDisc();
		} else {
            abort();
            callback.xmitResultCallback(false, "OBEX transfer failed");
        }
	}
	
	private void handleData() {
		// Sends body packets until 7 are unacknowledged or the last chunk has been queued.
		while (unacked < 7 && state == S_DATA) {
		    boolean last = true;
			int len = xmitLength - xmitOffset;
			// Each packet has 6 bytes of overhead, a 3-byte PUT prefix and a 3-byte body header.
			// With txPktLen 255, 600 bytes go out as 249, 249 and a last 102.
			if (len > (txPktLen - 6)) {
				len = txPktLen - 6;
				last = false;
			}
			int size = len + 6;

			byte[] buf = new byte[size];
			buf[0] = 2;
			buf[1] = (byte) (size >> 8 & 0xff);
			buf[2] = (byte) (size & 0xff);
			// The body header length counts its own 3-byte prefix but not the PUT prefix.
			size -= 3;
     		buf[3] = 0x48;
			buf[4] = (byte) (size >> 8 & 0xff);
			buf[5] = (byte) (size & 0xff);
			System.arraycopy(xmitData, xmitOffset, buf, 6, len);
			xmitOffset += len;
			// After the last chunk, the end-of-body packet waits for the next continue reply,
			// which calls handleLast.
			if(last)
			    state=S_LAST;
			connection.dataRequest(buf);
			unacked++;
		}
	}

	private void handleLast() {
		byte[] buf = new byte[6];
		// A final PUT (0x82) holding an empty end-of-body header of length 3.
		buf[0] = (byte) 0x82;
		buf[1] = 0;
		buf[2] = 6;
		buf[3] = 0x49;
		buf[4] = 0;
		buf[5] = 3;
        // In S_DISC further continue replies are ignored, and the peer's success reply leads to
        // handleDisc.
        state = S_DISC;
		connection.dataRequest(buf);
	}

	private void handleDisc() {
		// disconnect
		byte[] buf = new byte[3];
		// A final DISCONNECT is sent, the TinyTP link is closed without waiting for a reply, and
		// success is reported.
		buf[0] = (byte) 0x81;
		buf[1] = 0;
		buf[2] = 3;
		state = S_IDLE;
		connection.dataRequest(buf);
		connection.disconnectRequest(null);
		callback.xmitResultCallback(true, "Succes");
	}

	// *************************************************************************************
	// Common callback functions
	// *************************************************************************************

	public void discoveryCallback(Vector devices) {
		if(verbose)
		    System.out.println("Scan for devices complete");
		int num = devices.size();
		Device dev = null, connect = null;
		for (int i = 0; i < num; i++) {
			dev = (Device) devices.elementAt(i);
			if(verbose)
			    System.out.println("Found device " + dev.getAddressHex() + ", " + dev.getInfoStringPlus());
			// The first device that reports OBEX support is used, and the rest are skipped.
			if (dev.isObex()) {
				connect = dev;
				break;
			}
		}

		if (connect != null) {
			if(verbose)
			    System.out.println("Start LAP connection to " + connect.getAddressHex());
			station.connectRequest(connect.getAddress());
		} else {
			callback.xmitResultCallback(false, "No (OBEX capable) device found");
			state = S_IDLE;
		}
	}

	public void iasQueryCallback(Vector results) {
		if(verbose)
		    System.out.println("IAS Query results:");
		int max = results.size();
		for (int i = 0; i < max; i++) {
			Object o = results.elementAt(i);
			// The first Integer result is taken as the peer's TinyTP selector and cut down to a
			// byte.
			if (o instanceof Integer) {
				if(verbose)
				    System.out.println("Integer: " + ((Integer) o).toString());
				if(verbose)
				    System.out.println("Connecting");
				connection.connectRequest(((Integer) o).byteValue(), null);
				return;
			}
		}
		// With no Integer in the results the transfer fails and the station link is dropped.
		callback.xmitResultCallback(false, "No valid LSAP received");
		station.disconnectRequest();
	}
}
