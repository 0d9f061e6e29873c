/*
 * Reads one infrared frame per read call. It pulls up to 128 raw bytes from the native layer,
 * removes escape stuffing, verifies the trailing 2-byte frame check sequence and copies the result
 * into the caller's buffer. The single-byte read and available are stubs returning 0. Close shuts
 * the whole port.
 */
package de.dalsavik.irport.mcs7780;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

import nl.dalvelor.IR.Fcs;

public class IrPortInputStreamMCS7780 extends InputStream {
	private IrPortImplMCS7780 impl;
	private FileDescriptor p_interface_interface;
	private FileDescriptor p_inpipe;
	/**
	 * Unstuffing never produces more bytes than it consumes, so 128 raw bytes always fit the
	 * 1024-byte unwrap buffer.
	 */
	private byte[] ivInBuf = new byte[128];
	private byte[] ivUnwrapBuf = new byte[1024];
	/**
	 * Count of valid bytes from the last unwrapFrame, including the 2 CRC bytes.
	 */
	private int ivUnwrappedBytes = 0;

	private native void baseInit() throws IOException;

	private native static int baseRead(FileDescriptor interface_interface,
			FileDescriptor inpipe, byte[] b, int off, int len)
			throws IOException;

	public IrPortInputStreamMCS7780(FileDescriptor fd_interface_interface,
			FileDescriptor fd_inpipe, IrPortImplMCS7780 the_impl)
			throws IOException {
		super();
		this.impl = the_impl;
		this.p_interface_interface = fd_interface_interface;
		this.p_inpipe = fd_inpipe;
		this.baseInit();
	}

	public void close() throws IOException {
		this.impl.close();
	}

	public int available() throws IOException {
		return 0;
	}

	/**
	 * Any read() result of zero or more counts as one skipped byte. It stops early only on a
	 * negative result or InterruptedIOException, returning the count so far.
	 */
	public long skip(long count) throws IOException {
		long skipped = 0;
		try {

			while (skipped < count) {
				int ret = this.read();
				if (ret < 0)
					return skipped;
				skipped++;
			}
			return (skipped);
		} catch (InterruptedIOException iioe) {
			return (skipped);
		}
	}

	public int read() throws IOException {
		return 0;
	}

	public int read(byte[] b, int off, int len) throws IOException,
			NullPointerException, IndexOutOfBoundsException {
		if (b == null)
			throw new NullPointerException();
		if ((off < 0) || (len < 0))
			throw new IndexOutOfBoundsException();
		if (b.length - off < len)
			throw new IndexOutOfBoundsException();
		// The shared ivInBuf, ivUnwrapBuf and ivUnwrappedBytes are only safe to use while this
		// lock on the in pipe is held.
		synchronized (this.p_inpipe) {
			int lvInBytes = IrPortInputStreamMCS7780.baseRead(
					this.p_interface_interface, this.p_inpipe, this.ivInBuf, 0,
					128);
			// Fewer than 2 bytes cannot hold a check sequence; the method reports 0 bytes, not end
			// of stream.
			if (lvInBytes < 2)
				return 0;
			// Raw count is at least the unwrapped count, so this check guarantees the later copy
			// fits in b from off.
			if (lvInBytes > len)
				throw new IndexOutOfBoundsException();
			unwrapFrame(this.ivInBuf, lvInBytes);
			if (this.ivUnwrappedBytes < 2)
				return 0;
			if (!checkCRC(this.ivUnwrapBuf, this.ivUnwrappedBytes)) {
				System.err.println("CRC Check ERROR! + len " + len + " offset "
						+ off);
				return 0;
			}
			// All unwrapped bytes are copied, including the CRC, but the returned count excludes
			// it: 10 unwrapped bytes write 10 into b and return 8.
			System.arraycopy(this.ivUnwrapBuf, 0, b, off, this.ivUnwrappedBytes); // unwrapped
																				// frame
																				// contains
																				// crc
																				// -
																				// skip
			return ivUnwrappedBytes - 2;
		}

	}

	/**
	 * Computes the FCS over all but the last 2 bytes and inverts it. For a 6-byte frame, bytes 0
	 * to 3 are checked against byte 4 (low) and byte 5 (high).
	 */
	private static boolean checkCRC(byte[] frame, int pvLength) {
		Fcs fcs = new Fcs();
		fcs.initFcs();
		fcs.calcFcs(frame, pvLength - 2);
		short crc = fcs.getFcs();

		// Compound assignment narrows back to short, flipping all 16 bits.
		crc ^= 0xffff;

		// check if lsb equals lsb of crc
		byte lsb = (byte) (crc & 0xff);
		// The low byte is stored first, before the high byte.
		if (lsb != frame[pvLength - 2])
			return false;

		// check if msb equals msb of crc
		byte msb = (byte) ((crc >> 8) & 0xff);
		if (msb != frame[pvLength - 1]) {
			return false;
		}
		return true;
	}

	private static final byte CE = 0x7D;
	private static final byte XVAL = 0x20;
	private static final int UNWRAP_STATE_READ = 0;
	private static final int UNWRAP_STATE_CE = 1;

	/**
	 * Two-state unstuffing: 0x7D is dropped and the next byte is XORed with 0x20, so 0x41 0x7D
	 * 0x5D becomes 0x41 0x7D. A 0x7D as the final input byte produces nothing.
	 */
	private void unwrapFrame(byte[] data, int num) {
		int lvState = UNWRAP_STATE_READ;
		byte b;
		// Reset so every frame fills the buffer from index 0.
		this.ivUnwrappedBytes = 0;

		for (int i = 0; i < num; i++) {
			b = data[i];
			switch (lvState) {
			case IrPortInputStreamMCS7780.UNWRAP_STATE_READ:
				if (b == CE) {
					lvState = UNWRAP_STATE_CE;
				} else {
					this.ivUnwrapBuf[this.ivUnwrappedBytes] = b; // Copy the
																	// unwrapped
																	// Byte into
																	// the dest
					this.ivUnwrappedBytes++;
				}
				break;

			case UNWRAP_STATE_CE:
				lvState = UNWRAP_STATE_READ;
				b = (byte) (b ^ XVAL);
				this.ivUnwrapBuf[this.ivUnwrappedBytes] = b; // Copy the
																// unwrapped
																// Byte into the
																// dest
				this.ivUnwrappedBytes++;
				break;
			default:
				throw new RuntimeException("unknown unwrap state!");
			}
		}// for
	}

}
