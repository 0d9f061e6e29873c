/*
 * Wraps one IrSocket connection: connect opens the socket and caches its input and output streams,
 * which getIs and getOs hand out, and close shuts the socket if one was created. The stream
 * getters return null until connect has succeeded. A volatile terminated flag, set by terminate
 * and read by isTerminated, lets another thread ask a running transfer to stop; nothing here polls
 * it. The public constants name result codes and command strings.
 */
package de.dalsavik.jtrak.irda;

import de.dalsavik.irsocket.IrSocket;
import de.dalsavik.irsocket.exception.UnsupportedOSException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class IrDAConnection {

	public static final int MAX_RETRY = 1;

	// return types
	public static final int DATA_RECIVE_OK = 0;
	public static final int DATA_RECIVE_ERROR = -1;
	public static final int NO_DATA = 1;

	// different commands
	public static final String SMART_CONNECT = "SMART_CONNECT";
	public static final String SMART_FIND = "SMART_FIND";
	public static final String DATA_SIZE = "DATA_SIZE";

	private static Logger logger = Logger.getLogger(IrDAConnection.class);

	/**
	 * volatile so that a flag set from one thread is seen by a transfer loop running in another.
	 */
	protected volatile boolean terminated = false;
	protected IrSocket socket = null;
	protected InputStream is = null;
	protected OutputStream os = null;

	public void connect() throws Exception {
		try {
			// Open connection
			createSocketConnection();

		} catch (UnsupportedOSException e1) {
			logger.error(e1);
			throw e1;
		} catch (IOException e2) {
			// The stack trace text is built only when the logger's effective level lets ERROR
			// messages through, so no buffer is built when errors are not logged.
			if (Level.ERROR.isGreaterOrEqual(logger.getEffectiveLevel())) {
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				PrintStream ps = new PrintStream(bs);
				ps.println("Error stack trace:");
				e2.printStackTrace(ps);
				logger.error(bs.toString());
			}
			// Rethrown after logging so the caller still sees the failure.
			throw e2;
		}
	}

	public void close() throws IOException {
		// The null check makes close a no-op when connect was never called or failed before the
		// socket existed.
		if (this.socket != null)
			this.socket.close();
	}

	private void createSocketConnection() throws IOException, UnsupportedOSException {
		this.socket = new IrSocket(1);
		this.is = this.socket.getInputStream();
		this.os = this.socket.getOutputStream();

	}

	public boolean isTerminated() {
		return this.terminated;
	}

	public IrSocket getSocket() {
		return socket;
	}

	public InputStream getIs() {
		return is;
	}

	public OutputStream getOs() {
		return os;
	}

	public void terminate() {
		// Only sets the flag; the socket stays open until close is called.
		this.terminated = true;
	}

	protected Object execute() throws Exception {
		// Always throws a plain Exception; a class that needs execute must override it.
		throw new Exception();
	}

}
