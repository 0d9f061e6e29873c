/*
 * Decodes dive logs for a dive computer of device type 19: a fixed header read by offset, then a
 * compact profile stream of variable-length records. executeParse hands the whole buffer to the
 * inherited parseDives, while parseProfil runs only readData on a dive's stored profile bytes.
 * readData scans the stream once to size three trend arrays, then decodes it again. During that
 * second pass it keeps running depth, temperature and alarm values, and depth and time records
 * append them to the arrays. Position is tracked by two counters, pos and currentDivePos, which
 * the readers advance together.
 */
package de.dalsavik.jtrak.dc.aladin_20;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.DiveParser;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.Vector;

import org.apache.log4j.Logger;

public class AladinDiveParser_20 extends DiveParser
{
	private final static int FLAG_NO_FLAG = -1;
	private final static int FLAG_DELTA_DEPTH = 0;
	private final static int FLAG_ALL_ALARMS_ATT = 1;
	private final static int FLAG_DELTA_WATER_TEMP = 2;
	private final static int FLAG_LARGE_DELTA_DEPTH = 4;
	private final static int FLAG_LARGE_DELTA_WATER_TEMP = 5;
	private final static int FLAG_ALARMS_ATT = 6;
	private final static int FLAG_TIME_INFO = 7;
	private final static int FLAG_ABSOLUTE_DEPTH = 8;
	private final static int FLAG_ABSOLUTE_WATER_TEMP = 9;
	private final static int FLAG_APNEA_SINGLE_RECORD = 0x11;

	private static Logger logger = Logger.getLogger(AladinDiveParser_20.class);

	/**
	 * Private so that instances come only from the two static entry points.
	 */
	private AladinDiveParser_20(final byte[] pv_data, final long pv_ID, final long pv_timecounter)
	{
		super(pv_data, pv_ID, pv_timecounter);
	}

	public static Vector<Dive> executeParse(final byte[] pv_data, final long pv_ID, final long pv_timecounter)
	{
		final AladinDiveParser_20 lv_parser = new AladinDiveParser_20(pv_data, pv_ID, pv_timecounter);
		return lv_parser.parseDives();
	}

	public static void parseProfil(final Dive pvDive)
	{
		// The timecounter is 0 here, and the cast requires a dive that was created as
		// AladinDive_20.
		final AladinDiveParser_20 lv_parser = new AladinDiveParser_20(pvDive.getProfilData(), pvDive.getDeviceID(), 0);
		lv_parser.currentDive = (AladinDive_20) pvDive;
		// The profile array holds only stream bytes, so reading starts at 0, and currentDiveSize
		// is the bound that readFollowFlag checks.
		lv_parser.currentDivePos = 0;
		lv_parser.currentDiveSize = pvDive.getProfilData().length - 1;
		lv_parser.readData();
	}

	@Override
	protected void initDive()
	{
		currentDive = new AladinDive_20((byte) 3);
		currentDive.setDeviceID(DEVICE_ID);
	}

	@Override
	protected void readHeader()
	{

		final AladinDive_20 lvDive = (AladinDive_20) currentDive;
		currentDive.setDeviceType((byte) 19);
		// Jumps 60 bytes ahead to read the 32-bit settings word first, because setApnea tests a
		// bit of it and several later fields are stored only for apnea dives. pos -= 64 (60 plus
		// the 4 bytes read) returns to the header start, and currentDivePos is not moved by this
		// detour.
		pos += 60;
		read32();
		currentDive.setDiveSettings(ByteUtils.ByteToU32(digitBuffer)); // Bitcodierte
		// Tauchgaenge
		lvDive.setApnea(); // Apnoe oder mit Flasche tauchen
		pos -= 64;
		if ( lvDive.isApneaOn() )
		{
			logger.debug("Apnea!");
		}

		skip(4);
		currentDivePos += 4;

		read32(); // Groesse eines Dives
		currentDivePos += 4;
		currentDiveSize = ByteUtils.ByteToU32(digitBuffer);
		// After the 8 bytes just read, pos - 8 is the dive start. The declared size is clamped to
		// the bytes left from there and to at least zero, so a declared 0x400 with 0x300 bytes
		// left becomes 0x300 and the copy below stays in bounds.
		final int lv_dive_size = (int) Math.max(0L, Math.min(currentDiveSize, (long) buf.length - (pos - 8)));
		currentDiveSize = lv_dive_size;
		logger.debug("dive data size: " + currentDiveSize);

		// Rohdaten
		byte[] rawData = new byte[lv_dive_size];
		System.arraycopy(buf, pos - 8, rawData, 0, (int) currentDiveSize);
		currentDive.setRawData(rawData);

		read32(); // Immersion
		currentDivePos += 4;
		long immersion = ByteUtils.ByteToU32(digitBuffer);
		currentDive.setImmersion(immersion);
		logger.debug("dive Immersion: " + currentDive.getImmersion());

		skip(4);
		currentDivePos += 4;

		read8(); // Zeitoffset in 15-Minuten-Schritten
		// The signed byte is multiplied by 1800 and then by 500, so a value of 2 gives 1,800,000,
		// which is 30 minutes in milliseconds. Negative bytes give negative offsets.
		immersionOffset = (digitBuffer[0] * 15 * 60 * 2);
		currentDive.setTimeOffset(immersionOffset * 500L);
		currentDivePos += 1;

		skip(1);
		currentDivePos += 1;

		read8(); // MB-Level
		currentDivePos += 1;

		currentDive.setMBLevel(ByteUtils.ByteToU8(digitBuffer[0]));
		logger.debug("MB-Level: " + currentDive.getMBLevel());

		read8(); // Oberflaechenpause (Apnoe)
		currentDivePos += 1;

		// Apnea-only fields are still read when apnea is off, so the position keeps moving; only
		// the store is skipped.
		if ( lvDive.isApneaOn() )
		{
			lvDive.setSurfaceInterval(ByteUtils.ByteToU8(digitBuffer[0]));
		}

		read16(); // Warnungen
		currentDivePos += 2;

		// Only digitBuffer[0] of the 16-bit field is kept.
		currentDive.setWarnings(digitBuffer[0]); // Warnings

		read16(); // Maximale Tiefe
		currentDivePos += 2;

		currentDive.setMaxDepth(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Maximal Depth: " + currentDive.getMaxDepth());

		read16(); // Durchschnittstiefe
		currentDivePos += 2;

		currentDive.setAverageDepth(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Average Depth: " + currentDive.getAverageDepth());

		read16(); // Tauchzeit
		currentDivePos += 2;

		currentDive.setDiveTime(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Dive Time: " + currentDive.getDiveTime());

		read16(); // Maximale Temperatur
		currentDivePos += 2;

		currentDive.setMaxTemp(ByteUtils.ByteToS16(digitBuffer));
		logger.debug("Maximum Temperature: " + currentDive.getMaxTemp());

		read16(); // Minimale Temperatur
		currentDivePos += 2;

		currentDive.setMinTemp(ByteUtils.ByteToS16(digitBuffer));
		logger.debug("Minimum Temperature: " + currentDive.getMinTemp());

		read16(); // Lufttemperatur
		currentDivePos += 2;

		currentDive.setAirTemp(ByteUtils.ByteToS16(digitBuffer));

		read8(); // O2 Mischung
		currentDivePos += 1;
		currentDive.setO2mixture(ByteUtils.ByteToU8(digitBuffer[0])); // Sauerstoffanteil
		logger.debug("O2 mixture: " + currentDive.getO2mixture());

		read8(); // O2 Mischung 2
		currentDivePos += 1;
		currentDive.setO2mixture2(ByteUtils.ByteToU8(digitBuffer[0])); // Sauerstoffanteil

		read8(); // O2 Mischung D
		currentDivePos += 1;
		currentDive.setO2mixtureD(ByteUtils.ByteToU8(digitBuffer[0])); // Sauerstoffanteil

		skip(1); // Reserviert
		currentDivePos += 1;

		skip(1); // Reserviert
		currentDivePos += 1;

		read8(); // Wasserdichte
		currentDivePos += 1;

		if ( lvDive.isApneaOn() )
		{
			lvDive.setWaterDensity(ByteUtils.ByteToU8(digitBuffer[0]));
		}

		read16(); // Intervall
		currentDivePos += 2;

		currentDive.setInterval(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Interval : " + currentDive.getInterval());

		read16(); // CNS O2
		currentDivePos += 2;

		currentDive.setCNS(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("CNC O2 after: " + currentDive.getCNS());

		read16(); // Hoehe
		currentDivePos += 2;

		currentDive.setAltiuideClass(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Altiuide Class: " + currentDive.getAltiuideClass());

		read16(); // Longest immersion
		currentDivePos += 2;

		if ( lvDive.isApneaOn() )
		{
			lvDive.setLongestImmersion(ByteUtils.ByteToU16(digitBuffer));
		}

		read16(); // Number of immersions
		currentDivePos += 2;

		if ( lvDive.isApneaOn() )
		{
			lvDive.setNumberOfImmersions(ByteUtils.ByteToU16(digitBuffer));
		}

		read16();
		currentDivePos += 2;

		read16(); // depth limit
		currentDivePos += 2;

		if ( lvDive.isApneaOn() )
		{
			lvDive.setDepthLimit(ByteUtils.ByteToU16(digitBuffer));
		}

		read16(); // Max. Aufstiegsgeschwindigkeit
		currentDivePos += 2;

		if ( lvDive.isApneaOn() )
		{
			lvDive.setMaxAscentSpeed(ByteUtils.ByteToU16(digitBuffer));
		}

		read16(); // Entsaettigung vorher
		currentDivePos += 2;

		currentDive.setDesatBefore(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("desat before: " + currentDive.getDesatBefore());

		read16();
		currentDivePos += 2;

		read16(); // Tauchgangseinstellungen
		skip(2);
		currentDivePos += 4;

		// Replaces the 32-bit settings read at offset 60 with this signed 16-bit value. The apnea
		// flag set from the first read is not recomputed.
		currentDive.setDiveSettings(ByteUtils.ByteToS16(digitBuffer)); // Bitcodierte
		// Tauchgaenge
		logger.error("Divesettings " + currentDive.getDiveSettings());

		read32();
		currentDivePos += 4;

		read16();
		currentDivePos += 2;

		skip(6);
		currentDivePos += 6;

		skip(10); // Reserviert
		skip(30);

		// Accounts for both skips above, keeping currentDivePos in step with pos for the size
		// check in readFollowFlag.
		currentDivePos += 40;

		logger.info("pos: " + currentDivePos + " leaved");

	}

	@Override
	protected void readData()
	{
		final AladinDive_20 lvDive = (AladinDive_20) currentDive;
		// Must run before the loop: it sizes the arrays that step writes into and restores pos and
		// currentDivePos afterwards.
		initTrendArrays();

		int lv_next_flag;
		do
		{
			// readFollowFlag only peeks; the matching reader consumes the whole record, flag byte
			// included. Flags without a case here cannot occur, because FLAG_NO_FLAG ends the
			// loop.
			lv_next_flag = readFollowFlag();
			switch (lv_next_flag)
			{
				case FLAG_ALARMS_ATT:
					readAlarmsAtt();
					break;
				case FLAG_ALL_ALARMS_ATT:
					readAllAlarmsAtt();
					break;
				case FLAG_ABSOLUTE_WATER_TEMP:
					readAbsoluteTemp();
					break;
				case FLAG_ABSOLUTE_DEPTH:
					readAbsoluteDepth();
					break;
				case FLAG_LARGE_DELTA_WATER_TEMP:
					readLargeDeltaTemp();
					break;
				case FLAG_LARGE_DELTA_DEPTH:
					readLargeDeltaDepth();
					break;
				case FLAG_TIME_INFO:
					readTimeInfo();
					break;
				case FLAG_DELTA_DEPTH:
					readDeltaDepth();
					break;
				case FLAG_DELTA_WATER_TEMP:
					readDeltaTemp();
					break;
			}
		} while (lv_next_flag != FLAG_NO_FLAG);
		// Fills the final slot with the values left after the last record.
		closeTrendArrays();

		lvDive.setTempTrend_04_Range(temperature_trend);
		lvDive.setDepth_2mbar_Range(depth_trend);
		lvDive.setAllarmsAttentionsData(alarms_att_trend);
	}

	/**
	 * Scans the profile once to size the trend arrays, then restores the read position.
	 */
	private void initTrendArrays()
	{
		final int lv_orig_pos = pos;
		final int lv_orig_dive_pos = currentDivePos;
		int lv_next_flag;
		int lv_dive_time = 0;
		boolean lv_pos_used = false; // true: last flag did not advance the time

		do
		{
			lv_next_flag = readFollowFlag();
			logger.debug("Flag: " + lv_next_flag + " // Divetime: " + lv_dive_time);
			if ( lv_next_flag == FLAG_NO_FLAG )
			{
				break;
			}
			// The first record reserves one slot for the final state that closeTrendArrays writes.
			if ( lv_dive_time == 0 )
			{
				lv_dive_time++;
			}

			switch (lv_next_flag)
			{
				case FLAG_ALARMS_ATT:
					skip(1);
					currentDivePos++;
					lv_pos_used = true;
					break;
				case FLAG_ALL_ALARMS_ATT:
					skip(2);
					currentDivePos += 2;
					lv_pos_used = true;
					break;
				case FLAG_ABSOLUTE_WATER_TEMP:
					skip(3);
					currentDivePos += 3;
					lv_pos_used = true;
					break;
				case FLAG_ABSOLUTE_DEPTH:
					lv_dive_time++;
					skip(3);
					currentDivePos += 3;
					lv_pos_used = false;
					break;
				case FLAG_LARGE_DELTA_WATER_TEMP:
					skip(2);
					currentDivePos += 2;
					lv_pos_used = true;
					break;
				case FLAG_LARGE_DELTA_DEPTH:
					lv_dive_time++;
					skip(2);
					currentDivePos += 2;
					lv_pos_used = false;
					break;
				case FLAG_DELTA_WATER_TEMP:
					skip(1);
					currentDivePos += 1;
					lv_pos_used = true;
					break;
				case FLAG_TIME_INFO:
					// TIME_INFO carries its step count in the low 5 bits, read without advancing
					// pos, so 0xC3 counts 3 samples.
					byte t = buf[pos];
					t = (byte) (t & 0x1F);

					lv_dive_time += ByteUtils.ByteToU8(t);
					skip(1);
					currentDivePos += 1;
					lv_pos_used = false;
					break;
				case FLAG_DELTA_DEPTH:
					lv_dive_time++;
					skip(1);
					currentDivePos += 1;
					lv_pos_used = false;
					break;
			}
		} while (lv_next_flag != FLAG_NO_FLAG);

		pos = lv_orig_pos;
		currentDivePos = lv_orig_dive_pos;

		// Example: absolute depth, delta depth, delta temp counts 1+1+1 = 3 and ends on a non-time
		// record, so 3 slots are kept. Slots 0 and 1 come from step and slot 2 from
		// closeTrendArrays. Without the trailing temperature record the count drops to 2.
		if ( !lv_pos_used && (lv_dive_time > 0) )
		{
			lv_dive_time--;
		}

		temperature_trend = new int[lv_dive_time];
		depth_trend = new int[lv_dive_time];
		alarms_att_trend = new byte[lv_dive_time];
		trend_count = 0;
	}

	private void closeTrendArrays()
	{
		// An empty stream yields arrays of length 0, so there is no slot to write.
		if ( depth_trend.length == 0 )
		{
			return;
		}
		// The last slot always receives the final values. It is the reserved extra slot when the
		// stream ended on a temperature or alarm record; otherwise it rewrites what step stored.
		depth_trend[depth_trend.length - 1] = iv_depth;
		temperature_trend[depth_trend.length - 1] = iv_temp;
		alarms_att_trend[depth_trend.length - 1] = iv_alarms;
	}

	/**
	 * @return the number for the following flag
	 */
	private int readFollowFlag()
	{

		byte follow = 0;

		// Returns FLAG_NO_FLAG at the end of the buffer or of the dive. This is what terminates
		// both passes.
		if ( available() <= 0 || currentDivePos >= currentDiveSize ) { return FLAG_NO_FLAG; }

		follow = buf[pos];

		// follow is a signed byte compared as an int, so 0xFFFFFFFF means byte 0xFF. It starts a
		// two-byte all-alarms record only if the next byte has its top bit clear; any other 0xFF
		// ends the stream.
		if ( follow == 0xFFFFFFFF)
		{
			if ( (available() > 1) && ((currentDivePos + 1) < currentDiveSize) )
			{
				follow = buf[pos + 1];
				if ( (follow & 0xFFFFFF80) == 0x00000000)
				{
					return (available() > 3) ? FLAG_ALL_ALARMS_ATT : FLAG_NO_FLAG;
				}
			}
			return FLAG_NO_FLAG;
		}
		else if ( (follow & 0xFFFFFFFE) == 0xFFFFFFFE)
		{
			return (available() > 2) ? FLAG_ABSOLUTE_WATER_TEMP : FLAG_NO_FLAG;
		}
		else if ( (follow & 0xFFFFFFFC) == 0xFFFFFFFC)
		{
			return (available() > 2) ? FLAG_ABSOLUTE_DEPTH : FLAG_NO_FLAG;
		}
		else if ( (follow & 0xFFFFFFFC) == 0xFFFFFFF8)
		{
			return (available() > 1) ? FLAG_LARGE_DELTA_WATER_TEMP : FLAG_NO_FLAG;
		}
		else if ( (follow & 0xFFFFFFF0) == 0xFFFFFFF0)
		{
			return (available() > 1) ? FLAG_LARGE_DELTA_DEPTH : FLAG_NO_FLAG;
		}
		else if ( (follow & 0xFFFFFFF0) == 0xFFFFFFE0)
		{
			return (available() > 1) ? FLAG_ALARMS_ATT : FLAG_NO_FLAG;
		}
		else if ( (follow & 0xFFFFFFE0) == 0xFFFFFFC0)
		{
			return FLAG_TIME_INFO;
		}
		else if ( (follow & 0xFFFFFFC0) == 0xFFFFFF80)
		{
			return FLAG_DELTA_WATER_TEMP;
		}
		else if ( (follow & 0xFFFFFF80) == 0x00000000)
		{
			return (available() > 1) ? FLAG_DELTA_DEPTH : FLAG_NO_FLAG;
		}

		return FLAG_NO_FLAG;
	}

	private void readDeltaDepth()
	{
		read8();
		currentDivePos += 1;
		// The flag and the delta share one byte: ByteToS7 is applied to the whole byte with its
		// clear top bit. The result is added to the running depth.
		iv_depth += ByteUtils.ByteToS7(digitBuffer[0]);
		logger.debug("DELTA_DEPTH: " + iv_depth + ", pos: " + (currentDivePos - 2));
		// Each depth record produces exactly one trend sample, matching the count in
		// initTrendArrays.
		step(1);
	}

	private void readDeltaTemp()
	{
		read8();
		currentDivePos += 1;
		iv_temp += ByteUtils.ByteToS6(digitBuffer[0]);
		logger.debug("DELTA_TEMP: " + iv_temp);

	}

	private void readAllAlarmsAtt()
	{
		read16();
		currentDivePos += 2;
		// Byte 0 is the 0xFF flag, so the alarm value is byte 1.
		iv_alarms = digitBuffer[1];

	}

	private void readLargeDeltaDepth()
	{
		read16();
		currentDivePos += 2;
		iv_depth += ByteUtils.ByteToS11(new byte[] { digitBuffer[0], digitBuffer[1] });
		logger.debug("LARGE_DELTA_DEPTH: " + iv_depth);
		step(1);
	}

	private void readLargeDeltaTemp()
	{
		read16();
		currentDivePos += 2;
		iv_temp += ByteUtils.ByteToS10(new byte[] { digitBuffer[0], digitBuffer[1] });
		logger.debug("LARGE_DELTA_TEMP: " + iv_temp);

	}

	private void readAlarmsAtt()
	{
		logger.debug("ALLARMS_ATT");
		read8();
		currentDivePos += 1;
		iv_alarms = digitBuffer[0];
	}

	private void readTimeInfo()
	{
		read8();
		currentDivePos += 1;
		// The low 5 bits give the number of samples that repeat the current values, so 0 appends
		// none.
		final int lv_int = ByteUtils.ByteToU8((byte) (digitBuffer[0] & 0x1F));
		logger.debug("TIME_INFO: " + lv_int);
		step(lv_int);
	}

	private void readAbsoluteDepth()
	{
		read24();
		currentDivePos += 3;
		// Byte 0 is the flag byte and is dropped, and bytes 2 and 1 are passed in that order. The
		// absolute value replaces the running depth instead of adding to it.
		iv_depth = ByteUtils.ByteToS16(new byte[] { digitBuffer[2], digitBuffer[1] });
		logger.debug("ABSOLUTE_DEPTH: " + iv_depth);
		step(1);
	}

	private void readAbsoluteTemp()
	{
		read24();
		currentDivePos += 3;
		// Same layout as absolute depth; it sets the running temperature but appends no sample.
		iv_temp = ByteUtils.ByteToS16(new byte[] { digitBuffer[2], digitBuffer[1] });
		logger.debug("ABSOLUTE_TEMP: " + iv_temp);

	}

	/**
	 * Appends the current depth, temperature and alarm values to the trends pv times.
	 */
	private void step(final int pv)
	{
		// Stays inside the arrays only because initTrendArrays counted exactly the same steps; a
		// pv of 0 appends nothing.
		for (int i = 0; i < pv; i++)
		{
			depth_trend[trend_count] = iv_depth;
			temperature_trend[trend_count] = iv_temp;
			alarms_att_trend[trend_count] = iv_alarms;
			trend_count++;
		}
	}

	public int iv_version = 0;
	private int[] temperature_trend = null;
	/**
	 * The running values start at 0 for each parser and carry across records until a delta adds to
	 * them or an absolute record replaces them.
	 */
	private int iv_temp;
	private int[] depth_trend = null;
	private int iv_depth;
	private byte iv_alarms;
	private byte[] alarms_att_trend = null;
	private int trend_count = 0;

}
