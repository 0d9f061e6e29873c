package de.dalsavik.irsocket.win;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

/**
 * 
 * 
 * A package private subclass of InputStream, adding native access to the
 * Socket used by SocketImpl
 * 
 */

class IrSocketInputStream extends InputStream {

	/**
	 * Reached only with off and len already checked against b.
	 */
	private static native int nativeRead(FileDescriptor nativefd, byte b[], int off,
			int len) throws IOException;

	private static native int nativeRead(FileDescriptor nativefd) throws IOException;

	private IrSocketImplWin impl;
	/**
	 * The impl's own fd object, shared so that reads and impl.available() lock the same monitor.
	 */
	private FileDescriptor fd;

	/**
	 * This constructor gets called by the <code>getInputStream</code> method
	 * of the <code>IrSocketImplWin</code> class.
	 * 
	 * @param the_fd
	 *            is the socket file descriptor.
	 * 
	 * @param the_impl
	 *            is the IrSocketImpl object that is used to get information
	 *            about the input stream.
	 */
	public IrSocketInputStream(FileDescriptor the_fd, IrSocketImplWin the_impl) {
		fd = the_fd;
		impl = the_impl;
	}

	/* Make this override InputStream.close. */
	/**
	 * This method overrides the <code>close</code> method of
	 * <code>InputStream</code>. It calls the close method of
	 * <code>IrSocketImplWin</code>.
	 */
	@Override
	public void close() throws IOException {
		// Closes the entire socket, output side too.
		impl.close();
	}

	/**
	 * This method overrides the <code>available</code> method of
	 * <code>InputStream</code>. It calls the available method of
	 * <code>IrSocketImplWin</code>.
	 */
	@Override
	public int available() throws IOException {
		return impl.available();
	}

	/**
	 * This method overrides the <code>skip</code> method of
	 * <code>InputStream</code>.
	 * 
	 * @param count
	 *            is the number of bytes to be skipped in the input buffer.
	 */

	@Override
	public long skip(long count) throws IOException {
		// Reads one byte per loop, and count <= 0 returns 0. A negative read ends the loop, and so
		// does InterruptedIOException, which is swallowed so the partial count is returned.
		long skipped = 0;

		try {
			while (skipped < count) {
				int ret = read();
				if (ret < 0) {
					break;
				}
				skipped++;
			}
		} catch (InterruptedIOException e) {
		}
		return skipped;
	}

	/**
	 * This method read a byte from the input stream.
	 * 
	 */
	@Override
	public int read() throws IOException {
		synchronized (fd) {
			return nativeRead(fd);
		}
	}

	/**
	 * This method overrides the <code>read</code> method of
	 * <code>InputStream</code>. Before invoking the method it checks for
	 * incoming parameters. If they are o.k., It invokes the native method for
	 * reading from the input stream.
	 * 
	 * @param b
	 *            is the byte buffer
	 * @param off
	 *            is the offset from the beginning of the buffer.
	 * @param len
	 *            is the maximum number of bytes to read.
	 */
	@Override
	public int read(byte b[], int off, int len) throws IOException,
			NullPointerException, IndexOutOfBoundsException {
		if (b == null) {
			throw new NullPointerException();
		} else if ((off < 0) || (len < 0)) {
			throw new IndexOutOfBoundsException();
		} else if ((b.length - off) < len) {
			throw new IndexOutOfBoundsException();
		}

		synchronized (fd) {
			return nativeRead(fd, b, off, len);
		}
	}

}
