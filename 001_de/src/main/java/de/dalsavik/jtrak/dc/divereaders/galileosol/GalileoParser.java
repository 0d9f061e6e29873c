/*
 * Decodes a dive computer's memory dump into dive records, each with a fixed-layout header and a
 * stream of tagged sample records. readHeader fills a GalileoDive from the header and keeps pos
 * and currentDivePos advancing together. readData then makes two passes over the sample stream.
 * initTrendArrays walks it once only to count samples and size eight parallel trend arrays, then
 * rewinds; the second pass updates running iv_ state per record and copies that state into the
 * arrays through step whenever a depth or time record advances the sample clock. executeParse
 * hands a whole buffer to the inherited parseDives, for which initDive, readHeader and readData
 * are the overridden hooks, while parseProfil re-runs readData over one dive's stored profile
 * bytes.
 */
package de.dalsavik.jtrak.dc.divereaders.galileosol;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.DiveParser;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.Vector;

import org.apache.log4j.Logger;

public class GalileoParser extends DiveParser
{
	// Constants
	private static final int FLAG_NO_FLAG = -1;
	/**
	 * Record kinds returned by readFollowFlag and dispatched in readData and initTrendArrays;
	 * readFollowFlag returns them as bare literals, so both must stay in sync.
	 */
	private static final int FLAG_DELTA_DEPTH = 0;
	private static final int FLAG_DELTA_WATER_TEMP = 1;
	private static final int FLAG_ALARMS_ATT = 2;
	private static final int FLAG_TIME_INFO = 3;
	private static final int FLAG_ABSOLUTE_DEPTH = 4;
	private static final int FLAG_ABSOLUTE_WATER_TEMP = 5;
	private static final int FLAG_MORE_ALARMS_ATT = 6;
	private static final int FLAG_ABSOLUTE_RBT = 7;
	private static final int FLAG_ABSOLUTE_PRESSURE_T1 = 8;
	private static final int FLAG_ABSOLUTE_PRESSURE_T2 = 9;
	private static final int FLAG_ABSOLUTE_PRESSURE_T3 = 10;
	private static final int FLAG_ABSOLUTE_HEART_RATE = 11;
	private static final int FLAG_COMPASS_BEARING = 12;
	private static final int FLAG_EVEN_MORE_ALARMS_ATT = 13;
	private static final int FLAG_DELTA_RBT = 14;
	private static final int FLAG_DELTA_TANK_PRESSURE = 15;
	private static final int FLAG_DELTA_HEART_RATE = 16;
	private static final int FLAG_APNEA_SINGLE_RECORD = 17;
	/**
	 * Tank numbers stored in currentTank by the absolute pressure readers and written to the
	 * second alarms array by getInfoZ.
	 */
	private static final byte TANK_1 = (byte)(1);
	private static final byte TANK_2 = (byte)(2);
	private static final byte TANK_3 = (byte)(3);

	private static Logger logger = Logger.getLogger(GalileoParser.class);

	public  int iv_version = 0;

	/**
	 * Parallel per-sample arrays, all the same length; initTrendArrays allocates them and step
	 * fills them in order at trend_count.
	 */
	private int[]  temperature_trend = null;
	private int[]  depth_trend = null;
	private int[]  heart_trend = null;
	private int[] tank_trend = null;
	private byte[]  alarms_att_trend = null;
	private byte[]  alarms_att_trend_2 = null;
	private int[] rbt_trend = null;
	private int[] compass_trend = null;

	// IV
	private int iv_temp;
	/**
	 * Running decoder state: absolute records overwrite it, delta records add to it, and step
	 * copies it into the trend arrays.
	 */
	private int iv_depth;
	private int iv_heart;
	private int iv_tank;
	private byte iv_alarms;
	private int iv_rbt;
	private int iv_compass;

	/**
	 * Filled only by readApneaSingleRecord.
	 */
	private int iv_maxDescentSpeed;
	private int iv_maxAscentSpeed;
	private int iv_maxHeartRate;
	private int iv_minHeartRate;
	private int iv_avgHeartRate;


	/**
	 * Next free slot in the trend arrays; it must stay below their length, which the pre-scan
	 * guarantees only if both passes agree on the number of samples.
	 */
	private int trend_count = 0;
	/**
	 * Stays 0 until the first absolute tank pressure record is seen.
	 */
	private byte currentTank = 0;
	
	/**
	 * Reached only through executeParse and parseProfil.
	 */
	private GalileoParser(byte[] data, long pv_ID, long pv_timecounter)
	{
		super(data, pv_ID, pv_timecounter);
	}

	@Override
	protected void readHeader()
	{
		GalileoDive lvDive = (GalileoDive)currentDive;
		currentDive.setDeviceType((byte) 0x11);
		
		// Jumps ahead to the settings word at header offset 92 so that apnea mode is set before
		// the fields that depend on it.
		pos += 92;
			
		read32();						// divesettings
		currentDive.setDiveSettings(ByteUtils.ByteToU32(digitBuffer));
		
		lvDive.setApnea();
		
		// Stepping back 96 undoes the 92-byte jump plus the four bytes the read consumed,
		// returning to the header start.
		pos -= 96;
		if (lvDive.isApneaOn())
			logger.debug("Apnea!");
		
		skip(4);
		currentDivePos +=4;
		
		read32();
		currentDivePos +=4;
		
		currentDiveSize = ByteUtils.ByteToU32(digitBuffer);
		
		logger.debug("dive data size: " + currentDiveSize);
		
		// Both the skip and the size read above moved pos by eight, so rawStart is the header
		// start. The copy is clamped to what remains in buf: a size of 5000 with 3000 bytes left
		// copies 3000, and a negative remainder copies nothing.
		int rawStart = pos-8;
		int rawSize = (int) Math.max(0L, Math.min(currentDiveSize, (long)(buf.length - rawStart)));
		byte[] rawData = new byte[rawSize];
        System.arraycopy(buf, rawStart, rawData, 0, rawSize);
        currentDive.setRawData(rawData);
		
		read32();
		currentDivePos +=4;
		long immersion = ByteUtils.ByteToU32(digitBuffer); 
		
		currentDive.setImmersion(immersion);  // Immersion ?	

		
		logger.debug("dive Immersion: " + immersion);

		skip(4);
		currentDivePos +=4;

		
		read8();
		// The byte counts quarter hours; it is scaled to half-seconds and then by 500 to
		// milliseconds, so a value of 4 gives 7200 and then 3,600,000 ms. The byte is signed, so
		// raw values above 127 give a negative offset.
		immersionOffset = digitBuffer[0] * 15 * 60 * 2; // mal 1/2 sec. !
		currentDive.setTimeOffset(immersionOffset*500L);
		currentDivePos ++;
		
		skip(1);     
		currentDivePos ++;
		
		read8();
		currentDivePos ++;
		currentDive.setMBLevel(ByteUtils.ByteToU8(digitBuffer[0]));
		logger.debug("MB-Level: " +currentDive.getMBLevel());
		
		read8();
		currentDivePos ++;
		
		read16();    // Warnings
		currentDivePos +=2;
		// Only the first of the two bytes read is stored.
		currentDive.setWarnings(digitBuffer[0]);
		
		read16();
		currentDivePos +=2;
		currentDive.setMaxDepth(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Maximal Depth: " +currentDive.getMaxDepth());
		
		read16();
		currentDivePos +=2;
		currentDive.setAverageDepth(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Average Depth: " +currentDive.getAverageDepth());
		
		read16();
		currentDivePos +=2;
		currentDive.setDiveTime(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Dive Time: " +currentDive.getDiveTime());

		read16();
		currentDivePos +=2;
		currentDive.setMaxTemp(ByteUtils.ByteToS16(digitBuffer));
		logger.debug("Maximum Temperature: " +currentDive.getMaxTemp());
		
		read16();
		currentDivePos +=2;
		currentDive.setMinTemp(ByteUtils.ByteToS16(digitBuffer));
		logger.debug("Minimum Temperature: " +currentDive.getMinTemp());
		
		read16();
		currentDivePos +=2;
		currentDive.setAirTemp(ByteUtils.ByteToS16(digitBuffer));

		read8();
		currentDivePos ++;
		((GalileoDive)currentDive).setAvgHeartRate(ByteUtils.ByteToU8(digitBuffer[0]));
		
		read8();
		currentDivePos ++;
		((GalileoDive)currentDive).setMaxHeartRate(ByteUtils.ByteToU8(digitBuffer[0]));
		
		read8();
		currentDivePos ++;
		((GalileoDive)currentDive).setMinHeartRate(ByteUtils.ByteToU8(digitBuffer[0]));
		
		read8();
		currentDivePos ++;
		
		read16();
		currentDivePos +=2;
		currentDive.setInterval(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Interval : " +currentDive.getInterval());

		read16();
		currentDivePos +=2;
		currentDive.setCNS(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("CNC O2 after: " +currentDive.getCNS());
		
		read16();
		currentDivePos +=2;
		currentDive.setAltiuideClass(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Altiuide Class: " +currentDive.getAltiuideClass());
		
		read16();
		currentDivePos +=2;
		currentDive.setO2mixture(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("O2 mixture: " +currentDive.getO2mixture());

		read16();
		currentDivePos +=2;
		currentDive.setO2mixture2(ByteUtils.ByteToU16(digitBuffer));
		
		read16();
		currentDivePos +=2;
		currentDive.setO2mixtureD(ByteUtils.ByteToU16(digitBuffer));
		
		read16();
		currentDivePos +=2;

		// In apnea mode this slot holds the longest immersion; otherwise it is a pressure scaled
		// by 7.8125, so a raw 256 becomes 2000.
		if (lvDive.isApneaOn())
			lvDive.setLongestImmersion(ByteUtils.ByteToU16(digitBuffer));
		else 
			currentDive.setTankEndPressure((int) Math.round(ByteUtils.ByteToU16(digitBuffer)* 7.8125));
		logger.info("Tank End Presure: " +ByteUtils.ByteToU16(digitBuffer));

		read16();
		// Same dual use: number of immersions in apnea mode, second tank end pressure otherwise.
		if (lvDive.isApneaOn())
			lvDive.setNumberOfImmersions(ByteUtils.ByteToU16(digitBuffer));
		else 
			currentDive.setTank2EndPressure((int) Math.round(ByteUtils.ByteToU16(digitBuffer)* 7.8125));
		currentDivePos +=2;
		
		read16();
		currentDivePos +=2;
		currentDive.setTankDEndPressure((int) Math.round(ByteUtils.ByteToU16(digitBuffer)* 7.8125));
		
		read16();
		currentDivePos +=2;
		currentDive.setTankStartPressure((int) Math.round(ByteUtils.ByteToU16(digitBuffer)* 7.8125));
		logger.info("Tank Start Presure: " +ByteUtils.ByteToU16(digitBuffer));
		
		read16();
		currentDivePos +=2;
		currentDive.setTank2StartPressure((int) Math.round(ByteUtils.ByteToU16(digitBuffer)* 7.8125));
		
		read16();
		currentDivePos +=2;
		currentDive.setTankDStartPressure((int) Math.round(ByteUtils.ByteToU16(digitBuffer)* 7.8125));
		
		read8();   // apnea min Herzrate
		if (lvDive.isApneaOn())
			lvDive.setMinHeartRate(ByteUtils.ByteToU8(digitBuffer[0]));
		currentDivePos ++;

		read8();   // water density
		if (lvDive.isApneaOn())
			lvDive.setWaterDensity(ByteUtils.ByteToU8(digitBuffer[0]));
		currentDivePos ++;

		skip(1);   // unknown
		currentDivePos ++;

		skip(1);   // unknown
		currentDivePos ++;

		// Three words read and not stored; they only advance the position.
		read16();
		currentDivePos +=2;
		read16();
		currentDivePos +=2;
		read16();
		currentDivePos +=2;
		
		skip(2);
		currentDivePos +=2;
		skip(2);
		currentDivePos +=2;
		skip(2);
		currentDivePos +=2;
		
		read16();
		if (lvDive.isApneaOn())
			lvDive.setDepthLimit(ByteUtils.ByteToU16(digitBuffer));
		else
			lvDive.setDepthLimit(ByteUtils.ByteToU16(digitBuffer));

		currentDivePos +=2;
		
		read16();
		currentDivePos +=2;
		// The surface interval below comes from this second of the two words.
		read16();
		currentDivePos +=2;

		
		if (lvDive.isApneaOn())
			lvDive.setSurfaceInterval(ByteUtils.ByteToU16(digitBuffer));

		skip(2);
		currentDivePos +=2;
		
		read16();
		currentDivePos +=2;
		if (lvDive.isApneaOn())
			lvDive.setMaxAscentSpeed(ByteUtils.ByteToU16(digitBuffer));

		read16();
		currentDivePos +=2;
		currentDive.setDesatBefore(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("desat before: " +currentDive.getDesatBefore());

		read16();      //unknown
		currentDivePos +=2;
		
		// By now the header is 92 bytes in, so this re-reads the same settings word peeked at the
		// start and recomputes the apnea flag from it.
		read32();
		currentDivePos +=4;
		currentDive.setDiveSettings(ByteUtils.ByteToU32(digitBuffer));
		lvDive.setApnea();
		logger.debug("Divesettings " +currentDive.getDiveSettings());

		
		
		skip(4);        //unknown
		currentDivePos +=4;

		read32();
		currentDivePos +=4;
		
		read16();       //unknown
		currentDivePos +=2;

		skip(6);       //unknown
		currentDivePos +=6;

		// Ends the header 152 bytes after its start, where the sample stream begins.
		skip(40);
		currentDivePos +=40;
		
		logger.info("pos: " +currentDivePos + " leaved");
	}
	
	@Override
	protected void readData()
	{
		GalileoDive lvDive = (GalileoDive)currentDive;
		
		// Must run first: it sizes the arrays that step writes into and restores pos and
		// currentDivePos afterwards.
		initTrendArrays();

		int lv_next_flag;

		for(;;)
		{
			// The flag byte is only peeked, so each reader below reads it again as part of its
			// record.
			lv_next_flag = readFollowFlag();
			
			if(lv_next_flag == FLAG_NO_FLAG)
			{
				break;
			}
			main : {
				switch(lv_next_flag)
				{
					case FLAG_DELTA_DEPTH: { readDeltaDepth(); break main; }
					case FLAG_DELTA_WATER_TEMP: { readDeltaTemp(); break main; }
					case FLAG_ALARMS_ATT: { readAlarmsAtt(); break main; }
					case FLAG_TIME_INFO: { readTimeInfo(); break main; }
					case FLAG_ABSOLUTE_DEPTH: { readAbsoluteDepth(); break main; }
					case FLAG_ABSOLUTE_WATER_TEMP: { readAbsoluteTemp(); break main; }
					case FLAG_MORE_ALARMS_ATT: { readMoreAlarmsAtt(); break main; }
					case FLAG_ABSOLUTE_RBT: { readAbsoluteRBT(); break main; }
					case FLAG_ABSOLUTE_PRESSURE_T1: { readAbsolutePressureT1(); break main; }
					case FLAG_ABSOLUTE_PRESSURE_T2: { readAbsolutePressureT2(); break main; }
					case FLAG_ABSOLUTE_PRESSURE_T3: { readAbsolutePressureT3(); break main; }
					case FLAG_ABSOLUTE_HEART_RATE: { readAbsoluteHeartRate(); break main; }
					case FLAG_COMPASS_BEARING: { readCompassBearing(); break main; }
					case FLAG_EVEN_MORE_ALARMS_ATT: { readEvenMoreAlarmsAtt(); break main; }
					case FLAG_DELTA_RBT: { readDeltaRBT(); break main; }
					case FLAG_DELTA_TANK_PRESSURE: { readDeltaTankPressure(); break main; }
					case FLAG_DELTA_HEART_RATE: { readDeltaHeartRate(); break main; }
					case FLAG_APNEA_SINGLE_RECORD: { readApneaSingleRecord(); break main; }
						
				}
			}
		}		
		// Runs after the loop so that records following the last sample still reach the final
		// slot.
		closeTrendArrays();

		// set datas to Dive obj
		lvDive.setTempTrend_04_Range(temperature_trend);
		lvDive.setDepth_2mbar_Range(depth_trend);
		lvDive.setAllarmsAttentionsData(alarms_att_trend);
		lvDive.setAllarmsAttentionsZ(alarms_att_trend_2);
		lvDive.setHeartTrend(heart_trend);
		lvDive.setTank_250mb_res(tank_trend);
		lvDive.setRBT_1min_res(rbt_trend);
		lvDive.setCompassTrend(compass_trend);


	}	
	
	private void initTrendArrays()
	{
		// arrays werden im Vorlesen initialisiert
		int lv_orig_pos = pos;
		int lv_orig_dive_pos = currentDivePos;
		int lv_dive_time = 0;
		int lv_next_flag = -1;
		boolean lv_pos_used = false;

		for(;;)
		{
			lv_next_flag = readFollowFlag();
			logger.debug("Flag: " + lv_next_flag + " // Divetime: " + lv_dive_time);
			if(lv_next_flag == FLAG_NO_FLAG)break;
			// Reserves one slot for the final state written by closeTrendArrays.
			if(lv_dive_time==0)lv_dive_time++;
			main : {
				switch(lv_next_flag)
				{
					// Depth records and time records are the only ones that advance the sample
					// count, matching the step calls in their readers.
					case FLAG_DELTA_DEPTH: { lv_dive_time++; skip(1); currentDivePos++; lv_pos_used = false; break main; }
					case FLAG_DELTA_WATER_TEMP: { skip(1); currentDivePos++; lv_pos_used = true; break main; }
					case FLAG_ALARMS_ATT: { skip(1); currentDivePos++; lv_pos_used = true; break main; }
					// The flag byte's low nibble is the number of samples that readTimeInfo will
					// step, from 0 to 15.
					case FLAG_TIME_INFO: { lv_dive_time+=ByteUtils.ByteToU8((byte)(buf[pos]&0xF)); skip(1); currentDivePos++; lv_pos_used = false; break main; }
					case FLAG_ABSOLUTE_DEPTH: { lv_dive_time++; skip(3); currentDivePos+=3; lv_pos_used = false; break main; }
					case FLAG_ABSOLUTE_WATER_TEMP: { skip(3); currentDivePos+=3; lv_pos_used = true; break main; }
					case FLAG_MORE_ALARMS_ATT: { skip(2); currentDivePos+=2; lv_pos_used = true; break main; }
					case FLAG_ABSOLUTE_RBT: { skip(2); currentDivePos+=2; lv_pos_used = true; break main; }
					case FLAG_ABSOLUTE_PRESSURE_T1: { skip(3); currentDivePos+=3; lv_pos_used = true; break main; }
					case FLAG_ABSOLUTE_PRESSURE_T2: { skip(3); currentDivePos+=3; lv_pos_used = true; break main; }
					case FLAG_ABSOLUTE_PRESSURE_T3: { skip(3); currentDivePos+=3; lv_pos_used = true; break main; }
					case FLAG_ABSOLUTE_HEART_RATE: { skip(2); currentDivePos+=2; lv_pos_used = true; break main;  }
					case FLAG_COMPASS_BEARING: { skip(3); currentDivePos+=3; lv_pos_used = true; break main;  } 
					case FLAG_EVEN_MORE_ALARMS_ATT: { skip(2); currentDivePos+=2; lv_pos_used = true; break main;  } 
					case FLAG_DELTA_RBT: { skip(1); currentDivePos++; lv_pos_used = true; break main;  } 
					case FLAG_DELTA_TANK_PRESSURE: { skip(1); currentDivePos++; lv_pos_used = true; break main; }
					case FLAG_DELTA_HEART_RATE: { skip(1); currentDivePos++; lv_pos_used = true; break main;  }
					case FLAG_APNEA_SINGLE_RECORD: { skip(8); currentDivePos+=8; lv_pos_used = true; break main;  }
				}
			}
		}
		// Rewinds both positions so readData decodes from the same start.
		pos = lv_orig_pos;
		currentDivePos = lv_orig_dive_pos;
		// If the stream ended on a sample record, the reserved slot is dropped.
		// Depth-then-delta-depth counts 3 and keeps 2, while depth-then-delta-temp counts 2 and
		// keeps both, the second holding the new temperature.
		if(!lv_pos_used)if(lv_dive_time>0)lv_dive_time--;
		temperature_trend = new int[lv_dive_time];
		depth_trend = new int[lv_dive_time];
		heart_trend = new int[lv_dive_time];
		alarms_att_trend = new byte[lv_dive_time];
		alarms_att_trend_2 = new byte[lv_dive_time];
		tank_trend = new int[lv_dive_time];
		rbt_trend = new int[lv_dive_time];
		compass_trend = new int[lv_dive_time];

		// Starting value for RBT; -99 is a separate sentinel that readEvenMoreAlarmsAtt sets and
		// readDeltaRBT leaves alone.
		iv_rbt = 99;
		
		trend_count = 0;
	}

	/**
	 * Writes the final state into the last slot so trailing non-sample records still show up.
	 * Empty arrays are skipped.
	 */
	private void closeTrendArrays()
	{
		// All eight arrays share one length, so testing depth_trend covers the rest.
		if(depth_trend.length != 0)
		{
			depth_trend[depth_trend.length-1] = iv_depth;
			temperature_trend[depth_trend.length-1] = iv_temp;
			alarms_att_trend[depth_trend.length - 1] = iv_alarms;
			alarms_att_trend_2[depth_trend.length - 1] = getInfoZ();
			rbt_trend[depth_trend.length - 1] = iv_rbt;
			compass_trend[depth_trend.length - 1] = iv_compass;
			heart_trend[depth_trend.length - 1] = iv_heart;
			tank_trend[depth_trend.length - 1] = iv_tank;
		
		}
	}
	
	// Ermittelt das nächste Kommandoflag
	private int readFollowFlag()
	{
		byte follow = 0;
		
		if(available() > 0 && currentDivePos < currentDiveSize)
		{
			follow = buf[pos];		
			// The exact codes 0xF0 to 0xF9 cannot collide with the masked ranges below, none of
			// which covers a high nibble of F. The length checks require the whole record, so >1
			// means two bytes and >2 means three.
			if((follow & 0xFF) == 0xF0) {
				return (available()>1)?6:-1; // More Alarms atts
			}
			if((follow & 0xFF) == 0xF1) {
				return (available()>2)?4:-1; // Absolute Depth  
			}
			if((follow & 0xFF) == 0xF2) {
				return (available()>1)?7:-1; // Absolute RBT  
			}
			if((follow & 0xFF) == 0xF3) {
				return (available()>2)?5:-1; // Absolute Water Temp   
			}
			if((follow & 0xFF) == 0xF4) {
				return (available()>2)?8:-1; // Absolute Pressure T1    
			}
			if((follow & 0xFF) == 0xF5) {
				return (available()>2)?9:-1; // Absolute Pressure T2   
			}
			if((follow & 0xFF) == 0xF6) {
				return (available()>2)?10:-1; // Absolute Pressure T3   
			}
			if((follow & 0xFF) == 0xF7) {
				return (available()>1)?11:-1; // Absolute Heart Rate  
			}
			if((follow & 0xFF) == 0xF8) {
				return (available()>2)?12:-1; // Compass Bearing  
			}
			if((follow & 0xFF) == 0xF9) {
				return (available()>1)?13:-1; // Even More Alarms Attentions  
			}
			// Single-byte records carry their value in the flag byte itself, so available() > 0 is
			// enough for them.
			if((follow & 0x80) == 0x00) {
				return 0; // Delta Depth
			}
			if((follow & 0xE0) == 0x80) {
				return 14; // Delta RBT
			}
			if((follow & 0xF0) == 0xA0) {
				return 15; // Delta Tank Pressure 1
			}
			if((follow & 0xF0) == 0xB0) {
				return 1; // Delta Water Temp
			}
			if((follow & 0xF0) == 0xC0) {
				return 3; // Time Info
			}
			if((follow & 0xF0) == 0xD0) {
				return 16; // Delta Heart Rate
			}
			if((follow & 0xF0) == 0xE0) {
				return 2; // Alarms & Attentions
			}
			// 0xFB to 0xFF match nothing and end decoding.
			if((follow & 0xFF) == 0xFA) {
				return (available()>7)?17:-1; // Apnea single record
			}
		}
		return -1;
	}	
	
	
	/**
	 * The delta sits in the low seven bits of the flag byte; each such record also emits one
	 * sample.
	 */
	private void readDeltaDepth()
	{	
		read8();
		currentDivePos++;
		iv_depth+=ByteUtils.ByteToS7(digitBuffer[0]);
		logger.debug("DELTA_DEPTH: " + iv_depth + ", pos: " + (currentDivePos-2));
		step(1);
	}

	private void readDeltaRBT()
	{	
		read8();
		currentDivePos++;
		// Once the -99 sentinel is set, deltas no longer change it.
		if(iv_rbt!=-99)iv_rbt+=ByteUtils.ByteToS5(digitBuffer[0]);
		logger.debug("DELTA_RBT: " + iv_rbt);
	}

	private void readDeltaTankPressure()
	{
		read8();
		currentDivePos++;
		// The low nibble is decoded as a signed delta by ByteToS4; the same applies to heart rate
		// and temperature below.
		iv_tank+=ByteUtils.ByteToS4(digitBuffer[0]);
		if(logger.isDebugEnabled())logger.debug("DELTA_TANK_RATE: " + iv_tank + ", pos: " + (currentDivePos-2));
	}

	private void readDeltaHeartRate()
	{
		read8();
		currentDivePos++;
		iv_heart+=ByteUtils.ByteToS4(digitBuffer[0]);
		if(logger.isDebugEnabled())logger.debug("DELTA_HEART_RATE: " + iv_heart + ", pos: " + (currentDivePos-2));
	}

	private void readDeltaTemp()
	{	
		read8();
		currentDivePos++;
		iv_temp+=ByteUtils.ByteToS4(digitBuffer[0]);
		if(logger.isDebugEnabled())logger.debug("DELTA_TEMP: " + iv_temp);
	}

	private void readAlarmsAtt()
	{
		logger.debug("ALLARMS_ATT");
		read8();
		currentDivePos++;
       	iv_alarms = digitBuffer[0];
	}

	private void readMoreAlarmsAtt()
	{
		logger.debug("MORE_ALLARMS_ATT");
		// Consumes the two-byte record without storing anything, keeping both positions in step.
		skip(2);
		   currentDivePos += 2;
	}
	
	private void readTimeInfo()
	{
		read8();
		currentDivePos++;
		int lv_int = ByteUtils.ByteToU8((byte)(digitBuffer[0]&0x0F));
		if(logger.isDebugEnabled())logger.debug("TIME_INFO: " + lv_int);
		// Emits lv_int samples of the unchanged state, possibly none, matching the count added in
		// the pre-scan.
		step(lv_int);
	}

	private void readAbsoluteDepth()
	{
		read24();
		currentDivePos += 3;
		// The two bytes after the flag are passed in reverse order; the temperature and tank
		// pressure readers use the same layout.
		iv_depth = ByteUtils.ByteToS16(new byte[]{digitBuffer[2], digitBuffer[1]});
		if(logger.isDebugEnabled())logger.debug("ABSOLUTE_DEPTH: " + iv_depth);
		step(1);
	}

	private void readAbsoluteTemp()
	{
		read24();
		currentDivePos += 3;
		iv_temp = ByteUtils.ByteToS16(new byte[]{digitBuffer[2], digitBuffer[1]});
		if(logger.isDebugEnabled())logger.debug("ABSOLUTE_TEMP: " + iv_temp);
	}

	private void readAbsolutePressureT1()
	{
		read24();
		currentDivePos += 3;
		iv_tank = ByteUtils.ByteToS16(new byte[]{digitBuffer[2], digitBuffer[1]});
		if(logger.isDebugEnabled())logger.debug("ABSOLUTE_PRESSURE_T1");
		// Later samples tag their tank value with this tank number through getInfoZ.
		currentTank = TANK_1;
	}

	private void readAbsolutePressureT2()
	{
		read24();
		currentDivePos += 3;
		iv_tank = ByteUtils.ByteToS16(new byte[]{digitBuffer[2], digitBuffer[1]});
		if(logger.isDebugEnabled())logger.debug("ABSOLUTE_PRESSURE_T2");
		currentTank = TANK_2;
	}

	private void readAbsolutePressureT3()
	{
		read24();
		currentDivePos += 3;
		iv_tank = ByteUtils.ByteToS16(new byte[]{digitBuffer[2], digitBuffer[1]});
		if(logger.isDebugEnabled())logger.debug("ABSOLUTE_PRESSURE_T3");
		currentTank = TANK_3;
	}

	private void readAbsoluteRBT()
	{
		read16();
		currentDivePos += 2;
		// The first byte is the flag, so the value is the second.
		iv_rbt = ByteUtils.ByteToU8(digitBuffer[1]);
		if(logger.isDebugEnabled())logger.debug("ABSOLUTE_RBT: " + iv_rbt);
	}
	
	private void readCompassBearing()
	{
		read24();
		currentDivePos += 3;
		// Only bit 0 of the third byte is kept before combining it with the second.
		iv_compass = ByteUtils.ByteToS16(new byte[]{(byte)(digitBuffer[2]&1), digitBuffer[1]});
		logger.debug("COMPASS_BEARING " + iv_compass);
	}

	private void readAbsoluteHeartRate()
	{
		read16();
		currentDivePos += 2;
		iv_heart = ByteUtils.ByteToU8(digitBuffer[1]);
		if(logger.isDebugEnabled())logger.debug("ABSOLUTE_HEART_RATE " + iv_heart);
	}

	private void readEvenMoreAlarmsAtt()
	{
		read16();
		currentDivePos += 2;
		// Bit 3 of the payload byte switches RBT to the -99 sentinel, which freezes delta RBT
		// updates until an absolute RBT record overwrites it.
		if(ByteUtils.getBit(digitBuffer[1], 3))iv_rbt=-99;

		if(logger.isDebugEnabled())logger.debug("EVEN_MORE_ALARMS_ATT");
	}

	private void readApneaSingleRecord()
	{
		// The eight-byte record, including its flag byte, is read as two four-byte words;
		// currentDivePos is advanced once for both.
		read32();
		iv_maxDescentSpeed = ByteUtils.ByteToU16(new byte[]{digitBuffer[0], digitBuffer[1]});
		iv_maxAscentSpeed = ByteUtils.ByteToU16(new byte[]{digitBuffer[2], digitBuffer[3]});
		read32();
		iv_maxHeartRate = ByteUtils.ByteToU8(digitBuffer[1]);
		iv_minHeartRate = ByteUtils.ByteToU8(digitBuffer[2]);
		iv_avgHeartRate = ByteUtils.ByteToU8(digitBuffer[3]);
		currentDivePos += 8;


		if(logger.isDebugEnabled())logger.debug("APNEA_SINGLE_RECORD");
	}
	
    private byte getInfoZ()
    {
        byte lv_byte;

		lv_byte = currentTank;
		
    	return lv_byte;
    }

	/**
	 * Copies the current state into pv consecutive slots starting at trend_count.
	 */
	private void step(int pv)
	{
		for(int i = 0; i < pv; i++)
		{
			depth_trend[trend_count]=iv_depth;
			heart_trend[trend_count]=iv_heart;
			temperature_trend[trend_count]=iv_temp;
			alarms_att_trend[trend_count]=iv_alarms;
			alarms_att_trend_2[trend_count]=getInfoZ();
			tank_trend[trend_count]=iv_tank;
			rbt_trend[trend_count]=iv_rbt;
			compass_trend[trend_count]=iv_compass;
			trend_count++;
		}
	}
	
	/**
	 * Each call uses a fresh parser, so no trend or running state carries over between calls.
	 */
	public static Vector<Dive> executeParse(byte[] pv_data, long pv_ID, long pv_timecounter)
	{
		GalileoParser lv_parser = new GalileoParser(pv_data, pv_ID, pv_timecounter);
		return lv_parser.parseDives();
	}
	
    /**
     * Decodes only the sample stream of an existing dive, whose runtime type must be GalileoDive
     * for the cast to succeed. The size is set one below the data length, so readFollowFlag never
     * treats the final byte as a flag.
     */
    public static void parseProfil(Dive pvDive)
    {
    	GalileoParser lv_parser = new GalileoParser(pvDive.getProfilData(), pvDive.getDeviceID(), 0l);
        lv_parser.currentDive = (GalileoDive) pvDive;
        lv_parser.currentDivePos = 0;
        lv_parser.currentDiveSize = pvDive.getProfilData().length-1; 
		lv_parser.readData();
    }
	
	
	@Override
	protected void initDive()
	{
		currentDive = new GalileoDive((byte)0x03);
        currentDive.setDeviceID(DEVICE_ID);
	}
}
