package de.dalsavik.dcstandin;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Stand-in for a dive computer (a device, not available here). It answers the command bytes the
 * project's readers and writers send, from the dives and settings it holds in memory; framing is
 * left to the transport stand-in. Settings written to it are kept, so a later read returns them.
 *
 * System properties:
 * <ul>
 * <li>jtrak.standin.dc: device type, 34 (0x22) or 50 (0x32); unset = no device attached</li>
 * <li>jtrak.standin.dives: the dives held, see {@link StandInDive}</li>
 * <li>jtrak.standin.firmware: software version byte (default 0x20 for 50, 0x14 otherwise)</li>
 * <li>jtrak.standin.unplugAfter: the device is gone after sending this many bytes of dive data</li>
 * </ul>
 */
public class StandInDiveComputer {

	private static StandInDiveComputer current = null;
	private static String currentKey = null;

	final int deviceType;
	final List<StandInDive> dives;
	final int firmware;
	final long unplugAfter;
	final long serial = 0x0001E240L;
	final int hardware = 0x11;

	// settings held by the device
	long clockOffset = 0;
	long diveSettings2 = 0x281C0L;
	long constSet = 0x1L;
	long constClr = 0x0L;
	int utcOffsetMin;
	final String[] ownerInfo = new String[20];
	final String[] emergencyInfo = new String[20];

	boolean gone = false;
	long dataSent = 0;

	// the file written to it last (command FF D2): header, name, then its bytes after the header's
	final ByteArrayOutputStream fileHeader = new ByteArrayOutputStream();
	final ByteArrayOutputStream filePayload = new ByteArrayOutputStream();
	int fileHeaderSize = -1;
	String fileName = "";

	StandInDiveComputer(int deviceType, List<StandInDive> dives, int firmware, long unplugAfter) {
		this.deviceType = deviceType;
		this.dives = dives;
		this.firmware = firmware;
		this.unplugAfter = unplugAfter;
		Arrays.fill(ownerInfo, "");
		Arrays.fill(emergencyInfo, "");
		utcOffsetMin = java.util.TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
	}

	/**
	 * The dive computer described by the system properties, or null when jtrak.standin.dc is unset
	 * or the device is gone. The same object (with its written settings) is returned as long as
	 * the properties stay the same.
	 */
	public static synchronized StandInDiveComputer current() {
		String type = System.getProperty("jtrak.standin.dc");
		if (type == null || type.trim().length() == 0) {
			return null;
		}
		String key = type + "|" + System.getProperty("jtrak.standin.dives") + "|"
				+ System.getProperty("jtrak.standin.firmware") + "|" + System.getProperty("jtrak.standin.unplugAfter");
		if (!key.equals(currentKey)) {
			int dt = Integer.decode(type.trim());
			String fw = System.getProperty("jtrak.standin.firmware");
			String unplug = System.getProperty("jtrak.standin.unplugAfter");
			current = new StandInDiveComputer(dt, StandInDive.fromSystemProperty(),
					fw != null ? Integer.decode(fw.trim()) : (dt == 50 ? 0x20 : 0x14),
					unplug != null ? Long.parseLong(unplug.trim()) : -1L);
			currentKey = key;
		}
		return current.gone ? null : current;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public boolean isGone() {
		return gone;
	}

	/** Device clock: half seconds since 2000-01-01 GMT. */
	long clock() {
		return (System.currentTimeMillis() - StandInDive.TIME_REF_MS) / 500L + clockOffset;
	}

	/** Memory records of the dives that started after the given clock time, oldest first. */
	public byte[] diveMemory(long since) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		StandInDive previous = null;
		for (StandInDive d : dives) {
			int interval = 0;
			if (previous != null) {
				long gapTicks = d.getImmersion() - previous.getImmersion() - previous.getMinutes() * 120L;
				interval = (int) Math.max(0, gapTicks / 120L);
			}
			if (d.getImmersion() > since) {
				byte[] rec = d.encode(deviceType, interval);
				out.write(rec, 0, rec.length);
			}
			previous = d;
		}
		return out.toByteArray();
	}

	/**
	 * Called by the transport for each byte of dive data it hands on; the device disappears once
	 * jtrak.standin.unplugAfter bytes have gone out.
	 */
	public boolean sendDataByte() {
		dataSent++;
		if (unplugAfter >= 0 && dataSent > unplugAfter) {
			gone = true;
		}
		return !gone;
	}

	/**
	 * Answers one command (command bytes followed by its little-endian arguments).
	 * 
	 * @return the reply payload; null for commands that get no reply. Command 0xC4 returns the
	 *         whole dive data stream: U32 payload size, then the records.
	 */
	public byte[] answer(byte[] cmd) {
		int c = cmd[0] & 0xFF;
		if (c == 0xFF && cmd.length > 1) {
			return answerFF(cmd[1] & 0xFF, cmd);
		}
		switch (c) {
		case 0x10:
			return new byte[] { (byte) deviceType };
		case 0x11:
			return new byte[] { (byte) hardware };
		case 0x13:
			return new byte[] { (byte) firmware };
		case 0x14:
			return u32(serial);
		case 0x18:
			long total = 0;
			for (StandInDive d : dives)
				total += d.getMinutes();
			return u32(total);
		case 0x19:
			return u16(dives.size());
		case 0x1A:
			return u32(clock());
		case 0x1B:
		case 0x1C:
		case 0xF4:
			return new byte[] { 1 };
		case 0x2A:
			clockOffset = arg32(cmd, 1) - (clock() - clockOffset);
			return null;
		case 0xF1:
			return u16(1013);
		case 0xF5:
			return firmwareChecksum();
		case 0xC0:
			return new byte[] { 0 }; // RAM bank
		case 0xC6:
			return u32(diveMemory(arg32(cmd, 1)).length);
		case 0xC4:
			byte[] mem = diveMemory(arg32(cmd, 1));
			byte[] stream = new byte[mem.length + 4];
			System.arraycopy(u32(mem.length), 0, stream, 0, 4);
			System.arraycopy(mem, 0, stream, 4, mem.length);
			return stream;
		default:
			return null;
		}
	}

	private byte[] answerFF(int c, byte[] cmd) {
		switch (c) {
		case 0x10:
			return u32(0); // feature set
		case 0x1C:
			return new byte[] { 0 }; // type flags of the dives
		case 0x1A:
			return u32(constClr);
		case 0x19:
			return u32(constSet);
		case 0x3B:
			return u32(diveSettings2);
		case 0x5B:
			diveSettings2 = arg32(cmd, 2);
			return null;
		case 0x32:
			return u16(utcOffsetMin);
		case 0xC6:
			return line(ownerInfo[cmd[2]]);
		case 0xC7:
			return line(emergencyInfo[cmd[2]]);
		case 0xD6:
			ownerInfo[cmd[2]] = text(cmd);
			return null;
		case 0xD7:
			emergencyInfo[cmd[2]] = text(cmd);
			return null;
		case 0xD2:
			receiveFile(cmd);
			return null;
		default:
			return null;
		}
	}

	/**
	 * One packet of a file write, by its flag: 0 the header size (U32), then the header (the
	 * file's first bytes, the file length U32 and the name length U32); 3 the name; 1 file bytes;
	 * 2 the last file bytes, which end the write.
	 */
	private void receiveFile(byte[] cmd) {
		int flag = cmd[2];
		if (flag == 0 && fileHeaderSize < 0) { // a new write: what the last one brought is dropped
			fileHeaderSize = (int) arg32(cmd, 3);
			fileHeader.reset();
			filePayload.reset();
		} else if (flag == 0) {
			fileHeader.write(cmd, 3, cmd.length - 3);
		} else if (flag == 3) {
			fileName = text(cmd);
		} else {
			filePayload.write(cmd, 3, cmd.length - 3);
		}
		if (flag == 2) {
			// the file's bytes: the header's, less the two lengths, and all after the header's
			int received = fileHeader.size() - 8 + filePayload.size();
			System.out.println("Stand-in dive computer: received " + fileName + ", " + received + " bytes");
			fileHeaderSize = -1;
		}
	}

	/** Checksum of the installed firmware: CRC32 of its version byte. */
	private byte[] firmwareChecksum() {
		CRC32 crc = new CRC32();
		crc.update(firmware);
		return u32(crc.getValue());
	}

	private static byte[] line(String s) {
		byte[] r = new byte[32];
		byte[] t = s.getBytes(java.nio.charset.StandardCharsets.UTF_8);
		System.arraycopy(t, 0, r, 0, Math.min(t.length, 31));
		return r;
	}

	/** Text of a set-line command: command (2), line index, text up to the first 0. */
	private static String text(byte[] cmd) {
		int end = 3;
		while (end < cmd.length && cmd[end] != 0)
			end++;
		return new String(cmd, 3, end - 3, java.nio.charset.StandardCharsets.UTF_8);
	}

	static long arg32(byte[] cmd, int pos) {
		long v = 0;
		for (int i = 3; i >= 0; i--)
			v = (v << 8) | (pos + i < cmd.length ? cmd[pos + i] & 0xFF : 0);
		return v;
	}

	static byte[] u32(long v) {
		byte[] b = new byte[4];
		StandInDive.putU32(b, 0, v);
		return b;
	}

	static byte[] u16(int v) {
		byte[] b = new byte[2];
		StandInDive.putU16(b, 0, v);
		return b;
	}
}
