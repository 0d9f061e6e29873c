/*
 * USB IrDA driver built on native ir_base calls. The constructor opens the device, its interface
 * and that interface's interface in that order, connects the in and out pipe descriptors, and sets
 * the default speed. Every stream and speed call then goes through those descriptors. A failure
 * after the device is open closes all three handles and rethrows the original error.
 */
package de.dalsavik.irport.base;

import de.dalsavik.irport.IrPortImpl;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IrPortImplBase extends IrPortImpl {

   	private static native FileDescriptor baseOpenDevice(int vendor_id, int product_id) throws IOException;
	private static native FileDescriptor baseOpenInterface(FileDescriptor fd_device) throws IOException;
	private static native FileDescriptor baseOpenInterfaceInterface(FileDescriptor fd_interface) throws IOException;
	private static native void basePortConnect(FileDescriptor fd_interface_interface, FileDescriptor fd_inpipe, FileDescriptor fd_outpipe) throws IOException;
	private native void baseSetSpeed(FileDescriptor fd_interface_interface, FileDescriptor fd_outpipe, int speed) throws IOException;
	private static native int basePortAvailable(FileDescriptor fd_interface_interface) throws IOException;
	private static native void basePortClose(FileDescriptor fd_interface_interface,FileDescriptor fd_interface, FileDescriptor fd_device) throws IOException;

	/**
	 * These are link speed codes passed to the native speed call, not bit rates; the constructor
	 * uses code 2 for 9600. kLinkSpeedMask covers the low four bits, which is enough for codes 0
	 * to 9.
	 */
	public static final int kLinkSpeedIgnored  = 0;
	public static final int kLinkSpeed2400     = 1;
	public static final int kLinkSpeed9600     = 2;
	public static final int kLinkSpeed19200    = 3;
	public static final int kLinkSpeed38400    = 4;
	public static final int kLinkSpeed57600    = 5;
	public static final int kLinkSpeed115200   = 6;
	public static final int kLinkSpeed576000   = 7;
	public static final int kLinkSpeed1152000  = 8;
	public static final int kLinkSpeed4000000  = 9;
	public static final int kLinkSpeedMask     = 0x0f;

	public static final int kLinkSpeedDefault = kLinkSpeed9600;

	protected FileDescriptor p_device;
	protected FileDescriptor p_interface;
	protected FileDescriptor p_interface_interface;
	protected FileDescriptor p_inpipe;
	protected FileDescriptor p_outpipe;

	public static boolean ir_baseLoaded = false;

	protected  IrPortInputStream  inputStream;
	protected  IrPortOutputStream outputStream;

	public IrPortImplBase(int vendor_id, int product_id) throws IOException {
		super();
		// The library is loaded here unless ir_baseLoaded is true.
		if (!ir_baseLoaded) {
			System.loadLibrary("ir_base");
		}

		p_device = baseOpenDevice(vendor_id,product_id);
		try {
			p_interface = baseOpenInterface(p_device);
			p_interface_interface = baseOpenInterfaceInterface(p_interface);
			// Empty descriptors handed to basePortConnect together with the interface handle.
			p_inpipe = new FileDescriptor();
			p_outpipe = new FileDescriptor();
			basePortConnect(p_interface_interface, p_inpipe, p_outpipe);
			setSpeed(kLinkSpeedDefault);
		} catch (IOException e) {
			try {
				basePortClose(p_interface_interface,p_interface,p_device);
			} catch (IOException closeFailure) {
				// A failing close is attached as suppressed, so the caller still sees the first
				// error.
				e.addSuppressed(closeFailure);
			}
			throw e;
		}
	}
  
	@Override
	public synchronized void close() throws IOException {
		basePortClose(p_interface_interface,p_interface,p_device);
	}

	/**
	 * Each call makes a new stream on the same descriptors. Closing any of these streams closes
	 * the whole port through close.
	 */
	public InputStream getInputStream() throws IOException {
		return new IrPortInputStream(p_interface_interface, p_inpipe, this);
	}

	public OutputStream getOutputStream() throws IOException {
		return new IrPortOutputStream(p_interface_interface, p_outpipe, this);
	}

	@Override
	public void setSpeed(int speed) throws IOException {
		baseSetSpeed(p_interface_interface, p_outpipe, speed);
	}
}
