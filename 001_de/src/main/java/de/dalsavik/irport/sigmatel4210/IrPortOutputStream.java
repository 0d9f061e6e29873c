package de.dalsavik.irport.sigmatel4210;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;

class IrPortOutputStream extends OutputStream {
	private IrPortImplSigmatel4210 impl;
	private FileDescriptor p_interface_interface;
	private FileDescriptor p_outpipe;

	private native static void sigmatel4210Write(
			FileDescriptor interface_interface, FileDescriptor outpipe,
			byte[] buf, int offset, int len) throws IOException;

	public IrPortOutputStream(FileDescriptor fd_interface_interface,
			FileDescriptor fd_outpipe, IrPortImplSigmatel4210 the_impl) {
		super();
		this.p_interface_interface = fd_interface_interface;
		this.p_outpipe = fd_outpipe;
		this.impl = the_impl;
	}

	public void close() throws IOException {
		this.impl.close();
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException,
			NullPointerException, IndexOutOfBoundsException {
		// Only offset 0 is accepted, so the native layer always receives offset 0. Unlike the
		// MCS7780 stream, len 0 still reaches the native write.
		if (off != 0)
			throw new IOException("offset > 0 is not suported !");
		if (b == null)
			throw new NullPointerException();
		if ((off < 0) || (len < 0))
			throw new IndexOutOfBoundsException();
		if (b.length - off < len)
			throw new IndexOutOfBoundsException();
		synchronized (this.p_outpipe) {
			IrPortOutputStream.sigmatel4210Write(this.p_interface_interface,
					this.p_outpipe, b, off, len);
		}
	}

	/**
	 * The byte is discarded; only the array write reaches the device.
	 */
	@Override
	public void write(int b) throws IOException {
		// FIXME: write implement
	}

}
