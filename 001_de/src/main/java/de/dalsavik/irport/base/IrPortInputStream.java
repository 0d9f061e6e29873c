/*
 * Input stream over the native in pipe of an IrPortImplBase. Only the array read carries data,
 * since read() always returns 0 and available() always reports 0. baseInit runs once per stream,
 * in the constructor.
 */
package de.dalsavik.irport.base;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class IrPortInputStream extends InputStream {
	private IrPortImplBase impl;
	
	private native void baseInit() throws IOException;
	private static native int baseRead(FileDescriptor fd_interface_interface, FileDescriptor fd_inpipe, byte[] b, int off, int len) throws IOException;

	private FileDescriptor p_interface_interface;
	private FileDescriptor p_inpipe;

	public IrPortInputStream(FileDescriptor fd_interface_interface, FileDescriptor fd_inpipe, IrPortImplBase the_impl) throws IOException {
		impl = the_impl;
		p_interface_interface = fd_interface_interface;
		p_inpipe = fd_inpipe;
		baseInit();
	}

	public void close() throws IOException {
		impl.close();
	}

	public int available() throws IOException {
		return 0;
	}

	/**
	 * Each read() returns 0, never a negative value, so the loop runs count times and returns
	 * count without consuming anything from the pipe.
	 */
	public long skip(long count) throws IOException {
		long skipped = 0;
		try {
			while (skipped < count) {
				int ret = read();
				if (ret < 0) break;
				skipped++;
			}
		} catch (InterruptedIOException e) { }
		return skipped;
	}

	public int read() throws IOException {
		return 0; // single-byte reads are not implemented
	}

	public int read(byte[] b, int off, int len) throws IOException, NullPointerException, IndexOutOfBoundsException {
		if (b == null) throw new NullPointerException();
		if ((off < 0) || (len < 0)) throw new IndexOutOfBoundsException();
		if (b.length-off < len) throw new IndexOutOfBoundsException();
		int r = 0;
		// Streams built from the same impl share one p_inpipe object, so this lock keeps their
		// native reads from overlapping.
		synchronized(p_inpipe) {
			r = baseRead(p_interface_interface, p_inpipe, b, off, len);
		}
		return r;
	}
}
