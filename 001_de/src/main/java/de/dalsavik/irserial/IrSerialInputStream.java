/*
 * Input stream over the descriptor taken from IrSerial, with single-byte and array reads passed to
 * native methods; close is forwarded to the owning IrSerial.
 */
package de.dalsavik.irserial;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;

public class IrSerialInputStream extends InputStream{
	private IrSerial impl;
	private FileDescriptor fd;
	
	private native void nativeInit() throws IOException;
	private native int nativeReadArray(FileDescriptor fd, byte[] b, int off, int len) throws IOException;
	private native int nativeRead(FileDescriptor fd) throws IOException;
	
	public IrSerialInputStream(FileDescriptor the_fd, IrSerial the_impl) throws IOException {
		impl = the_impl;
		fd = the_fd;
	}
	public void close() throws IOException {
		impl.close();
	}
	public int available() throws IOException {
		// Reports zero bytes ready on every call, so callers cannot use available() to avoid a
		// blocking read.
		return 0;
	}
	public long skip(long count) throws IOException {
		int d;
		long skipped = 0;
		try {
			// Skips by reading one byte at a time: a negative read ends early with the count so
			// far, and an InterruptedIOException is swallowed so the partial count is returned.
			while (skipped < count) {
				if ((d = read()) < 0) {
					return skipped;
				}
				skipped++;
			}

		} catch (InterruptedIOException e) {
		}
		return skipped;
	}
	public int read() throws IOException {
		return nativeRead(fd);
	}
	public int read(byte[] b, int off, int len) throws IOException, NullPointerException, IndexOutOfBoundsException {
        if (b == null) {
            throw new NullPointerException();
        } else if ((off < 0) || (len < 0)){
        	throw new IndexOutOfBoundsException();
        } else if ((b.length - off) < len) {
            throw new IndexOutOfBoundsException();
        }		
		return nativeReadArray(fd, b, off, len);
	
	}
	
}
