package de.dalsavik.irsocket.linux;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 
 * 
 * A package private subclass of OutputStream, adding native access to the
 * Socket used by SocketImpl
 * 
 */

class IrSocketOutputStream extends OutputStream {

	private native void nativeWrite(FileDescriptor nativefd, byte b[], int off,
			int len) throws IOException;

	private native void nativeWrite(FileDescriptor nativefd, int b)
			throws IOException;

	/**
	 * fd here is the impl's duplicate outfd, not the descriptor input streams lock.
	 */
	private IrSocketImplLinux impl;
	private FileDescriptor fd;

	/**
	 * This constructor gets called by the <code>getOutputStream</code> method
	 * of the <code>IrSocketImplLinux</code> class.
	 * 
	 * @param the_fd
	 *            is the socket file descriptor.
	 * @param the_impl
	 *            is the IrSocketImpl object that is used to get information
	 *            about the output stream.
	 */
	public IrSocketOutputStream(FileDescriptor the_fd, IrSocketImplLinux the_impl) {
		fd = the_fd;
		impl = the_impl;
	}

	/* Make this override OutputStream.close. */
	/**
	 * This method overrides the <code>close</code> method of
	 * <code>OutputStream</code>. It calls the close method of
	 * <code>IrSocketImplLinux</code>.
	 */
	public void close() throws IOException {
		// Closes the whole socket, input side included, not only this stream.
		impl.close();
	}

	/**
	 * This method overrides the <code>write</code> method of
	 * <code>OutputStream</code>. Before invoking the method it checks for
	 * incoming parameters. If they are o.k., it invokes the native method for
	 * writing to the output stream.
	 * 
	 * @param b
	 *            is the byte buffer
	 * @param off
	 *            is the offset from the beginning of the buffer.
	 * @param len
	 *            is the maximum number of bytes to write.
	 */
	public void write(byte b[], int off, int len) throws IOException,
			NullPointerException, IndexOutOfBoundsException {
		if (b == null) {
			throw new NullPointerException();
		} else if ((off < 0) || (len < 0)) {
			throw new IndexOutOfBoundsException();
		} else if ((b.length - off) < len) {
			throw new IndexOutOfBoundsException();
		}
		synchronized (fd) {
			nativeWrite(fd, b, off, len);
		}
	}

	/**
	 * This method writes a byte to the output stream. It invokes the native
	 * method for writing the byte to the stream.
	 * 
	 * @param b
	 *            is the byte written to the output stream.
	 */
	public void write(int b) throws IOException {
		// Takes the same lock as array writes, so a single byte is never written in the middle of
		// another call's array.
		synchronized (fd) {
			nativeWrite(fd, b);
		}
	}

}
