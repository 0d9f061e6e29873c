/*
 * Loads the native library, opens the device through a static native call and hands out input and
 * output streams that share the returned descriptor; closing either stream runs the same native
 * close.
 */
package de.dalsavik.irserial;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IrSerial {
	static {
		System.loadLibrary("irserial_x86");
	}
	private FileDescriptor fd;

	private native static FileDescriptor nativeOpen() throws IOException;
	private native static void nativeClose() throws IOException;
	private static native FileDescriptor dupFD(FileDescriptor arg0);
	
	/**
	 * Opens the device at once, so a later call to open() replaces the stored descriptor with a
	 * new one.
	 */
	public IrSerial() throws IOException {
		open();
	}
	public void close() throws IOException {
		nativeClose();
	}
	public void open() throws IOException {
		try {
			// Errors from the native open are printed and rethrown as IOException.
			fd = nativeOpen();
		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e);
		}
		
	}
		
	public InputStream getInputStream() throws IOException {
		return new IrSerialInputStream(fd, this);
	}

	public OutputStream getOutputStream() throws IOException {
		return new IrSerialOutputStream(fd, this);
	}
			
}
