package de.dalsavik.dcstandin;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import com.fazecast.jSerialComm.SerialPort;

/**
 * Stand-in for the one-wire cradle (a USB serial bridge at 57600 8N1) with a dive computer on it;
 * both are devices, not available here. socat makes a virtual serial port pair: the program opens
 * the near end (a link, by default /dev/COM9, which the port list shows as COM9), this class
 * serves the far end. The dive computer is a {@link StandInDiveComputer}, holding the dives of
 * jtrak.standin.dives (see {@link StandInDive}) and the settings written to it.
 *
 * Each command frame (FF FF FF A6 59 BD C2, U32 length, command, XOR check byte) is echoed, as the
 * one-wire line echoes it, and followed by the reply: 0x11, U32 length (data + 1), the command
 * byte, the data, and the XOR of everything after 0x11. Commands the dive computer does not
 * answer (clock and settings writes, which the program reads nothing after) get nothing back, so
 * no bytes are left waiting on the port for the next session. The dive data of command 0xC4
 * follows the 0x11 in frames of U32 length, command byte, at most 128 data bytes and check byte,
 * paced at the line's speed. A single 0x66 (NACK) repeats the last reply; a frame with a wrong
 * check byte is answered with 0x66.
 *
 * Start: java -cp target/classes:jSerialComm.jar de.dalsavik.dcstandin.CradleStandIn [link]
 * [device type, default 32]; it runs until ended. Tests start it with {@link #start}.
 */
public class CradleStandIn implements Closeable {

	private static final byte[] BEGIN = { (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xA6, 0x59, (byte) 0xBD,
			(byte) 0xC2 };
	private static final int ACK = 0x11;
	private static final int NACK = 0x66;
	private static final int FRAME_DATA = 128;
	private static final int BAUD = 57600;

	private final StandInDiveComputer dc;
	private final Process socat;
	private final File farDir;
	private final SerialPort far;
	private final Thread server;
	private volatile boolean running = true;
	private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
	private byte[] lastReply = new byte[0];

	private CradleStandIn(String link, StandInDiveComputer dc) throws IOException {
		this.dc = dc;
		farDir = Files.createTempDirectory("cradle").toFile();
		File farLink = new File(farDir, "far");
		try {
			socat = new ProcessBuilder("socat", "pty,raw,echo=0,link=" + link, "pty,raw,echo=0,link=" + farLink)
					.redirectErrorStream(true).redirectOutput(new File(farDir, "socat.log")).start();
		} catch (IOException e) {
			throw new IOException("socat is needed for the cradle stand-in (apt-get install socat)", e);
		}
		Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
		long deadline = System.currentTimeMillis() + 5000;
		while (!(new File(link).exists() && farLink.exists()) && System.currentTimeMillis() < deadline) {
			if (!socat.isAlive()) {
				throw new IOException("socat ended: " + new String(Files.readAllBytes(new File(farDir, "socat.log").toPath())));
			}
			sleep(20);
		}
		far = SerialPort.getCommPort(farLink.getPath());
		if (!far.openPort(0)) {
			socat.destroy();
			throw new IOException("cannot open " + farLink);
		}
		far.setComPortParameters(BAUD, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		far.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING, 100, 0);
		server = new Thread(this::serve, "cradle stand-in " + link);
		server.setDaemon(true);
		server.start();
	}

	/**
	 * Starts the cradle on a new virtual port pair whose near end is the given link.
	 *
	 * @param dives dive list as in jtrak.standin.dives, null for the default list
	 */
	public static CradleStandIn start(String link, int deviceType, String dives) throws IOException {
		return new CradleStandIn(link, new StandInDiveComputer(deviceType,
				StandInDive.parse(dives != null ? dives : StandInDive.DEFAULT_DIVES), 0x14, -1));
	}

	public static void main(String[] args) throws Exception {
		String link = args.length > 0 ? args[0] : "/dev/COM9";
		int type = args.length > 1 ? Integer.decode(args[1]) : 32;
		final CradleStandIn cradle = start(link, type, System.getProperty("jtrak.standin.dives"));
		Runtime.getRuntime().addShutdownHook(new Thread(cradle::close));
		System.out.println("Cradle stand-in on " + link + " (device type " + type + "), "
				+ cradle.dc.dives.size() + " dives. Ctrl-C ends it.");
		cradle.server.join();
	}

	@Override
	public void close() {
		running = false;
		socat.destroy();
		try {
			server.join(2000);
			socat.waitFor();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		far.closePort();
		for (File f : farDir.listFiles()) {
			f.delete();
		}
		farDir.delete();
	}

	private void serve() {
		byte[] buf = new byte[512];
		while (running && socat.isAlive()) {
			int n = far.readBytes(buf, buf.length);
			if (n < 0) {
				break;
			}
			for (int i = 0; i < n; i++) {
				take(buf[i]);
			}
		}
	}

	/** Collects one command frame, byte by byte. */
	private void take(byte b) {
		int len = frame.size();
		if (len == 0 && (b & 0xFF) == NACK) {
			write(lastReply);
			return;
		}
		if (len < BEGIN.length && b != BEGIN[len]) {
			frame.reset();
			if (b == BEGIN[0]) {
				frame.write(b);
			}
			return;
		}
		frame.write(b);
		byte[] f = frame.toByteArray();
		if (f.length >= 11 && f.length == 12 + (int) StandInDiveComputer.arg32(f, 7)) {
			frame.reset();
			answer(f);
		}
	}

	private void answer(byte[] f) {
		byte[] cmd = new byte[f.length - 12];
		System.arraycopy(f, 11, cmd, 0, cmd.length);
		if (xor(f, 7, f.length - 8) != f[f.length - 1]) {
			write(new byte[] { (byte) NACK });
			return;
		}
		byte[] data = dc.answer(cmd);
		if (data == null) {
			return;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(f, 0, f.length); // echo
		out.write(ACK);
		if ((cmd[0] & 0xFF) != 0xC4) {
			byte[] reply = packet(cmd[0], data, 0, data.length);
			out.write(reply, 0, reply.length);
			lastReply = concat(new byte[] { ACK }, reply);
			write(out.toByteArray());
			return;
		}
		// dive data: the first frame goes out with the echo, the rest at the line's pace
		for (int pos = 0; pos < data.length || pos == 0; pos += FRAME_DATA) {
			byte[] p = packet(cmd[0], data, pos, Math.min(FRAME_DATA, data.length - pos));
			out.write(p, 0, p.length);
			byte[] chunk = out.toByteArray();
			out.reset();
			write(chunk);
			sleep(chunk.length * 10L * 1000L / BAUD + 1);
		}
	}

	/** U32 length (data + 1), command byte, data, XOR of all these. */
	private static byte[] packet(byte command, byte[] data, int off, int len) {
		byte[] p = new byte[len + 6];
		StandInDive.putU32(p, 0, len + 1);
		p[4] = command;
		System.arraycopy(data, off, p, 5, len);
		p[p.length - 1] = xor(p, 0, p.length - 1);
		return p;
	}

	private static byte xor(byte[] b, int off, int len) {
		byte x = 0;
		for (int i = off; i < off + len; i++) {
			x ^= b[i];
		}
		return x;
	}

	private static byte[] concat(byte[] a, byte[] b) {
		byte[] r = new byte[a.length + b.length];
		System.arraycopy(a, 0, r, 0, a.length);
		System.arraycopy(b, 0, r, a.length, b.length);
		return r;
	}

	private void write(byte[] b) {
		far.writeBytes(b, b.length);
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
