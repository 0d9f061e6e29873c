package de.dalsavik.blewin8api;

import java.io.IOException;

/**
 * Base class for the native Windows 8 BLE interface.<br/>
 * Subclasses implement the progress callback.
 */
public abstract class BleWin8Manager {
	protected BleWin8Manager() throws IOException {
		try {
			System.loadLibrary("bleWin8api");
		} catch (UnsatisfiedLinkError e) {
			// A missing native library is reported to the caller as an IOException, so
			// init() never runs without the library loaded.
			throw new IOException("Native library bleWin8api could not be loaded", e);
		}
		init();
	}

	public native void init();

    @Override
    protected void finalize() throws Throwable {
        try {
            // release() runs before the superclass finalizer, and the finalizer still runs if
            // release() throws.
            release();    
        } finally {
            super.finalize();
        }
    }
    public native boolean isConnected();
    public native void writeCommand(byte[] data,int dataLen,long timeout);
    public native byte[] getDataStream();
    public native long getSizeInProgress();
    public native void release();
    @Deprecated
    abstract public void callbackProgress(int prog);
    @Deprecated
    public native void initNativeCallback();
}
