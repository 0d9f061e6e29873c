package de.dalsavik.dcstandin;

import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the dives stored in a dive computer's memory (no device here). A dive is generated
 * from a few parameters and encoded in the record layout the profile readers of the device type
 * read: marker A5 A5 5A 5A, U32 record size, header (152 bytes for device types 17/32/34/36/38/21,
 * 84 bytes for 50 and 65-67), then the profile with one sample every 4 seconds.
 *
 * Parameters (system property jtrak.standin.dives, dives separated by ';'):
 * start/minutes/maxDepthMetres/minWaterTempC/airTempC, e.g. 2025-06-01T10:00/45/18.5/24/29.
 */
public class StandInDive {

	/** 2000-01-01 00:00 GMT, the device clock's zero; the clock counts half seconds. */
	public static final long TIME_REF_MS = 946684800000L;

	public static final String DEFAULT_DIVES = "2025-06-01T10:00/45/18.5/24/29;2025-06-01T14:30/38/12/25/30;2025-06-02T09:15/52/27/22.5/27";

	final LocalDateTime start;
	final int minutes;
	final int maxDepthCm;
	final int minTemp01C;
	final int airTemp01C;

	public StandInDive(LocalDateTime start, int minutes, double maxDepthM, double minWaterTempC, double airTempC) {
		this.start = start;
		this.minutes = minutes;
		this.maxDepthCm = (int) Math.round(maxDepthM * 100);
		this.minTemp01C = (int) Math.round(minWaterTempC * 10);
		this.airTemp01C = (int) Math.round(airTempC * 10);
	}

	/** Parses the dive list of jtrak.standin.dives (or the default list). */
	public static List<StandInDive> parse(String spec) {
		List<StandInDive> dives = new ArrayList<StandInDive>();
		for (String one : spec.split(";")) {
			if (one.trim().length() == 0)
				continue;
			String[] p = one.trim().split("/");
			dives.add(new StandInDive(LocalDateTime.parse(p[0]), Integer.parseInt(p[1]), Double.parseDouble(p[2]),
					Double.parseDouble(p[3]), Double.parseDouble(p[4])));
		}
		dives.sort((a, b) -> a.start.compareTo(b.start));
		return dives;
	}

	public static List<StandInDive> fromSystemProperty() {
		return parse(System.getProperty("jtrak.standin.dives", DEFAULT_DIVES));
	}

	/** Start in device clock ticks (half seconds since 2000-01-01 GMT). */
	public long getImmersion() {
		return (zoned().toInstant().toEpochMilli() - TIME_REF_MS) / 500L;
	}

	/** Local time offset to UTC in quarter hours. */
	public int getUtcQuarterHours() {
		return zoned().getOffset().getTotalSeconds() / 900;
	}

	private ZonedDateTime zoned() {
		return start.atZone(ZoneId.systemDefault());
	}

	public int getMinutes() {
		return minutes;
	}

	public int getMaxDepthCm() {
		return maxDepthCm;
	}

	public int getMinTemp01C() {
		return minTemp01C;
	}

	public int getMaxTemp01C() {
		return minTemp01C + 20;
	}

	public int getAirTemp01C() {
		return airTemp01C;
	}

	/** Number of 4-second samples. */
	public int getSampleCount() {
		return minutes * 15;
	}

	/**
	 * Depth in cm of sample i (taken (i+1)*4 s after the start): descent in the first fifth of the
	 * dive, bottom at the maximum depth, ascent in the last three tenths, at the surface at the end.
	 */
	public int depthCm(int i) {
		double t = (i + 1) / (double) getSampleCount();
		double f;
		if (t < 0.2)
			f = t / 0.2;
		else if (t <= 0.7)
			f = 1.0;
		else
			f = (1.0 - t) / 0.3;
		return (int) Math.round(maxDepthCm * f);
	}

	/** Water temperature in 0.1 °C: the minimum at the maximum depth, 2 °C warmer at the surface. */
	public int waterTemp01C(int depthCm) {
		return minTemp01C + (int) Math.round(20.0 * (maxDepthCm - depthCm) / maxDepthCm);
	}

	/** Average depth in cm over all samples. */
	public int getAvgDepthCm() {
		long sum = 0;
		for (int i = 0; i < getSampleCount(); i++)
			sum += depthCm(i);
		return (int) Math.round(sum / (double) getSampleCount());
	}

	/** Tank pressure in bar: 200 at the start, 1 bar less per minute, down to 50. */
	public int tankBar(int i) {
		return Math.max(50, 200 - (i + 1) * 4 / 60);
	}

	/**
	 * Encodes the dive as one memory record for the given device type.
	 * 
	 * @param deviceType device type byte (reply to command 0x10)
	 * @param intervalMin surface interval to the previous dive in minutes
	 */
	public byte[] encode(int deviceType, int intervalMin) {
		boolean tmx = deviceType == 50 || deviceType == 23 || deviceType == 65 || deviceType == 66
				|| deviceType == 67;
		byte[] header = tmx ? tmxHeader(intervalMin) : galileoHeader(intervalMin);
		byte[] profile = profile(tmx);
		byte[] record = new byte[header.length + profile.length];
		System.arraycopy(header, 0, record, 0, header.length);
		System.arraycopy(profile, 0, record, header.length, profile.length);
		record[0] = (byte) 0xA5;
		record[1] = (byte) 0xA5;
		record[2] = 0x5A;
		record[3] = 0x5A;
		putU32(record, 4, record.length);
		return record;
	}

	/** 152-byte header, offsets of the 152-byte layout reader. */
	private byte[] galileoHeader(int intervalMin) {
		byte[] h = new byte[152];
		common(h, intervalMin);
		putU16(h, 0x2c, 21); // O2 tank 1
		putU16(h, 0x32, tankBar(getSampleCount() - 1) * 128); // end pressure tank 1
		putU16(h, 0x38, tankBar(-1) * 128); // start pressure tank 1
		putU16(h, 0x42, 140); // ppO2 limit tank 1
		putU16(h, 0x68, minTemp01C); // deco temperature
		return h;
	}

	/** 84-byte header, offsets of the 84-byte layout reader; tanks follow in the profile. */
	private byte[] tmxHeader(int intervalMin) {
		byte[] h = new byte[84];
		common(h, intervalMin);
		putU16(h, 66, minTemp01C); // deco temperature
		return h;
	}

	/** Fields at the same offsets in both layouts (0x08 to 0x2b). */
	private void common(byte[] h, int intervalMin) {
		putU32(h, 8, getImmersion());
		h[16] = (byte) getUtcQuarterHours();
		h[17] = 1; // repetitive number
		h[19] = 100; // battery
		putU16(h, 22, maxDepthCm);
		putU16(h, 24, getAvgDepthCm());
		putU16(h, 26, minutes);
		putU16(h, 28, getMaxTemp01C());
		putU16(h, 30, minTemp01C);
		putU16(h, 32, airTemp01C);
		putU16(h, 38, intervalMin);
	}

	private byte[] profile(boolean tmx) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (tmx) {
			// auxiliary frame FB, size 16, tank 1 (ID 0x20): O2, He, start, end, ppO2 max/min,
			// pairing address, all U16 little-endian
			byte[] f = new byte[17];
			f[0] = (byte) 0xFB;
			f[1] = 16;
			f[2] = 0x20;
			putU16(f, 3, 21);
			putU16(f, 5, 0);
			putU16(f, 7, tankBar(-1) * 128);
			putU16(f, 9, tankBar(getSampleCount() - 1) * 128);
			putU16(f, 11, 140);
			putU16(f, 13, 18);
			out.write(f, 0, f.length);
		}
		int lastDepth = 0;
		int lastTemp = Integer.MIN_VALUE;
		int lastTank = -1;
		for (int i = 0; i < getSampleCount(); i++) {
			int depth = depthCm(i) / 2; // 2 cm units
			int temp = (int) Math.round(waterTemp01C(depthCm(i)) / 4.0); // 0.4 °C units
			int tank = tankBar(i) * 4; // 250 mbar units
			if (temp != lastTemp) {
				out.write(0xF3);
				out.write((temp >> 8) & 0xFF);
				out.write(temp & 0xFF);
				lastTemp = temp;
			}
			if (tank != lastTank) {
				out.write(0xF4);
				out.write((tank >> 8) & 0x0F);
				out.write(tank & 0xFF);
				lastTank = tank;
			}
			int delta = depth - lastDepth;
			if (i > 0 && delta >= -64 && delta <= 63) {
				out.write(delta & 0x7F);
			}
			else {
				out.write(0xF1);
				out.write((depth >> 8) & 0x7F);
				out.write(depth & 0xFF);
			}
			lastDepth = depth;
		}
		return out.toByteArray();
	}

	static void putU16(byte[] b, int pos, int v) {
		b[pos] = (byte) v;
		b[pos + 1] = (byte) (v >> 8);
	}

	static void putU32(byte[] b, int pos, long v) {
		for (int i = 0; i < 4; i++)
			b[pos + i] = (byte) (v >> (8 * i));
	}
}
