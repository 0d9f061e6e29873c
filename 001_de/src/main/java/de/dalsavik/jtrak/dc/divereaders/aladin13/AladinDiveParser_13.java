/*
 * Decodes an Aladin-type dive record into a dive object. readHeader reads header fields at fixed
 * offsets and copies the record's raw bytes. readData then walks variable-length profile records,
 * each picked out by readFollowFlag from the leading bits of its first byte. Each record's reader
 * updates the running depth, temperature or alarm state, and depth and time records append that
 * state through step. initTrendArrays sizes the arrays in a dry pass and then restores pos and
 * currentDivePos, so both passes must consume the same length for each record.
 */
package de.dalsavik.jtrak.dc.divereaders.aladin13;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.DiveParser;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Parser for Aladin-Devices
 */
public class AladinDiveParser_13 extends DiveParser
{
	/**
	 * readFollowFlag returns this when the record ends, the bytes run out, a payload would not
	 * fit, or the byte matches no code; it ends both scan loops.
	 */
	private final static int FLAG_NO_FLAG = -1;

	private final static int FLAG_DELTA_DEPTH				= 0;
	private final static int FLAG_ALL_ALARMS_ATT			= 1;
	private final static int FLAG_DELTA_WATER_TEMP			= 2;
	private final static int FLAG_LARGE_DELTA_DEPTH			= 4;
	private final static int FLAG_LARGE_DELTA_WATER_TEMP	= 5;
	private final static int FLAG_ALARMS_ATT				= 6;
	private final static int FLAG_TIME_INFO					= 7;
	private final static int FLAG_ABSOLUTE_DEPTH			= 8;
	private final static int FLAG_ABSOLUTE_WATER_TEMP		= 9;

	private static Logger	logger	= Logger.getLogger(AladinDiveParser_13.class);


	/** Dive-Data-Layout version. */
	public int		iv_version		= 0;


	/**
	 * Per-sample series: initTrendArrays allocates them, step fills them, and closeTrendArrays may
	 * set a final slot.
	 */
	private int[]						temperature_trend	= null;
	private int[]						depth_trend			= null;
	private byte[]						alarms_att_trend	= null;
	
	/**
	 * Running state: absolute records overwrite it, delta records add to it, and step copies it
	 * into the arrays at trend_count.
	 */
	private int							iv_temp;
	private int							iv_depth;
	private byte						iv_alarms;
	private int							trend_count			= 0;
	
	private AladinDiveParser_13(byte[] data, long pv_ID, long pv_timecounter)
	{
		super(data, pv_ID, pv_timecounter);
	}


	@Override
	protected void readHeader()
	{
		currentDive.setDeviceType((byte) 18);

		skip(4);
		currentDivePos += 4;

		this.read32();
		currentDivePos += 4;
		this.currentDiveSize = ByteUtils.ByteToU32(digitBuffer); // get the dive-size

		logger.debug("dive data size: " + this.currentDiveSize);

		// The record starts 8 bytes back, at the skipped word. The copy is clamped to the bytes
		// left and never goes below zero: size 500 with 300 left copies 300.
		long lv_available = buf.length - (long) (this.pos - 8);
		int lv_raw_size = (int) Math.max(0L, Math.min(this.currentDiveSize, lv_available));
		byte[] rawData = new byte[lv_raw_size];
		System.arraycopy(buf, this.pos - 8, rawData, 0, lv_raw_size);
		currentDive.setRawData(rawData);

		this.read32();
		currentDivePos += 4;
		long immersion = ByteUtils.ByteToU32(digitBuffer);
		currentDive.setImmersion(immersion);

		logger.debug("dive Immersion: " + immersion);

		skip(4);
		currentDivePos += 4;
		read8();
		// The byte is signed and scaled by 15*60*2, then by 500 for the time offset: 2 gives 3600
		// and 1,800,000.
		this.immersionOffset = digitBuffer[0] * 15 * 60 * 2;

		currentDive.setTimeOffset((long) this.immersionOffset * 500);

		currentDivePos += 1;

		skip(1);
		currentDivePos += 1;

		read8();
		currentDivePos += 1;

		currentDive.setMBLevel(ByteUtils.ByteToU8(digitBuffer[0]));
		logger.debug("MB-Level: " + currentDive.getMBLevel());

		skip(1);
		currentDivePos += 1;

		read16();
		currentDivePos += 2;
		currentDive.setWarnings(digitBuffer[0]);

		read16();
		currentDivePos += 2;
		currentDive.setMaxDepth(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Maximal Depth: " + currentDive.getMaxDepth());

		read16();
		currentDivePos += 2;
		currentDive.setDiveTime(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Dive Time: " + currentDive.getDiveTime());

		read16();
		currentDivePos += 2;
		currentDive.setMinTemp(ByteUtils.ByteToS16(digitBuffer));
		logger.debug("Minimum Temperature: " + currentDive.getMinTemp());

		read16();
		currentDivePos += 2;
		currentDive.setAirTemp(ByteUtils.ByteToS16(digitBuffer));

		read16();
		currentDivePos += 2;
		// Values of 100 or more are only logged.
		if (ByteUtils.ByteToU16(digitBuffer) < 100)
		{
			currentDive.setO2mixture(ByteUtils.ByteToU16(digitBuffer));
			logger.debug("O2 mixture: " + currentDive.getO2mixture());
		}
		else
		{
			logger.debug("O2 mixture out of range");
		}

		skip(1);
		currentDivePos += 1;
		skip(1);
		currentDivePos += 1;


		read16();
		currentDivePos += 2;
		currentDive.setInterval(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Interval : " + currentDive.getInterval());

		read16();
		currentDivePos += 2;

		read16();
		currentDivePos += 2;
		currentDive.setAltiuideClass(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Altiuide Class: " + currentDive.getAltiuideClass());

		read16();
		currentDivePos += 2;
		read16();
		currentDivePos += 2;
		read16();
		currentDivePos += 2;
		read16();
		currentDivePos += 2;
		read16();
		currentDivePos += 2;
		currentDive.setDesatBefore(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("desat before: " + currentDive.getDesatBefore());
		read16();
		currentDivePos += 2;
		read16();
		skip(2);
		currentDivePos += 4;

		currentDive.setDiveSettings(ByteUtils.ByteToS16(digitBuffer));
		logger.error("Divesettings " + currentDive.getDiveSettings());

		read32();
		currentDivePos += 4;
		read16();
		currentDivePos += 2;

		skip(6);
		currentDivePos += 6;

		skip(40);
		currentDivePos += 40;

		logger.info("pos: " + currentDivePos + " leaved");
	}


	@Override
	protected void readData()
	{
		AladinDive13 lvDive = (AladinDive13) currentDive;

		// Must come first, since step writes into the arrays by index.
		initTrendArrays();

		int lv_next_flag;

		for (;;)
		{
			lv_next_flag = this.readFollowFlag();
			if (lv_next_flag == FLAG_NO_FLAG)
				break; // no more Blocks

			switch (lv_next_flag)
			{
				case FLAG_DELTA_DEPTH:
					readDeltaDepth();
					break;
				case FLAG_ALL_ALARMS_ATT:
					readAllAlarmsAtt();
					break;
				case FLAG_DELTA_WATER_TEMP:
					readDeltaTemp();
					break;
				case FLAG_LARGE_DELTA_DEPTH:
					readLargeDeltaDepth();
					break;
				case FLAG_LARGE_DELTA_WATER_TEMP:
					readLargeDeltaTemp();
					break;
				case FLAG_ALARMS_ATT:
					readAlarmsAtt();
					break;
				case FLAG_TIME_INFO:
					readTimeInfo();
					break;
				case FLAG_ABSOLUTE_DEPTH:
					readAbsoluteDepth();
					break;
				case FLAG_ABSOLUTE_WATER_TEMP:
					readAbsoluteTemp();
					break;
			}
		}

		closeTrendArrays();

		// data read - put arrays as data on the dive oject
		lvDive.setTempTrend_04_Range(temperature_trend);
		lvDive.setDepth_2mbar_Range(depth_trend);
		lvDive.setAllarmsAttentionsData(alarms_att_trend);
	}


	/**
	 * Counts samples by skipping each record's payload length, the same lengths the read methods
	 * consume. The first record sets the count to 1. Each depth record adds 1, and each time
	 * record adds its low 5 bits.
	 */
	private void initTrendArrays()
	{
		int lv_orig_pos = this.pos;
		int lv_orig_dive_pos = this.currentDivePos;

		int lv_dive_time = 0;
		boolean lv_pos_used = false;
		int lv_next_flag;

		for (;;)
		{
			lv_next_flag = this.readFollowFlag();
			logger.debug("Flag: " + lv_next_flag + " // Divetime: " + lv_dive_time);

			if (lv_next_flag == FLAG_NO_FLAG)
				break;

			if (lv_dive_time == 0)
				lv_dive_time = 1;

			switch (lv_next_flag)
			{
				case FLAG_DELTA_DEPTH:
					lv_dive_time += 1;
					skip(1);
					currentDivePos += 1;
					lv_pos_used = false;
					break;
				case FLAG_ALL_ALARMS_ATT:
					skip(2);
					currentDivePos += 2;
					lv_pos_used = true;
					break;
				case FLAG_DELTA_WATER_TEMP:
					skip(1);
					currentDivePos += 1;
					lv_pos_used = true;
					break;
				case FLAG_LARGE_DELTA_DEPTH:
					lv_dive_time += 1;
					skip(2);
					currentDivePos += 2;
					lv_pos_used = false;
					break;
				case FLAG_LARGE_DELTA_WATER_TEMP:
					skip(2);
					currentDivePos += 2;
					lv_pos_used = true;
					break;
				case FLAG_ALARMS_ATT:
					skip(1);
					currentDivePos += 1;
					lv_pos_used = true;
					break;
				case FLAG_TIME_INFO:
					// Peeks the time byte before skipping it, matching readTimeInfo.
					lv_dive_time += ByteUtils.ByteToU8((byte)((buf[this.pos]) & 0x1F));
					skip(1);
					currentDivePos += 1;
					lv_pos_used = false;
					break;
				case FLAG_ABSOLUTE_DEPTH:
					lv_dive_time += 1;
					skip(3);
					currentDivePos += 3;
					lv_pos_used = false;
					break;
				case FLAG_ABSOLUTE_WATER_TEMP:
					skip(3);
					currentDivePos += 3;
					lv_pos_used = true;
					break;
			}
		}

		this.pos = lv_orig_pos;
		this.currentDivePos = lv_orig_dive_pos;

		// After a depth or time record, the extra slot is dropped. After temperature or alarm
		// data, it stays so that closeTrendArrays can store the trailing state. Example: absolute
		// depth then absolute temperature gives 2 slots, with step filling slot 0 and
		// closeTrendArrays filling slot 1. Adding a delta depth record makes 3, minus 1 gives 2,
		// both filled by step.
		if (!lv_pos_used)
		{
			if (lv_dive_time > 0)
				lv_dive_time -= 1;
		}

		this.temperature_trend = new int[lv_dive_time];
		this.depth_trend = new int[lv_dive_time];
		this.alarms_att_trend = new byte[lv_dive_time];
		trend_count = 0;
	}


	/**
	 * Writes the final state into the last slot, possibly over step's value. It is skipped when no
	 * record was found.
	 */
	private void closeTrendArrays()
	{
		if (depth_trend.length != 0)
		{
			this.depth_trend[depth_trend.length - 1] = iv_depth;
			this.temperature_trend[depth_trend.length - 1] = iv_temp;
			this.alarms_att_trend[depth_trend.length - 1] = iv_alarms;
		}
	}


	/**
	 * Peeks without advancing pos and tests prefixes from longest to shortest. An 0xFF byte
	 * followed by a byte with bit 7 clear means alarms; 0xFE is absolute temperature and 0xFC–0xFD
	 * absolute depth. 0xF8–0xFB is a large temperature delta and 0xF0–0xF7 a large depth delta.
	 * 0xE0–0xEF is alarms, 0xC0–0xDF time, 0x80–0xBF a temperature delta and 0x00–0x7F a depth
	 * delta.
	 */
	private int readFollowFlag()
	{
		byte follow;

		if (available() <= 0 || this.currentDivePos >= this.currentDiveSize)
		{
			return FLAG_NO_FLAG;
		}

		follow = this.buf[this.pos];

		// A lone 0xFF, or one followed by a byte with bit 7 set, ends the profile.
		if (follow == (byte) 0xFF)
		{
			if (available() > 1 && this.currentDivePos + 1 < this.currentDiveSize)
			{
				follow = this.buf[this.pos + 1];
				if ((follow & 0x80) == 0)
					return (available() > 3) ? FLAG_ALL_ALARMS_ATT : FLAG_NO_FLAG;
				return FLAG_NO_FLAG;
			}
			else
				return FLAG_NO_FLAG;
		}

		if ((follow & ~0x00) == (byte) 0xFE)
			return (available() > 2) ? FLAG_ABSOLUTE_WATER_TEMP : FLAG_NO_FLAG;

		if ((follow & ~0x01) == (byte) 0xFC)
			return (available() > 2) ? FLAG_ABSOLUTE_DEPTH : FLAG_NO_FLAG;

		if ((follow & ~0x03) == (byte) 0xF8)
			return (available() > 1) ? FLAG_LARGE_DELTA_WATER_TEMP : FLAG_NO_FLAG;

		if ((follow & ~0x07) == (byte) 0xF0)
			return (available() > 1) ? FLAG_LARGE_DELTA_DEPTH : FLAG_NO_FLAG;

		if ((follow & ~0x0F) == (byte) 0xE0)
			return (available() > 1) ? FLAG_ALARMS_ATT : FLAG_NO_FLAG;

		if ((follow & ~0x1F) == (byte) 0xC0)
			return FLAG_TIME_INFO;

		if ((follow & ~0x3F) == (byte) 0x80)
			return FLAG_DELTA_WATER_TEMP;

		if ((follow & ~0x7F) == 0x00)
			return (available() > 1) ? FLAG_DELTA_DEPTH : FLAG_NO_FLAG;

		return FLAG_NO_FLAG;
	}


	private void readDeltaDepth()
	{
		read8();
		currentDivePos += 1;
		// Because readFollowFlag did not advance, the byte read here is the flag byte itself.
		iv_depth += ByteUtils.ByteToS7(digitBuffer[0]);
		logger.debug("DELTA_DEPTH: " + iv_depth + ", pos: " + (currentDivePos - 2));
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
		// Repeats the current state as many times as the low 5 bits say: 0xC5 gives 5 samples, and
		// 0xC0 gives none.
		int lv_int = ByteUtils.ByteToU8((byte) (digitBuffer[0] & 0x1F));
		logger.debug("TIME_INFO: " + lv_int);
		step(lv_int);
	}


	private void readAbsoluteDepth()
	{
		read24();
		currentDivePos += 3;
		// Builds the value from the third and then the second byte; the first byte is the prefix.
		iv_depth = ByteUtils.ByteToS16(new byte[] { digitBuffer[2], digitBuffer[1] });
		logger.debug("ABSOLUTE_DEPTH: " + iv_depth);
		step(1);
	}


	private void readAbsoluteTemp()
	{
		read24();
		currentDivePos += 3;
		iv_temp = ByteUtils.ByteToS16(new byte[] { digitBuffer[2], digitBuffer[1] });
		logger.debug("ABSOLUTE_TEMP: " + iv_temp);
	}


	// set new trend values
	private void step(int pv)
	{
		// The writes stay in range only because initTrendArrays counted the same samples: 1 per
		// depth record plus the time bits.
		for (int i = 0; i < pv; i++)
		{
			depth_trend[trend_count] = iv_depth;
			temperature_trend[trend_count] = iv_temp;
			alarms_att_trend[trend_count] = iv_alarms;
			trend_count += 1;
		}
	}


	/**
	 * executes a parsing run for a given raw-data byte array
	 */
	public static Vector<Dive> executeParse(byte[] pv_data, long pv_ID, long pv_timecounter)
	{
		AladinDiveParser_13 lv_parser = new AladinDiveParser_13(pv_data, pv_ID, pv_timecounter);
		return lv_parser.parseDives();
	}


	/**
	 * Re-decodes stored profile bytes into an existing dive, from offset 0 and without a header.
	 */
	public static void parseProfil(Dive pvDive)
	{
		AladinDiveParser_13 lv_parser = new AladinDiveParser_13(pvDive.getProfilData(), pvDive.getDeviceID(), 0);
		lv_parser.currentDive = (AladinDive13) pvDive;
		lv_parser.currentDivePos = 0;
		// readFollowFlag stops once currentDivePos reaches this size, so the last byte never
		// starts a record.
		lv_parser.currentDiveSize = pvDive.getProfilData().length - 1;
		lv_parser.readData();
	}


	@Override
	protected void initDive()
	{
		currentDive = new AladinDive13((byte) 3);
		currentDive.setDeviceID(DEVICE_ID);
	}

}
