/*
 * Opens the USB infrared adapter through the native ir_sig4210 library in the same device,
 * interface, interface-interface order as the MCS7780 port. It then connects the pipes and sets
 * kLinkSpeedDefault. Its streams pass bytes straight to and from the native layer with no framing.
 * Closing a stream closes the port.
 */
package de.dalsavik.irport.sigmatel4210;

import de.dalsavik.irport.IrPortImpl;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * This class serves as an interface between the generic irport-classes and the
 * native driver.
 * 
 */
public class IrPortImplSigmatel4210 extends IrPortImpl {

	/**
	 * These codes go unchanged to the native speed call; codes 0 to 9 all fit within
	 * kLinkSpeedMask (15, the low 4 bits).
	 */
	public final static int kLinkSpeedIgnored = 0;
	public final static int kLinkSpeed2400 = 1;
	public final static int kLinkSpeed9600 = 2;
	public final static int kLinkSpeed19200 = 3;
	public final static int kLinkSpeed38400 = 4;
	public final static int kLinkSpeed57600 = 5;
	public final static int kLinkSpeed115200 = 6;
	public final static int kLinkSpeed576000 = 7;
	public final static int kLinkSpeed1152000 = 8;
	public final static int kLinkSpeed4000000 = 9;
	public final static int kLinkSpeedMask = 15;
	public final static int kLinkSpeedDefault = kLinkSpeed9600;

	/**
	 * When true, the constructor skips System.loadLibrary.
	 */
	public static boolean ir_sigmatel4210Loaded = false;

	protected FileDescriptor p_device;
	protected FileDescriptor p_interface;
	protected FileDescriptor p_interface_interface;
	protected FileDescriptor p_inpipe;
	protected FileDescriptor p_outpipe;
	protected IrPortInputStream inputStream;
	protected IrPortOutputStream outputStream;

	private native static FileDescriptor sigmatel4210OpenDevice(int vendorID,
			int productID) throws IOException;
	private native static FileDescriptor sigmatel4210OpenInterface(
			FileDescriptor device) throws IOException;
	private native static FileDescriptor sigmatel4210OpenInterfaceInterface(
			FileDescriptor iface) throws IOException;
	private native static void sigmatel4210PortConnect(FileDescriptor interface_interface, FileDescriptor inpipe, FileDescriptor outpipe) throws IOException;
	private native void sigmatel4210SetSpeed(FileDescriptor interface_interface, FileDescriptor outpipe, int speed) throws IOException;
	private native static int sigmatel4210PortAvailable(FileDescriptor interface_interface) throws IOException;
	private native static void sigmatel4210PortClose(FileDescriptor interface_interface, FileDescriptor iface,
			FileDescriptor device) throws IOException;

	public IrPortImplSigmatel4210(int vendorID, int productID)
			throws IOException {
		if (!ir_sigmatel4210Loaded) {
			System.loadLibrary("ir_sig4210");
		}

		// Each open takes the handle from the previous step.
		p_device = sigmatel4210OpenDevice(vendorID, productID);
		try {
			p_interface = sigmatel4210OpenInterface(this.p_device);
			p_interface_interface = sigmatel4210OpenInterfaceInterface(p_interface);
			p_inpipe = new FileDescriptor();
			p_outpipe = new FileDescriptor();
			sigmatel4210PortConnect(p_interface_interface, p_inpipe, p_outpipe);

			setSpeed(IrPortImplSigmatel4210.kLinkSpeedDefault);
		} catch (IOException e) {
			try {
				sigmatel4210PortClose(p_interface_interface, p_interface, p_device);
			} catch (IOException ignored) {
			}
			throw e;
		}
	}

	/**
	 * Synchronized, because both streams delegate their close here.
	 */
	public synchronized void close() throws IOException {
		sigmatel4210PortClose(p_interface_interface, p_interface, p_device);
	}

	/**
	 * Each call builds a new stream whose constructor runs the native read init.
	 */
	@Override
	public InputStream getInputStream() throws IOException {
		return new IrPortInputStream(p_interface_interface, p_inpipe, this);
	}

	@Override
	public OutputStream getOutputStream() throws IOException {
		return new IrPortOutputStream(p_interface_interface, p_outpipe, this);
	}
	
	/**
	 * The constructor passes kLinkSpeedDefault (code 2) here; any value goes to the native layer
	 * unchanged.
	 */
	@Override
	public void setSpeed(int speed) throws IOException {
		sigmatel4210SetSpeed(p_interface_interface, p_outpipe, speed);
	}
}
