/*
 * Builds dive-computer byte images in the test itself and runs them through the parsing chain.
 * DiveParser splits a downloaded dump into dives, DiveFactory turns one record into a typed dive
 * by device code, and DiveDictionary reads values, trends and settings back out. The helpers write
 * little-endian fields at fixed header offsets and copy the profile bytes after the header, so
 * each expected number can be traced from the bytes written. Other tests cover a profile parser on
 * its own, the salt density of an apnea dive, duplicate filtering against a logbook, an unknown
 * device code and a profile cut inside a frame.
 */
package de.dalsavik.jtrak.dc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import de.dalsavik.jtrak.com.DiveParser;
import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.dc.divereaders.DiveFactory;
import de.dalsavik.jtrak.dc.divereaders.ProfileReaderException;
import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecDive;
import de.dalsavik.jtrak.dc.divereaders.smarttec.SmartTecDiveParser;
import de.dalsavik.jtrak.persistence.entities.Aladin13Dive;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.GalileoDive;
import de.dalsavik.jtrak.persistence.entities.SmartComDive;
import de.dalsavik.jtrak.util.DateUtils;

import java.io.ByteArrayOutputStream;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.vecmath.Point3f;

import org.junit.jupiter.api.Test;

/**
 * Raw dive-computer data built here in the layout the header and profile readers read, run through
 * the parsing chain into dives.
 */
class DiveChainTest {

	/**
	 * Epoch milliseconds of 2000-01-01 00:00 UTC, the zero of the time stamps built below.
	 */
	private static final long REF_2000 = Instant.parse("2000-01-01T00:00:00Z").toEpochMilli();

	/** Half seconds since 2000-01-01 GMT, the dive computers' time stamp. */
	private static long immersion(String instant) {
		// Milliseconds since that zero, divided by 500, give half seconds: one minute past it is
		// 60000 ms, which gives 120.
		return (Instant.parse(instant).toEpochMilli() - REF_2000) / 500;
	}

	/**
	 * Little-endian: 620 (0x026C) goes in as 0x6C, then 0x02; bits above 16 are dropped.
	 */
	private static void u16(byte[] b, int pos, int v) {
		b[pos] = (byte) v;
		b[pos + 1] = (byte) (v >> 8);
	}

	/**
	 * Low half first, then the high half, so 0x00012345 is written as 45 23 01 00.
	 */
	private static void u32(byte[] b, int pos, long v) {
		u16(b, pos, (int) v);
		u16(b, pos + 2, (int) (v >> 16));
	}

	/** Marker, size, then the header fields at the offsets of the Galileo reader (152-byte header). */
	private static byte[] galileo(long immersion, int maxDepth, int diveTime, int maxTemp, int minTemp, int... profile) {
		// The record is the 152-byte header plus the profile bytes, and that total is written as
		// its size at offset 4.
		byte[] b = new byte[152 + profile.length];
		// The record start marker; the split test puts a lone A5 00 in the dump, and its count of
		// two dives shows that a partial marker does not start a dive.
		b[0] = (byte) 0xA5; b[1] = (byte) 0xA5; b[2] = 0x5A; b[3] = 0x5A;
		u32(b, 4, b.length);
		u32(b, 8, immersion);
		u16(b, 0x16, maxDepth);
		u16(b, 0x1a, diveTime);
		u16(b, 0x1c, maxTemp);
		u16(b, 0x1e, minTemp);
		// Each profile value is cut to its low byte.
		for (int i = 0; i < profile.length; i++) {
			b[152 + i] = (byte) profile[i];
		}
		return b;
	}

	// water 60 (x4 = 24.0 deg), depths 0, 200, 300 (x2), one delta of +10, back up to 50
	private static final int[] GALILEO_PROFILE = { 0xF3, 0x00, 0x3C, 0xF1, 0x00, 0x00, 0xF1, 0x00, 0xC8,
			0xF1, 0x01, 0x2C, 0x0A, 0xF1, 0x00, 0x32 };

	/**
	 * Collects the y of each trend point, the value the tests compare.
	 */
	private static float[] ys(List<Point3f> points) {
		float[] r = new float[points.size()];
		for (int i = 0; i < r.length; i++) {
			r[i] = points.get(i).y;
		}
		return r;
	}

	@Test
	void downloadedDumpIsSplitIntoGalileoDivesWithTheirValues() throws Exception {
		byte[] first = galileo(immersion("2014-06-15T10:30:00Z"), 620, 41, 268, 235, GALILEO_PROFILE);
		byte[] second = galileo(immersion("2014-06-15T14:00:00Z"), 300, 25, 270, 240, 0xF1, 0x00, 0x00, 0xF1, 0x00, 0x4B);
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		// Three stray bytes come before the first marker and must not become a dive.
		dump.write(new byte[] { 1, 2, 3 });
		dump.write(first);
		dump.write(new byte[] { (byte) 0xA5, 0 });
		dump.write(second);

		DiveParser parser = new DiveParser(dump.toByteArray());
		// Device 21 picks the Galileo reader; the asserts show 4711 stored as the device ID and 7
		// as the software version.
		List<Dive> dives = parser.parseDives((byte) 21, 4711L, 0L, (byte) 7);
		parser.close();

		assertEquals(2, dives.size());
		GalileoDive dive = assertInstanceOf(GalileoDive.class, dives.get(0));
		// The immersion is converted back to epoch milliseconds, closing the round trip begun in
		// immersion().
		assertEquals(Instant.parse("2014-06-15T10:30:00Z").toEpochMilli(),
				DateUtils.getImmersionToTime(DiveDictionary.getPropertyFromDive(DiveDictionary.IMMERSION, dive).longValue()));
		assertEquals(41, DiveDictionary.getPropertyFromDive(DiveDictionary.TIME, dive).intValue());
		assertEquals(620, DiveDictionary.getPropertyFromDive(DiveDictionary.MAX_DEPTH, dive).intValue());
		assertEquals(268, DiveDictionary.getPropertyFromDive(DiveDictionary.MAX_TEMP, dive).intValue());
		assertEquals(235, DiveDictionary.getPropertyFromDive(DiveDictionary.MIN_TEMP, dive).intValue());
		assertEquals(4711L, DiveDictionary.getDeviceID(dive));
		assertEquals(7, DiveDictionary.getSoftwareVersion(dive));
		// Profile depths come out doubled: 0 stays 0, 200 becomes 400, 300 becomes 600, 300 plus
		// the delta of 10 becomes 620, and 50 becomes 100.
		assertEquals(Arrays.toString(new float[] { 0, 400, 600, 620, 100 }),
				Arrays.toString(ys(DiveDictionary.getTrendFrequency(DiveDictionary.FREQ_DEPTH, dive))));
		assertEquals(24.0f, DiveDictionary.getTrendFrequency(DiveDictionary.FREQ_WATER, dive).get(0).y);
		// The second dive's depths of 0 and 75 read as 0 and 150.
		assertEquals(Arrays.toString(new float[] { 0, 150 }),
				Arrays.toString(ys(DiveDictionary.getTrendFrequency(DiveDictionary.FREQ_DEPTH, dives.get(1)))));
	}

	@Test
	void storedSmartComDataBecomesASmartComDive() {
		int[] profile = { 0xFF, 0xC0, 0x00, 0x3C, // water 60 (x4)
				0xFF, 0x00, 0x00, 0x00, // depth 0
				0xFF, 0x00, 0x01, 0xC9, // depth 457 (x2)
				0xFE, 0x02, // two more samples at that depth
				0x00, 0x0A }; // tank delta 0, depth delta +10
		// No marker is written here: the factory is handed the single record, whose 100-byte
		// header is followed by the profile at byte 100.
		byte[] data = new byte[100 + profile.length];
		u32(data, 4, data.length);
		u32(data, 8, immersion("2009-08-01T09:15:00Z"));
		u16(data, 18, 1830);   // max depth
		u16(data, 20, 33);     // dive time
		u16(data, 22, 152);    // min temperature
		// Pressures are stored times 128: 25600 and 7680 read back as 200 and 60.
		u16(data, 30, 200 * 128); // tank start pressure
		u16(data, 32, 60 * 128);  // tank end pressure
		for (int i = 0; i < profile.length; i++) {
			data[100 + i] = (byte) profile[i];
		}

		// Device 20 gives a SmartComDive, and 3 comes back as its software version.
		SmartComDive dive = assertInstanceOf(SmartComDive.class, DiveFactory.createDive((byte) 20, 99L, data, 0L, (byte) 3));

		assertEquals(Instant.parse("2009-08-01T09:15:00Z").toEpochMilli(),
				DateUtils.getImmersionToTime(DiveDictionary.getPropertyFromDive(DiveDictionary.IMMERSION, dive).longValue()));
		assertEquals(33, DiveDictionary.getPropertyFromDive(DiveDictionary.TIME, dive).intValue());
		assertEquals(1830, DiveDictionary.getPropertyFromDive(DiveDictionary.MAX_DEPTH, dive).intValue());
		assertEquals(152, DiveDictionary.getPropertyFromDive(DiveDictionary.MIN_TEMP, dive).intValue());
		assertEquals(3, DiveDictionary.getSoftwareVersion(dive));
		// 457 doubles to 914, the repeat frame adds two more samples at 914, and the +10 delta
		// gives 467, which reads as 934.
		assertEquals(Arrays.toString(new float[] { 0, 914, 914, 914, 934 }),
				Arrays.toString(ys(DiveDictionary.getTrendFrequency(DiveDictionary.FREQ_DEPTH, dive))));
		// The fourth water point holds 24.0, from the value 60 times 4.
		assertEquals(24.0f, DiveDictionary.getTrendFrequency(DiveDictionary.FREQ_WATER, dive).get(3).y);
		assertEquals(200, dive.getEquipment().getBottles().get(0).getStartPressure());
		assertEquals(60, dive.getEquipment().getBottles().get(0).getEndPressure());
	}

	@Test
	void smartTecAndSmartZDivesKeepTheirWaterTemperature() {
		int[] profile = { 0xFF, 0x80, 0x00, 0x3C, // water 60 (x4)
				0xFF, 0x00, 0x00, 0x64, // depth 100
				0xFE, 0x02 }; // two more samples
		// A 132-byte header with the profile right after it; the same bytes go through device
		// codes 24 and 28.
		byte[] data = new byte[132 + profile.length];
		u32(data, 4, data.length);
		u32(data, 8, immersion("2011-05-01T08:00:00Z"));
		for (int i = 0; i < profile.length; i++) {
			data[132 + i] = (byte) profile[i];
		}

		for (byte device : new byte[] { 24, 28 }) {
			Dive dive = DiveFactory.createDive(device, 5L, data, 0L, (byte) 2);
			assertEquals(24.0f, DiveDictionary.getTrendFrequency(DiveDictionary.FREQ_WATER, dive).get(0).y);
		}
	}

	@Test
	void aSmartTecProfileTellsLargeTankDeltasFromLargeTemperatureDeltas() {
		SmartTecDive dive = new SmartTecDive((byte) 3);
		dive.setProfilData(new byte[] { (byte) 0xFF, (byte) 0xC0, 0x00, 0x64, // tank 1 at 100
				(byte) 0xFF, 0x00, 0x00, 0x0A, // depth 10
				(byte) 0xE0, 0x05, // large tank delta +5
				(byte) 0xF8, 0x07, // large temperature delta +7
				(byte) 0xFE, 0x01, 0x00 }); // one more sample

		// Parses only the profile bytes set above, with no header, and fills the tank and
		// temperature arrays.
		SmartTecDiveParser.parseProfil(dive);

		int[] tank = dive.getTank_250mb_res();
		// The 0xE0 frame added its 5 to the tank value of 100.
		assertEquals(105, tank[tank.length - 1]);
		int[] temperature = dive.getTempTrend_01C_Range();
		// The 0xF8 frame's 7 lands in the temperature trend, times 4.
		assertEquals(7 * 4, temperature[temperature.length - 1]);
	}

	@Test
	void anAladinApneaDiveHasFreshWaterDensity() {
		Aladin13Dive dive = new Aladin13Dive();
		dive.setSettings1(512L); // apnea mode

		// The settings value 512 (bit 0x200) gives a density of 1.0 within 1e-6.
		assertEquals(1.0, DiveDictionary.getSaltDensity(dive), 1e-6);
	}

	@Test
	void aDiveAlreadyInTheLogbookIsLeftOutOfTheDownload() {
		// inLog and again are built from identical bytes; newer starts on the next day.
		Dive inLog = DiveFactory.createDive((byte) 21, 1L, galileo(immersion("2014-06-15T10:30:00Z"), 620, 41, 268, 235, GALILEO_PROFILE));
		Dive again = DiveFactory.createDive((byte) 21, 1L, galileo(immersion("2014-06-15T10:30:00Z"), 620, 41, 268, 235, GALILEO_PROFILE));
		Dive newer = DiveFactory.createDive((byte) 21, 1L, galileo(immersion("2014-06-16T08:00:00Z"), 620, 41, 268, 235, GALILEO_PROFILE));
		List<Dive> log = new Vector<Dive>();
		log.add(inLog);
		List<Dive> downloaded = new ArrayList<Dive>();
		downloaded.add(newer);
		downloaded.add(again);

		// The result keeps the logbook's dive first and adds only the downloaded dive not already
		// there: again matches inLog and is dropped.
		List<Dive> result = DiveDictionary.getNonDuplicatedDiveList(log, downloaded);

		assertEquals(2, result.size());
		assertSame(inLog, result.get(0));
		assertSame(newer, result.get(1));
	}

	@Test
	void unknownDevicesAreSkippedAndACutProfileIsAnError() {
		byte[] dive = galileo(immersion("2014-06-15T10:30:00Z"), 620, 41, 268, 235, GALILEO_PROFILE);
		DiveParser parser = new DiveParser(dive);
		// The unknown device code 99 yields an empty list, not an exception.
		assertEquals(0, parser.parseDives((byte) 99, 1L, 0L).size());

		// the profile ends inside an absolute depth frame
		byte[] cut = galileo(immersion("2014-06-15T10:30:00Z"), 620, 41, 268, 235, 0xF1, 0x00, 0x00, 0xF1, 0x00);
		// Ending on F1 00 with no last byte makes the three-argument createDive throw instead of
		// returning a partial dive.
		assertThrows(ProfileReaderException.class, () -> DiveFactory.createDive((byte) 21, 1L, cut));
	}
}
