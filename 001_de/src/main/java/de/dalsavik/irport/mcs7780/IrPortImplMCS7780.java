/*
 * Opens a USB infrared adapter through the native ir_mcs7780 library. It walks device, then
 * interface, then interface-interface, connects an in pipe and an out pipe, and sets speed 0. The
 * streams it hands out share the interface-interface and pipe descriptors, and closing either
 * stream closes the whole port.
 */
package de.dalsavik.irport.mcs7780;

import de.dalsavik.irport.IrPortImpl;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IrPortImplMCS7780 extends IrPortImpl {

	/**
	 * Set after the first load, so later constructors skip System.loadLibrary.
	 */
	private static boolean ir_LibLoaded = false;
	protected FileDescriptor p_device;
	protected FileDescriptor p_interface;
	protected FileDescriptor p_interface_interface;
	/**
	 * Both pipe descriptors are created empty in the constructor and passed to basePortConnect.
	 * The streams later use them as pipe handles and as lock objects.
	 */
	protected FileDescriptor p_inpipe;
	protected FileDescriptor p_outpipe;

	private native static FileDescriptor baseOpenDevice(int vendorID,
			int productID) throws IOException;

	private native static FileDescriptor baseOpenInterface(
			FileDescriptor device) throws IOException;

	private native static FileDescriptor baseOpenInterfaceInterface(
			FileDescriptor iface) throws IOException;

	private native static void basePortConnect(
			FileDescriptor interface_interface, FileDescriptor inpipe,
			FileDescriptor outpipe) throws IOException;

	private native void baseSetSpeed(FileDescriptor interface_interface,
			FileDescriptor outpipe, int speed) throws IOException;

	private native static int basePortAvailable(
			FileDescriptor interface_interface) throws IOException;

	private native static void basePortClose(
			FileDescriptor interface_interface, FileDescriptor iface,
			FileDescriptor device) throws IOException;

	public IrPortImplMCS7780(int vendorID, int productID) throws IOException {

		if (!ir_LibLoaded) {
			System.loadLibrary("ir_mcs7780");
			ir_LibLoaded = true;
		}
		// Each open call takes the handle from the previous one, so this order is required.
		this.p_device = IrPortImplMCS7780.baseOpenDevice(vendorID, productID);
		try {
			this.p_interface = IrPortImplMCS7780.baseOpenInterface(this.p_device);
			this.p_interface_interface = IrPortImplMCS7780
					.baseOpenInterfaceInterface(this.p_interface);
			this.p_inpipe = new FileDescriptor();
			this.p_outpipe = new FileDescriptor();
			IrPortImplMCS7780.basePortConnect(this.p_interface_interface,
					this.p_inpipe, this.p_outpipe);

			setSpeed(0);
		} catch (IOException e) {
			try {
				IrPortImplMCS7780.basePortClose(this.p_interface_interface,
						this.p_interface, this.p_device);
			} catch (IOException closeError) {
				e.addSuppressed(closeError);
			}
			throw e;
		}

	}

	/**
	 * Synchronized, because both streams delegate their close here.
	 */
	public synchronized void close() throws IOException {
		IrPortImplMCS7780.basePortClose(this.p_interface_interface,
				this.p_interface, this.p_device);
	}

	/**
	 * Each call builds a new stream, and its constructor runs the native init again.
	 */
	public InputStream getInputStream() throws IOException {
		return new IrPortInputStreamMCS7780(this.p_interface_interface,
				this.p_inpipe, this);
	}

	public OutputStream getOutputStream() throws IOException {
		return new IrPortOutputStreamMCS7780(this.p_interface_interface,
				this.p_outpipe, this);
	}

	public void setSpeed(int speed) throws IOException {
		baseSetSpeed(this.p_interface_interface, this.p_outpipe, speed);

	}

}
