package de.dalsavik.dcstandin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.StandardProtocolFamily;
import java.net.UnixDomainSocketAddress;
import java.nio.channels.Channels;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Stand-in for a dive computer reached over IrDA (a device with an infrared port, not available
 * here). It listens on the local (unix domain) socket the stand-in native library irsock connects
 * to, offers one IrDA service name, and answers the raw command bytes of the IrDA readers and
 * writers from a {@link StandInDiveComputer} of its own (an IrDA device is no USB device), with
 * the dives of jtrak.standin.dives; commands only the IrDA settings reader sends are answered here.
 * Settings written are kept while the stand-in runs.
 *
 * System properties for main: irsock.path (socket path, default &lt;java.io.tmpdir&gt;/irsock),
 * jtrak.standin.irdaName (service name, default "UWATEC Galileo Sol"), jtrak.standin.irdaType
 * (device type, default 17 = 0x11), jtrak.standin.dives.
 */
public class IrdaStandIn implements Runnable {

	public static final String DEFAULT_NAME = "UWATEC Galileo Sol";

	private final Path path;
	private final String name;
	private final StandInDiveComputer dc;
	private ServerSocketChannel server;

	// settings only the IrDA settings reader asks for
	int ppo2Limit = 140;
	int diveSettings = 0x0102;
	int resetO2Mix = 1;
	int battery = 3100;
	int maxDepthLimit = 40;
	int backlight = 5;

	public IrdaStandIn(Path path, String name, int deviceType) {
		this.path = path;
		this.name = name;
		dc = new StandInDiveComputer(deviceType, StandInDive.fromSystemProperty(), 0x14, -1L);
	}

	public static Path defaultPath() {
		String p = System.getProperty("irsock.path");
		return p != null ? Paths.get(p) : Paths.get(System.getProperty("java.io.tmpdir"), "irsock");
	}

	public static void main(String[] args) throws Exception {
		IrdaStandIn s = new IrdaStandIn(defaultPath(), System.getProperty("jtrak.standin.irdaName", DEFAULT_NAME),
				Integer.decode(System.getProperty("jtrak.standin.irdaType", "17")));
		s.start();
		System.out.println("IrDA dive computer stand-in \"" + s.name + "\" at " + s.path);
		Thread.currentThread().join();
	}

	public void start() throws IOException {
		Files.deleteIfExists(path);
		server = ServerSocketChannel.open(StandardProtocolFamily.UNIX);
		server.bind(UnixDomainSocketAddress.of(path));
		Thread t = new Thread(this, "IrDA stand-in");
		t.setDaemon(true);
		t.start();
	}

	public void stop() throws IOException {
		server.close();
		Files.deleteIfExists(path);
	}

	/** One connection at a time, as one device talks to one host. */
	public void run() {
		while (server.isOpen()) {
			try (SocketChannel ch = server.accept()) {
				serve(Channels.newInputStream(ch), Channels.newOutputStream(ch));
			} catch (IOException e) {
				// connection lost or server closed
			}
		}
	}

	void serve(InputStream in, OutputStream out) throws IOException {
		// "<port> <service>\n" from the library's connect
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n')
			line.write(c);
		String hello = line.toString("UTF-8");
		String service = hello.substring(hello.indexOf(' ') + 1);
		if (!service.equals(name)) {
			out.write(0);
			return;
		}
		out.write(1);
		while ((c = in.read()) >= 0) {
			byte[] cmd = readCommand(c, in);
			if (cmd == null)
				return;
			byte[] reply = answer(cmd);
			if (reply != null)
				out.write(reply);
		}
	}

	/**
	 * The IrDA link carries the commands without framing; the length follows from the first bytes.
	 */
	static byte[] readCommand(int first, InputStream in) throws IOException {
		int len = 1;
		switch (first) {
		case 0x1C: // dive ids U32
		case 0x2A: // set time U32
			len = 5;
			break;
		case 0xC4: // data, size: U32 since, U32 max
		case 0xC6:
			len = 9;
			break;
		case 0xFF:
			len = 2;
			break;
		}
		byte[] cmd = new byte[len];
		cmd[0] = (byte) first;
		if (readFully(in, cmd, 1) < 0)
			return null;
		if (first == 0xFF) {
			int second = cmd[1] & 0xFF;
			int more = 0;
			if (second == 0xC6 || second == 0xC7 || second == 0x5B) // line or settings U32
				more = 4;
			else if (second == 0xD6 || second == 0xD7) // 32-byte line and 2 padding
				more = 34;
			if (more > 0) {
				byte[] longer = new byte[2 + more];
				System.arraycopy(cmd, 0, longer, 0, 2);
				if (readFully(in, longer, 2) < 0)
					return null;
				cmd = longer;
			}
		}
		return cmd;
	}

	private static int readFully(InputStream in, byte[] b, int off) throws IOException {
		while (off < b.length) {
			int n = in.read(b, off, b.length - off);
			if (n < 0)
				return -1;
			off += n;
		}
		return off;
	}

	byte[] answer(byte[] cmd) {
		switch (cmd[0] & 0xFF) {
		case 0x30:
			return StandInDiveComputer.u16(ppo2Limit);
		case 0x31:
			return StandInDiveComputer.u16(diveSettings);
		case 0x32:
			return new byte[] { (byte) resetO2Mix };
		case 0x34:
			return StandInDiveComputer.u16(battery);
		case 0x37:
			return StandInDiveComputer.u16(maxDepthLimit);
		case 0x38:
			return new byte[] { (byte) backlight };
		default:
			return dc.answer(cmd);
		}
	}
}
