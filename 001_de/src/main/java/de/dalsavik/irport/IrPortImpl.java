package de.dalsavik.irport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One USB IrDA dongle driver; IrPort picks the implementation for the dongle found and hands its
 * calls on to it.
 */
public abstract class IrPortImpl {

	public abstract void close() throws IOException;

	public abstract InputStream getInputStream() throws IOException;

	public abstract OutputStream getOutputStream() throws IOException;

	public abstract void setSpeed(int speed) throws IOException;
}
