/*
 * Connects to an IR peer over a USB serial port and exposes the link as socket streams. connect()
 * starts an IrStation on the serial port and registers a TTP connection on service 1. It then runs
 * discovery rounds and waits on this object's monitor while the station's callbacks set the found,
 * connect and terminated flags and call notify. Incoming frames go from dataIndication into the
 * input stream, and the output stream sends through the same TTP connection. connect() must
 * succeed before either stream is requested, and close() ends the link through terminate(), which
 * waits for disconnectIndication.
 */
package de.dalsavik.irsocket.darwin;

import de.dalsavik.irport.USBSerial;
import de.dalsavik.irsocket.IrSocketImpl;
import de.dalsavik.irsocket.exception.ConnectionTimeoutException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import nl.dalvelor.IR.Device;
import nl.dalvelor.IR.DiscoveryCallbackInterface;
import nl.dalvelor.IR.IrStation;
import nl.dalvelor.IR.SerialCloseable;
import nl.dalvelor.IR.TTP.TtpCallbackInterface;
import nl.dalvelor.IR.TTP.TtpConnection;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * IrSocket (SDK) <br>
 * IrSocketImplDarwin.java
 * 
 * de.dalsavik.irsocket.darwin
 * 
 */
public class IrSocketImplDarwin extends IrSocketImpl implements
		DiscoveryCallbackInterface, TtpCallbackInterface {

	static Logger logger = Logger.getLogger(IrSocketImplDarwin.class);

	/**
	 * Number of discovery rounds; with the 3000 ms wait per round, discovery gives up after about
	 * 15 seconds.
	 */
	private static int DISCOVERY_COUNT = 5;

	/**
	 * Running total of received bytes; dataIndication updates it only when the logger level is not
	 * OFF.
	 */
	private long in_data_count = 0;

	/**
	 * Transfer speed is recomputed at most once per 5000 ms window, using the window's start time
	 * and byte count from the two fields below.
	 */
	private static final long SPEED_INTERVAL = 5000;
	private long ivLastTime = 0;
	private long ivLastDataCount = 0;
	private long ivCurrentSpeed = 0;

	/**
	 * Set to the full info string of the matched device, not to the candidate that matched.
	 */
	private String nickname = null;
	private String[] candidates = null;
	private int remotePort = 0;

	private IrStation station = null;
	private TtpConnection ttp = null;
	private SerialCloseable serial = null;

	private Device dev = null;

	/**
	 * found is set by discoveryCallback and connect by connectCallbackConfirm; connect() reads
	 * both after each wait.
	 */
	private boolean found = false;
	private boolean connect = false;

	private IrSocketInputStream is = null;
	private IrSocketOutputStream os = null;

	/**
	 * Starts true, so close() before a successful serial setup does nothing; connect() clears it
	 * once the serial port exists.
	 */
	private boolean closed = true;
	/**
	 * Set only by disconnectIndication; terminate() spins until it becomes true.
	 */
	private boolean terminated = false;

	@Override
	protected void create(boolean stream) throws IOException {
	}

	@Override
	protected void connect(String nickname, int port) throws IOException {
		// A single nickname is treated as a one-element candidate list.
		connect(new String[] { nickname }, port);
	}

	/**
	 * connect to the first discovered peer whose info string contains one
	 * of the candidates
	 * 
	 * @param pv_candidats
	 *            e.g "BARCODE"
	 * @param port
	 * 
	 * @throws IOException
	 */
	@Override
	protected void connect(String[] pv_candidats, int port) throws IOException {

		logger.info("start");

		// Candidates must be stored before discovery starts, because discoveryCallback matches
		// against them.
		this.candidates = pv_candidats;
		remotePort = port;

		serial = new USBSerial();
		closed = false;
		station = new IrStation(serial);
		station.start();
		ttp = new TtpConnection(this);
		// The TTP handler is registered before discovery so that it is in place when the link
		// comes up.
		station.registerService((byte) 1, ttp);

		for (int i = 0; i < DISCOVERY_COUNT; i++) {

			station.discoveryRequest(this);

			// discoveryCallback may already have set found, or a disconnect may have set
			// terminated, so the wait is skipped.
			if (found || this.terminated)
				break;

			try {
				logger.debug("start discover");

				synchronized (this) {
					// Waits up to 3 s; discoveryCallback and disconnectIndication call notify to
					// end the wait early.
					wait(3000);
				}
			} catch (Exception e) {
				throw new java.io.IOException();
			}

			if (found || this.terminated)
				break;

		}

		if (!found)
			throw new ConnectionTimeoutException();

		// The TTP confirm comes later in a chain: connectRequest leads to connectionCallbackLink,
		// then ttp.connectRequest, then connectCallbackConfirm. It gets one extra 1 s wait.
		if (!connect) {

			// wait for irda connection
			synchronized (this) {
				try {
					wait(1000);
				} catch (InterruptedException e) {
					throw new IOException("irda connection error");
				}
			}

			if (!connect)
				
				throw new ConnectionTimeoutException();
		}

		// Once connected, the serial port switches to the USBSerial transfer timeout.
		serial.setTRTimeout(USBSerial.TR_TIMEOUT);

		 logger.info("connected !");

	}

	@Override
	protected void close() throws IOException {
		
		logger.info("start");

		// Guards against a second close; terminate() is skipped if a disconnect already arrived.
		if (!closed) {
			if(!terminated)
				this.terminate();
			// Spins until the station thread ends, so the serial port is not closed while the
			// station still uses it.
			while(station.isAlive()) {  }
			this.serial.close();
			closed = true;
		}
		
		logger.info("leaved");
	}

	@Override
	protected InputStream getInputStream() throws IOException {
		// Each stream is created on first request and the same instance is returned afterwards.
		if (connect) {
			if (is == null)
				is = new IrSocketInputStream(this);
			return is;
		} else
			throw new IOException("no irda connection");
	}

	@Override
	protected OutputStream getOutputStream() throws IOException {
		if (connect) {
			if (os == null) {
				os = new IrSocketOutputStream(this, ttp);
			}
			return os;
		} else
			throw new IOException("no irda connection");
	}

	@Override
	protected int available() throws IOException {
		return 0;
	}

	@Override
	public void discoveryCallback(Vector devices) {

		logger.info("discoveryCallback devices: " + devices.size());
		
		String lv_nickname = null;
		// Matching is a substring search in each device's info string; the first matching device
		// is chosen, and later candidates can overwrite nickname for that same device.
		for (int i = 0, num = devices.size(); i < num; i++) {

			Device lv_dev = (Device) devices.elementAt(i);
			lv_dev.getAddressHex();
			logger.debug(lv_dev.getInfoString());

			for (int j = 0; j < this.candidates.length; j++)
				if (lv_dev.getInfoString().indexOf(candidates[j]) != -1) {
					lv_nickname = lv_dev.getInfoString();
					this.nickname = lv_nickname;
				}

			if (lv_nickname != null) {
				logger.debug("device found");
				// found is set before notify, so the woken connect() sees it; the connect request
				// then goes to the chosen device's address.
				found = true;
				synchronized (this) {
					notify();
				}
				dev = lv_dev;
				station.connectRequest(lv_dev.getAddress());
				break;
			}
		}
	}

	@Override
	public void connectCallbackIndication(byte[] data) {
		logger.debug("data: " + data.length);
	}

	@Override
	public void connectCallbackConfirm(byte[] data) {
		logger.debug("connectCallbackConfirm: " + data.length);
		connect = true;
		synchronized (this) {
			notify();
		}
	}

	@Override
	public void connectionCallbackLink() {
		logger.debug("connectionCallbackLink");
		// With the link up, a TTP connect on service 1 with empty data is requested; its confirm
		// arrives in connectCallbackConfirm.
		ttp.connectRequest((byte) 1, new byte[] {});
	}

	@Override
	public void dataIndication(byte[] data) {
		
		// In log4j, getLevel() returns null for a logger without its own level, which is not OFF,
		// so accounting runs in that case too.
		if(logger.getLevel() != Level.OFF) {

		in_data_count += data.length;

		// transfer speed in bit/s
		if (ivLastTime == 0) {
			ivLastTime = System.currentTimeMillis();
			ivLastDataCount = in_data_count;
		}
		long lv_diff = System.currentTimeMillis() - ivLastTime;
		if (lv_diff >= SPEED_INTERVAL) {
			// Bits divided by seconds; for example, 40000 bytes in 5000 ms gives 320000 / 5.0 =
			// 64000 bit/s.
			ivCurrentSpeed = Math.round((double) (((in_data_count - ivLastDataCount) * 8) / (lv_diff / 1000d)));
			ivLastTime = System.currentTimeMillis();
			ivLastDataCount = in_data_count;
		}

		logger.debug("data: " + data.length + " ges:" + in_data_count
				+ " sp: " + ivCurrentSpeed);
		}
		
		// Frames are dropped until getInputStream has been called, and empty frames are ignored.
		if (is != null && data.length != 0)
			is.putFrame(data);
	}

	@Override
	public void disconnectIndication(byte[] data) {
		logger.error("disconnect");
		// Setting the flag and closing the input stream makes blocked reads throw; notify wakes a
		// connect() that is still waiting.
		terminated = true;
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
		synchronized (this) {
			notify();
		}
	}

	@Override
	public void terminate() {
		logger.debug("start");

		// After the disconnect request, polls every 10 ms until disconnectIndication sets
		// terminated.
		station.disconnectRequest();

		while (!terminated)
			try {
				Thread.sleep(10);
			} catch (Exception e) {
			}

		logger.debug("leaved");
	}

}
