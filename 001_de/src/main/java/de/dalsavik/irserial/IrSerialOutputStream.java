/*
 * Package-private output stream that writes single bytes and array slices to the shared descriptor
 * through native methods, and closes the owning IrSerial on close.
 */
package de.dalsavik.irserial;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStream;

class IrSerialOutputStream extends OutputStream {
	private IrSerial impl;
	private FileDescriptor fd;
	
	private static native void nativeWriteArray(FileDescriptor fd, byte[] b, int off, int len) throws IOException;
	private static native void nativeWrite(FileDescriptor fd, int b) throws IOException;
	
	public IrSerialOutputStream(FileDescriptor the_fd, IrSerial the_impl) {
		impl = the_impl;
		fd = the_fd;
	}
	public void close() throws IOException {
		impl.close();
	}
	public void write(byte[] b, int off, int len) throws IOException, NullPointerException, IndexOutOfBoundsException {
        // Checks bounds before the native call: off 2 and len 5 on a 6-byte array fail because 6 -
        // 2 = 4 is less than 5.
        if (b == null) {
            throw new NullPointerException();
        } else if ((off < 0) || (len < 0)){
        	throw new IndexOutOfBoundsException();
        } else if ((b.length - off) < len) {
            throw new IndexOutOfBoundsException();
        }		
        nativeWriteArray(fd, b, off, len);
	}
	public void write(int b) throws IOException {
		nativeWrite(fd, b);
	}
}
