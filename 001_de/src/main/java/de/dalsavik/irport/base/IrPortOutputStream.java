/*
 * Output stream over the native out pipe of an IrPortImplBase. Only array writes starting at
 * offset 0 reach the device, and closing the stream closes the whole port.
 */
package de.dalsavik.irport.base;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;

class IrPortOutputStream extends OutputStream {
	private IrPortImplBase impl;
	
	private static native void baseWrite(FileDescriptor fd_interface_interface, FileDescriptor fd_outpipe, byte[] b, int off, int len) throws IOException;

	private FileDescriptor p_interface_interface;
	private FileDescriptor p_outpipe;

	public IrPortOutputStream(FileDescriptor fd_interface_interface, FileDescriptor fd_outpipe, IrPortImplBase the_impl) {
		p_interface_interface = fd_interface_interface;
		p_outpipe = fd_outpipe;
		impl = the_impl;
	}
    
	public void close() throws IOException {
		impl.close();
	}
	
	@Override
	public void write(int b) throws IOException {
		// single bytes are ignored
	}

	@Override
	public void write(byte[] b, int off, int len) throws IOException, NullPointerException, IndexOutOfBoundsException {
		// The offset check comes first, so a null array with a nonzero offset raises IOException
		// rather than NullPointerException.
		if (off != 0) throw new IOException("offset > 0 is not suported !");
		if (b == null) throw new NullPointerException();
		if ((off < 0) || (len < 0)) throw new IndexOutOfBoundsException();
		if (b.length-off < len) throw new IndexOutOfBoundsException();
		// Locks the shared out-pipe descriptor so concurrent streams do not interleave their
		// native writes.
		synchronized(p_outpipe) {
			baseWrite(p_interface_interface, p_outpipe, b, off, len);
		}
	}
}
