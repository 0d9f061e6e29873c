/*
 * Sends one framed packet per write call. The payload becomes 11 0xFF bytes, 0xC0, the escaped
 * payload, the inverted FCS low then high, and 0xC1. A 2-byte little-endian length counting itself
 * is prepended, and the packet goes to the native write under a lock on the out pipe. The
 * single-byte write does nothing, and close shuts the whole port.
 */
package de.dalsavik.irport.mcs7780;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

import nl.dalvelor.IR.Fcs;

public class IrPortOutputStreamMCS7780 extends OutputStream {
	private static byte XBOF = (byte) 0xFF;
	private static byte BOF = (byte) 0xC0;
	private static byte EOF = (byte) 0xC1;
	private static byte CE = 0x7D;
	private static byte XVAL = 0x20;
	/**
	 * Number of leading 0xFF bytes before the 0xC0 start byte; also part of the buffer size.
	 */
	private static int remBofs = 11;
	private static int locBofs = 11;
	private IrPortImplMCS7780 impl;
	private FileDescriptor p_interface_interface;
	private FileDescriptor p_outpipe;

	private native static void baseWrite(FileDescriptor interface_interface,
			FileDescriptor outpipe, byte[] buf, int offset, int len)
			throws IOException;

	public IrPortOutputStreamMCS7780(FileDescriptor fd_interface_interface,
			FileDescriptor fd_outpipe, IrPortImplMCS7780 the_impl) {
		super();
		this.p_interface_interface = fd_interface_interface;
		this.p_outpipe = fd_outpipe;
		this.impl = the_impl;
	}

	public void close() throws IOException {
		this.impl.close();
	}

	public void write(byte[] b, int off, int len) throws IOException,
			NullPointerException, IndexOutOfBoundsException {
		// Only offset 0 is accepted. Because the len check comes before the null check,
		// write(null, 0, 0) returns without error.
		if (off != 0)
			throw new IOException("offset > 0 is not suported !");
		if (len < 1)
			return;
		if (b == null)
			throw new NullPointerException();
		if ((off < 0) || (len < 0))
			throw new IndexOutOfBoundsException();
		if (b.length - off < len)
			throw new IndexOutOfBoundsException();
		synchronized (this.p_outpipe) {
			// With off fixed at 0, copyOf takes exactly the first len bytes, and the native write
			// gets the whole wrapped array from offset 0.
			byte[] lvWrapped = mcs_wrap_sir_skb(Arrays.copyOf(b, len));
			IrPortOutputStreamMCS7780.baseWrite(this.p_interface_interface,
					this.p_outpipe, lvWrapped, off, lvWrapped.length);
		}
	}

	public void write(int b) throws IOException {
		// FIXME: write implement
	}

	/**
	 * The length header includes its own 2 bytes: a 20-byte wrapped frame gives len 22, sent as
	 * 0x16 0x00.
	 */
	private static byte[] mcs_wrap_sir_skb(byte[] buf) {
		byte[] lvWrap = wrapFrame(buf);
		int len = lvWrap.length + 2;
		byte[] lvOut = new byte[len];
		System.arraycopy(lvWrap, 0, lvOut, 2, lvWrap.length);
		lvOut[0] = (byte) (len & 0xFF);
		lvOut[1] = (byte) ((len >> 8) & 0xFF);
		return lvOut;
	}

	private static byte[] wrapFrame(byte[] frame) {
		Fcs fcs = new Fcs();
		byte[] data = new byte[(frame.length * 2) + 8 + remBofs]; // 2 cause
																	// maximum
																	// stuffing
																	// => Each
																	// Byte
																	// needs to
																	// stuffed ->
																	// 2 bytes
																	// needed for
																	// the
																	// stuffed
																	// byte
																	// 8 cause
																	// maximum 2
																	// CRC bytes
																	// XBOF EOF
																	// CE cause
																	// not using
																	// NCRC =>
																	// no new
																	// backoff
																	// necessary?
		// write xbofs
		int i, offset = remBofs + 1;
		// Worst case needs remBofs + 1 + 2n + 4 + 1 bytes, which is within the 2n + 8 + remBofs
		// allocated.
		for (i = 0; i < remBofs; i++) {
			data[i] = XBOF;
		}

		data[remBofs] = BOF;
		// write stuffed frame bytes
		for (i = 0; i < frame.length; i++) {
			// 0xC0, 0xC1 and 0x7D are escaped as 0x7D then the byte XOR 0x20, so 0xC0 becomes 0x7D
			// 0xE0.
			byte ch = frame[i];
			if ((ch == BOF) || (ch == EOF) || (ch == CE)) {
				data[offset++] = CE;
				data[offset++] = (byte) (ch ^ XVAL);
			} else {
				data[offset++] = ch;
			}
		}// for
		fcs.initFcs();
		// The FCS is taken over the unescaped payload, matching the receiver, which checks after
		// unwrapping.
		fcs.calcFcs(frame, frame.length);
		short crc = fcs.getFcs();

		// invert crc
		crc ^= 0xFFFF;

		// Each CRC byte, low first, gets the same escaping as payload bytes.
		byte out = (byte) (crc & 0xFF);
		if ((out == BOF) || (out == EOF) || (out == CE)) {
			data[offset++] = CE;
			data[offset++] = (byte) (out ^ XVAL);
		} else {
			data[offset++] = out;
		}

		out = (byte) ((crc >> 8) & 0xFF);
		if ((out == BOF) || (out == EOF) || (out == CE)) {
			data[offset++] = CE;
			data[offset++] = (byte) (out ^ XVAL);
		} else {
			data[offset++] = out;
		}

		data[offset++] = EOF;

		// offset is the real frame length. A 3-byte payload needing no escapes gives 11 + 1 + 3 +
		// 2 + 1 = 18 bytes.
		byte[] lvResult = new byte[offset];
		System.arraycopy(data, 0, lvResult, 0, offset);
		return lvResult;

	}// wrapFrame

}
