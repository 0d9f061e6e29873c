package de.dalsavik.irsocket.win;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Package-private OutputStream writing natively to the impl's duplicated descriptor.
 */
class IrSocketOutputStream extends OutputStream {

	private native void nativeWrite(FileDescriptor nativefd, byte b[], int off,
			int len) throws IOException;

	private native void nativeWrite(FileDescriptor nativefd, int b)
			throws IOException;

	private IrSocketImplWin impl;
	/**
	 * This is outfd, a different lock object from the one reads use.
	 */
	private FileDescriptor fd;

	/**
	 * This constructor gets called by the <code>getOutputStream</code> method
	 * of the <code>IrSocketImplWin</code> class.
	 * 
	 * @param the_fd
	 *            is the socket file descriptor.
	 * @param the_impl
	 *            is the IrSocketImpl object that is used to get information
	 *            about the output stream.
	 */
	public IrSocketOutputStream(FileDescriptor the_fd, IrSocketImplWin the_impl) {
		fd = the_fd;
		impl = the_impl;
	}

	/* Make this override OutputStream.close. */
	/**
	 * This method overrides the <code>close</code> method of
	 * <code>OutputStream</code>. It calls the close method of
	 * <code>IrSocketImplWin</code>.
	 */
	@Override
	public void close() throws IOException {
		// Closes the whole socket, input side too.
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
	@Override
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
	@Override
	public void write(int b) throws IOException {
		// Shares the array writes' lock, so a byte cannot land in the middle of another call's
		// array.
		synchronized (fd) {
			nativeWrite(fd, b);
		}
	}

}
