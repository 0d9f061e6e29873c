package de.dalsavik.irsocket.linux;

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
	 * Called only after read(byte[], int, int) has checked that off and len lie within b.
	 */
	private native int nativeRead(FileDescriptor nativefd, byte b[], int off,
			int len) throws IOException;

	private native int nativeRead(FileDescriptor nativefd) throws IOException;

	/**
	 * fd is the impl's own descriptor object, so locking it here also serialises with
	 * impl.available().
	 */
	private IrSocketImplLinux impl;
	private FileDescriptor fd;

	/**
	 * This constructor gets called by the <code>getInputStream</code> method
	 * of the <code>IrSocketImplLinux</code> class.
	 * 
	 * @param the_fd
	 *            is the socket file descriptor.
	 * 
	 * @param the_impl
	 *            is the IrSocketImpl object that is used to get information
	 *            about the input stream.
	 */
	public IrSocketInputStream(FileDescriptor the_fd, IrSocketImplLinux the_impl) {
		fd = the_fd;
		impl = the_impl;
	}

	/* Make this override InputStream.close. */
	/**
	 * This method overrides the <code>close</code> method of
	 * <code>InputStream</code>. It calls the close method of
	 * <code>IrSocketImplLinux</code>.
	 */
	public void close() throws IOException {
		// Closes the whole socket, output side included, not only this stream.
		impl.close();
	}

	/**
	 * This method overrides the <code>available</code> method of
	 * <code>InputStream</code>. It calls the available method of
	 * <code>IrSocketImplLinux</code>.
	 */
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

	public long skip(long count) throws IOException {
		// Skips one byte at a time through read(), and count <= 0 returns 0. It stops early at a
		// negative read and returns the bytes skipped so far, also when InterruptedIOException
		// ends the loop.
		long skipped = 0;

		try {
			while (skipped < count) {
				int ret = read();
				if (ret < 0)
					break;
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
