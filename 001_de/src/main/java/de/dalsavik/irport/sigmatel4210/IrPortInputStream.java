/*
 * Reads raw bytes from the adapter's in pipe. After bounds checks, read(byte[], int, int) hands
 * the caller's buffer straight to the native read under a lock on the in pipe and returns its
 * count. The single-byte read and available are stubs returning 0, and close shuts the whole port.
 */
package de.dalsavik.irport.sigmatel4210;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * This class reads messages from the suppied sigmatel4210-data
 * structure produced by {@link IrPortImplSigmatel4210}.
 */
public class IrPortInputStream extends InputStream {
	private IrPortImplSigmatel4210 impl;
	private FileDescriptor p_interface_interface;
	private FileDescriptor p_inpipe;

	private native void sigmatel4210Init() throws IOException;

	private native static int sigmatel4210Read(
			FileDescriptor interface_interface, FileDescriptor inpipe,
			byte[] b, int off, int len) throws IOException;

	public IrPortInputStream(FileDescriptor fd_interface_interface,
			FileDescriptor fd_inpipe, IrPortImplSigmatel4210 the_impl)
			throws IOException {
		super();
		this.impl = the_impl;
		this.p_interface_interface = fd_interface_interface;
		this.p_inpipe = fd_inpipe;
		// To setup the usb port for reading.
		this.sigmatel4210Init();
	}

	public void close() throws IOException {
		this.impl.close();
	}

	@Override
	public int available() throws IOException {
		return 0;
	}

	/**
	 * Since read() always returns 0, this loop returns count without consuming any device data,
	 * unless interrupted.
	 */
	@Override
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

	@Override
	public int read() throws IOException {
		return 0;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException,
			NullPointerException, IndexOutOfBoundsException {
		if (b == null)
			throw new NullPointerException();
		if ((off < 0) || (len < 0))
			throw new IndexOutOfBoundsException();
		if (b.length - off < len)
			throw new IndexOutOfBoundsException();
		// The lock on the shared in-pipe descriptor keeps concurrent reads from interleaving on
		// the native pipe.
		synchronized (this.p_inpipe) {
			return IrPortInputStream.sigmatel4210Read(this.p_interface_interface,
					this.p_inpipe, b, off, len);
		}
	}
}
