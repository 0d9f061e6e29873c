package de.dalsavik.hidapi;

import de.dalsavik.dcstandin.StandInDiveComputer;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for an opened device of the native hidapi wrapper (library hidapi-jni, not available
 * here), connected to the stand-in dive computer. Output reports are [report number 0][length]
 * [command + arguments]; each reply goes back as input reports [payload length][payload], at most
 * 64 payload bytes each. A blocking read waits for the next report; when the device is gone a read
 * throws IOException.
 */
public class HIDDevice {

	private static final int MAX_PAYLOAD = 64;
	/** longest wait of a blocking read for a report, in ms */
	private static final long READ_WAIT_MS = 3000;

	private final StandInDiveComputer dc;
	private final HIDDeviceInfo info;
	private final LinkedBlockingQueue<byte[]> reports = new LinkedBlockingQueue<byte[]>();
	private boolean blocking = false;
	private boolean closed = false;
	private boolean dataStream = false;

	HIDDevice(StandInDiveComputer dc, HIDDeviceInfo info) {
		this.dc = dc;
		this.info = info;
	}

	public int write(byte[] data) throws IOException {
		check();
		if (data.length < 3) {
			return data.length;
		}
		byte[] cmd = new byte[data.length - 2];
		System.arraycopy(data, 2, cmd, 0, cmd.length);
		byte[] reply = dc.answer(cmd);
		dataStream = (cmd[0] & 0xFF) == 0xC4;
		if (reply != null) {
			for (int pos = 0; pos < reply.length || pos == 0; pos += MAX_PAYLOAD) {
				int n = Math.min(MAX_PAYLOAD, reply.length - pos);
				byte[] report = new byte[n + 1];
				report[0] = (byte) n;
				System.arraycopy(reply, pos, report, 1, n);
				reports.add(report);
			}
		}
		return data.length;
	}

	public int read(byte[] buf) throws IOException {
		check();
		byte[] report;
		try {
			report = blocking ? reports.poll(READ_WAIT_MS, TimeUnit.MILLISECONDS) : reports.poll();
		}
		catch (InterruptedException e) {
			throw new IOException(e);
		}
		if (report == null) {
			return 0;
		}
		if (dataStream) {
			for (int i = 1; i < report.length; i++) {
				if (!dc.sendDataByte()) {
					reports.clear();
					throw new IOException("device disconnected");
				}
			}
		}
		int n = Math.min(buf.length, report.length);
		System.arraycopy(report, 0, buf, 0, n);
		return n;
	}

	public void enableBlocking() throws IOException {
		check();
		blocking = true;
	}

	public void close() throws IOException {
		closed = true;
		reports.clear();
	}

	public String getManufacturerString() throws IOException {
		check();
		return info.getManufacturer_string();
	}

	public String getProductString() throws IOException {
		check();
		return info.getProduct_string();
	}

	public String getSerialNumberString() throws IOException {
		check();
		return info.getSerial_number();
	}

	private void check() throws IOException {
		if (closed) {
			throw new IOException("device closed");
		}
		if (dc.isGone()) {
			throw new IOException("device disconnected");
		}
	}
}
