/*
 * Finds an attached USB IrDA dongle and wraps the driver object built for it. Each dongle family
 * holds vendor/product ID pairs, which are probed through nativeDiscoverDevices from the ir_utils
 * library, and builds its own IrPortImpl subclass. The constructor picks a family, and close, the
 * stream getters and setSpeed then forward to that single instance.
 */
package de.dalsavik.irport;

import de.dalsavik.irport.base.IrPortImplBase;
import de.dalsavik.irport.mcs7780.IrPortImplMCS7780;
import de.dalsavik.irport.sigmatel4210.IrPortImplSigmatel4210;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IrPort {

	private static abstract class IrDADongle {
		public boolean isAvailable() {
			int[][] ids = getIDs();
			for (int i=0 ; i<ids.length ; i++) {
				if (nativeDiscoverDevices(ids[i][0], ids[i][1])) {
					return true;
				}
			}
			return false;
		}
		public abstract int[][] getIDs();

		/**
		 * Probes the pairs again and builds the driver for the first one that answers. Returns
		 * null if none answers now, even if isAvailable said yes earlier.
		 */
		public IrPortImpl createIrPortImpl() throws IOException {
			int[][] ids = getIDs();
			for (int i=0 ; i<ids.length ; i++) {
				if (nativeDiscoverDevices(ids[i][0], ids[i][1])) {
					return createIrPortImpl(ids[i][0], ids[i][1]);
				}
			}
			return null;
		}

		public abstract IrPortImpl createIrPortImpl(int vendorID, int productID) throws IOException;
	}

	private static final IrDADongle DONGLE_KC180 = new IrDADongle() {
		int[][] DONGLES = {{0x050F,0x0180},{0x08E9,0x0100},{0x09C4,0x0011},{0x4428,0x0012}};

		public int[][] getIDs() {
			return DONGLES;
		}

		public IrPortImpl createIrPortImpl(int vendorID, int productID) throws IOException {
			return new IrPortImplBase(vendorID, productID);
		}
	};

	private static final IrDADongle DONGLE_SIGMATEL4210 = new IrDADongle() {
		int[][] DONGLES = {{0x066F, 0x4210}};

		public int[][] getIDs() {
			return DONGLES;
		}

		public IrPortImpl createIrPortImpl(int vendorID, int productID) throws IOException {
			return new IrPortImplSigmatel4210(vendorID, productID);
		}
	};

	private static final IrDADongle DONGLE_MCS7780 = new IrDADongle() {
		int[][] DONGLES = {{0x9710, 0x7780}};

		public int[][] getIDs() {
			return DONGLES;
		}

		public IrPortImpl createIrPortImpl(int vendorID, int productID) throws IOException {
			return new IrPortImplMCS7780(vendorID, productID);
		}
	};

	/**
	 * Probe order used by the constructor.
	 */
	private static final IrDADongle[] ALL_DONGLES = {DONGLE_MCS7780, DONGLE_SIGMATEL4210, DONGLE_KC180};

	static {
		// Runs at class initialisation, before any probe can call nativeDiscoverDevices.
		System.loadLibrary("ir_utils");
	}

	private static native boolean nativeDiscoverDevices(int vendor_id, int product_id);

	private IrPortImpl impl = null;

	public IrPort() throws IOException {
		// The loop does not stop at a match. When several dongles are plugged in, impl ends up
		// from the last available family in ALL_DONGLES order, so a KC180 replaces an MCS7780
		// found earlier.
		for (int i=0 ; i<ALL_DONGLES.length ; i++) {
			if (ALL_DONGLES[i].isAvailable()) {
				impl = ALL_DONGLES[i].createIrPortImpl();
			}
		}
		if (impl == null) {
			throw new IOException("no device found");
		}
	}

	public synchronized void close() throws IOException {
		impl.close();
	}

	public InputStream getInputStream() throws IOException { return impl.getInputStream(); }
	public OutputStream getOutputStream() throws IOException { return impl.getOutputStream(); }

	public void setSpeed(int speed) throws IOException { impl.setSpeed(speed); }
}
