/*
 * Decodes a dive computer's binary dive log into CurieDive objects: a fixed-layout header of dive
 * summary values, followed by variable-length sample records that are turned into per-sample trend
 * arrays. executeParse hands the bytes to the inherited parseDives, and readHeader, readData and
 * initDive override base-class hooks. readData first calls initTrendArrays, a counting pass that
 * sizes the arrays and then restores the read position. It then decodes each record: absolute
 * records set the running iv_ values, delta records add to them, and step copies them into the
 * arrays once per sample. pos, currentDivePos and digitBuffer are shared read state that every
 * reader advances or fills.
 */
package de.dalsavik.jtrak.dc.curie;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.DiveParser;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.Vector;

import org.apache.log4j.Logger;

public class CurieParser extends DiveParser
{   
  /**
   * Internal record codes that readFollowFlag returns and readData dispatches on; they are not the
   * byte values in the data, which readFollowFlag maps onto them, and FLAG_NO_FLAG ends both
   * scanning loops.
   */
  static private final int FLAG_NO_FLAG = -1;
  static private final int FLAG_DELTA_DEPTH = 0;
  static private final int FLAG_DELTA_WATER_TEMP = 1;
  static private final int FLAG_ALARMS_ATT = 2;
  static private final int FLAG_TIME_INFO = 3;
  static private final int FLAG_ABSOLUTE_DEPTH = 4;
  static private final int FLAG_ABSOLUTE_WATER_TEMP = 5;
  static private final int FLAG_MORE_ALARMS_ATT = 6;
  static private final int FLAG_ABSOLUTE_RBT = 7;
  static private final int FLAG_ABSOLUTE_PRESSURE_T1 = 8;
  static private final int FLAG_ABSOLUTE_PRESSURE_T2 = 9;
  static private final int FLAG_ABSOLUTE_PRESSURE_T3 = 10;
  static private final int FLAG_ABSOLUTE_HEART_RATE = 11;
  static private final int FLAG_COMPASS_BEARING = 12;
  static private final int FLAG_EVEN_MORE_ALARMS_ATT = 13;
  static private final int FLAG_DELTA_RBT = 14;
  static private final int FLAG_DELTA_TANK_PRESSURE = 15;
  static private final int FLAG_DELTA_HEART_RATE = 16;
  static private final int FLAG_APNEA_SINGLE_RECORD = 17;
  
  /**
   * Stored in currentTank by the absolute pressure readers; through getInfoZ each sample's
   * alarms_att_trend_2 entry names the tank its tank_trend value belongs to, or 0 before any
   * pressure record.
   */
  static private final byte TANK_1 = 1;
  static private final byte TANK_2 = 2;
  static private final byte TANK_3 = 3;
   
  private static Logger logger = Logger.getLogger(CurieParser.class);
  
  public int iv_version = 0;
  	
 	// Daten
	private int [] temperature_trend = null;
	/**
	 * One slot per sample, sized by initTrendArrays and filled by step and closeTrendArrays; all
	 * eight arrays share one length and one index.
	 */
	private int [] depth_trend =null;
 	private int [] heart_trend =null;
 	
	private int [] tank_trend =null;
	private byte [] alarms_att_trend = null;
	private byte [] alarms_att_trend_2 = null;
	private int [] rbt_trend = null;
	private int [] compass_trend = null;
 	
 	// Aktuelle Daten
	private int iv_temp;
	/**
	 * Running values of the current sample: absolute records overwrite them, delta records add to
	 * them, and step copies them into the trend arrays.
	 */
	private int iv_depth;
 	private int iv_heart;
 	
 	private int iv_tank;
 	private byte iv_alarms;
 	private int iv_rbt;
 	private int iv_compass;
 	private int iv_maxDescentSpeed;
 	private int iv_maxAscentSpeed;
 	private int iv_maxHeartRate;
 	private int iv_minHeartRate;
 	private int iv_avgHeartRate;
 	
 	/**
 	 * Next free trend index; step advances it and initTrendArrays resets it to 0.
 	 */
 	private int trend_count =0;
 	
 	private byte currentTank= 0;

  /**
   * Private, so parsing only starts through executeParse or parseProfil.
   */
  private CurieParser(byte[] data, long pv_ID, long pv_timecounter)
  {
    super(data, pv_ID, pv_timecounter);
  }
  
  /**
   * Reads the header field by field at fixed offsets, advancing currentDivePos by exactly the
   * bytes each read or skip consumes, so readFollowFlag can later compare it with currentDiveSize;
   * skipped or read-but-unstored fields keep the position aligned.
   */
  @Override
  protected void readHeader() 
  {
  	CurieDive lvDive = (CurieDive) currentDive;
    currentDive.setDeviceType((byte)0x11);
    // Jumps ahead to read the settings word first, so isApneaOn is known before the
    // apnea-dependent fields below; 0x5C plus the 4-byte read is 0x60, so subtracting 0x60 returns
    // pos to the record start without touching currentDivePos.
    pos += 0x5C; 

    read32();
    currentDive.setDiveSettings(ByteUtils.ByteToU32(digitBuffer));
    lvDive.setApnea();
    pos -= 0x60;
    
    if(lvDive.isApneaOn())
    {
    	logger.debug("Apnea!");
    }
    skip(4);
    currentDivePos +=4;
    
    read32();
    currentDivePos +=4;
    currentDiveSize = ByteUtils.ByteToU32(digitBuffer);

    logger.debug("dive data size: " + currentDiveSize);
    
    // After the skip and the size read, pos is 8 bytes past the record start, so pos - 8 is that
    // start; the size is clamped to what the buffer still holds, e.g. length 1000, start 900,
    // claimed size 4000 gives 100, and Math.max keeps it at 0 if the start lies beyond the end.
    int lvAvailable = Math.max(0, buf.length - (pos - 8));
    if(currentDiveSize > lvAvailable)
    {
    	currentDiveSize = lvAvailable;
    }
    
    // Copies the whole record, including the 8 bytes already read, as the dive's raw data.
    byte [] rawData = new byte[(int)currentDiveSize];
    System.arraycopy(buf, pos-8 , rawData, 0 ,(int)currentDiveSize); 
    currentDive.setRawData(rawData);
    
    read32();
    currentDivePos +=4;
    long immersion = ByteUtils.ByteToU32(digitBuffer);
    currentDive.setImmersion(immersion);
    logger.debug("dive Immersion: " + immersion);
   
    skip(4);
    currentDivePos +=4;
    
    // Offset for data without timestamp
    read8();
    // The byte is signed in Java, so values above 0x7F give a negative offset; e.g. byte 2 gives 2
    // * 1800 = 3600 tics, and 3600 * 500 = 1,800,000 is passed to setTimeOffset.
    immersionOffset = digitBuffer[0] * 15 * 60 * 2; // Time offset in tics
    currentDive.setTimeOffset(immersionOffset*500L);
    currentDivePos += 1;
    
    skip(1);
    currentDivePos +=1;
    
    read8();
    currentDivePos +=1;
    currentDive.setMBLevel(ByteUtils.ByteToU8(digitBuffer[0]));                    // MB level
    logger.debug("MB-Level: " + currentDive.getMBLevel());
    
    read8();
    currentDivePos +=1;
    
    read16();
    currentDivePos +=2;
    // Only the first byte of the 16-bit field reaches setWarnings.
    currentDive.setWarnings(digitBuffer[0]);                                // Warning flags

    read16();
    currentDivePos +=2;
    currentDive.setMaxDepth(ByteUtils.ByteToU16(digitBuffer));                     // Max Depth
    logger.debug("Maximal Depth: " + currentDive.getMaxDepth());
    
    read16();
    currentDivePos +=2;
    currentDive.setAverageDepth(ByteUtils.ByteToU16(digitBuffer));                 // Mittlere Depth
    logger.debug("Average Depth: " + currentDive.getAverageDepth());
    
    read16();
    currentDivePos +=2;
    currentDive.setDiveTime(ByteUtils.ByteToU16(digitBuffer));                     // Dive time
    logger.debug("Dive Time: " + currentDive.getDiveTime());
    
    read16();
    currentDivePos +=2;
    currentDive.setMaxTemp(ByteUtils.ByteToS16(digitBuffer));                      // Water temp (high)
    logger.debug("Maximum Temperature: " + currentDive.getMaxTemp());
    
    read16();
    currentDivePos +=2;
    currentDive.setMinTemp(ByteUtils.ByteToS16(digitBuffer));                      // Water temp (low)
    logger.debug("Minimum Temperature: " + currentDive.getMinTemp());
    
    read16();
    currentDivePos +=2;
    currentDive.setAirTemp(ByteUtils.ByteToS16(digitBuffer));                      //AirTemp
    
    read8();
    currentDivePos +=1;
    ((CurieDive)currentDive).setAvgHeartRate(ByteUtils.ByteToU8(digitBuffer[0]));
    
    read8();
    currentDivePos +=1;
    ((CurieDive)currentDive).setMaxHeartRate(ByteUtils.ByteToU8(digitBuffer[0]));
    
    read8();
    currentDivePos +=1;
    ((CurieDive)currentDive).setMinHeartRate(ByteUtils.ByteToU8(digitBuffer[0]));
    
    read8();
    currentDivePos +=1;
    
    read16();
    currentDivePos +=2;
    currentDive.setInterval(ByteUtils.ByteToU16(digitBuffer));                   // Sampling rate
    logger.debug("Interval : " + currentDive.getInterval());
    
    read16();
    currentDivePos +=2;
    currentDive.setCNS(ByteUtils.ByteToU16(digitBuffer));                         // CNS after
    logger.debug("CNC O2 after: " + currentDive.getCNS());
    
    read16();
    currentDivePos +=2;
    currentDive.setAltiuideClass(ByteUtils.ByteToU16(digitBuffer));
    logger.debug("Altiuide Class: " + currentDive.getAltiuideClass());

    read16();
    currentDivePos +=2;
    
    read16();
    currentDivePos +=2;
    // Scales the raw value by 7.8125 and rounds, e.g. raw 256 gives 2000.
    currentDive.setTankDStartPressure((int)Math.round(ByteUtils.ByteToU16(digitBuffer) * 7.8125));
   
    // The byte is always consumed, but stored only for apnea dives, so the layout stays the same
    // in both modes.
    read8();
    if(lvDive.isApneaOn())
    {
    	lvDive.setMinHeartRate(ByteUtils.ByteToU8(digitBuffer[0]));
    }
    currentDivePos +=1;
    
    read8();
    if(lvDive.isApneaOn())
    {
    	lvDive.setWaterDensity(ByteUtils.ByteToU8(digitBuffer[0]));
    }
    currentDivePos +=1;
    
    skip(1);
    currentDivePos +=1;
    
    skip(1);
    currentDivePos +=1;
    
    read16();
    currentDivePos +=2;
    
    read16();
    currentDivePos +=2;
    
    read16();
    currentDivePos +=2;
    
    skip(2); // 2 byte unbekannt
    currentDivePos +=2;
    
    skip(2);
    currentDivePos +=2;
    
    skip(2);
    currentDivePos +=2;
    
    read16();
    if(lvDive.isApneaOn())
    {
    	lvDive.setDepthLimit(ByteUtils.ByteToU16(digitBuffer));
    }else
    {
    	lvDive.setDepthLimit(ByteUtils.ByteToU16(digitBuffer));
    }
    
    currentDivePos +=2;
    
    read16();
    currentDivePos +=2;
    
    read16();
    currentDivePos +=2;
    if(lvDive.isApneaOn())
    {
    	lvDive.setSurfaceInterval(ByteUtils.ByteToU16(digitBuffer));
    }
    skip(2);
    currentDivePos +=2;
    
    read16();
    currentDivePos +=2;
    if(lvDive.isApneaOn())
    {
    	lvDive.setMaxAscentSpeed(ByteUtils.ByteToU16(digitBuffer));
    }
    read16();
    currentDivePos +=2;
    currentDive.setDesatBefore(ByteUtils.ByteToU16(digitBuffer));
    logger.debug("desat before: " + currentDive.getDesatBefore());
    read16();
    currentDivePos +=2;
    
    // Reads the settings word again at its place in the sequence; setApnea re-derives the apnea
    // state from it.
    read32();
    currentDivePos +=4;
    currentDive.setDiveSettings(ByteUtils.ByteToU32(digitBuffer));
    lvDive.setApnea();
    logger.debug("Divesettings "+  currentDive.getDiveSettings());
    
    skip(4);
    currentDivePos +=4;
    
    read32();
    currentDivePos +=4;
    
    read16();
    currentDivePos +=2;
    
    skip(6);
    currentDivePos +=6;
    
    skip(0x28);
    // 0x28 is 40, keeping the counter equal to the skip.
    currentDivePos +=40;
  	logger.info("pos: " + currentDivePos + " leaved");
  }
  
  /**
   * Expects pos at the first sample record; initTrendArrays must run first because it sizes the
   * arrays that step writes, and readFollowFlag only peeks, so each reader below consumes its own
   * flag byte.
   */
  @Override
  protected void readData()
  {
  	CurieDive lvDive = (CurieDive) currentDive;
  	int lv_next_flag = 0;
  	initTrendArrays();
    //do reading of rawdata 
	 while ((lv_next_flag = readFollowFlag()) != FLAG_NO_FLAG)
	 {
	 	switch(lv_next_flag)
	 	{
	 		case FLAG_DELTA_DEPTH : readDeltaDepth(); break;
	 		case FLAG_DELTA_WATER_TEMP : readDeltaTemp(); break;
	 		case FLAG_ALARMS_ATT : readAlarmsAtt(); break;
	 		case FLAG_TIME_INFO : readTimeInfo(); break;
	 		case FLAG_ABSOLUTE_DEPTH : readAbsoluteDepth(); break;
	 		case FLAG_ABSOLUTE_WATER_TEMP : readAbsoluteTemp(); break;
	 		case FLAG_MORE_ALARMS_ATT : readMoreAlarmsAtt(); break;
	 		case FLAG_ABSOLUTE_RBT : readAbsoluteRBT(); break;
	 		case FLAG_ABSOLUTE_PRESSURE_T1 : readAbsolutePressureT1(); break;
	 		case FLAG_ABSOLUTE_PRESSURE_T2 : readAbsolutePressureT2(); break;
	 		case FLAG_ABSOLUTE_PRESSURE_T3 : readAbsolutePressureT3(); break;
	 		case FLAG_ABSOLUTE_HEART_RATE : readAbsoluteHeartRate(); break;
	 		case FLAG_COMPASS_BEARING : readCompassBearing(); break;
	 		case FLAG_EVEN_MORE_ALARMS_ATT : readEvenMoreAlarmsAtt(); break;
	 		case FLAG_DELTA_RBT : readDeltaRBT(); break;
	 		case FLAG_DELTA_TANK_PRESSURE : readDeltaTankPressure(); break;
	 		case FLAG_DELTA_HEART_RATE : readDeltaHeartRate(); break;
	 		case FLAG_APNEA_SINGLE_RECORD : readApneaSingleRecord(); break;
	 	}
	 }
	 // Fills the spare last slot with the state after the final record before the arrays go to the
	 // dive.
	 closeTrendArrays();
  	lvDive.setTempTrend_04_Range(temperature_trend);
  	lvDive.setDepth_2mbar_Range(depth_trend);
  	lvDive.setAllarmsAttentionsData(alarms_att_trend);
  	lvDive.setAllarmsAttentionsZ(alarms_att_trend_2);
  	lvDive.setHeartTrend(heart_trend);
  	lvDive.setTank_250mb_res(tank_trend);
  	lvDive.setRBT_1min_res(rbt_trend);
  	lvDive.setCompassTrend(compass_trend);
  }

  /**
   * Dry-run pass that walks the same records as readData without decoding them, counting samples
   * so the arrays get the right length. Each record's skipped size must equal what its reader in
   * readData consumes, or the count and the decoding drift apart. lv_pos_used records whether the
   * last record carried data after the last sample.
   */
  private void initTrendArrays()
	{
		int lv_orig_pos = pos;
		int lv_orig_dive_pos = currentDivePos;
		int lv_next_flag = 0;
		int lv_dive_time = 0;
		boolean lv_pos_used = false;
		while ((lv_next_flag = readFollowFlag()) != FLAG_NO_FLAG)
  	{
  		logger.debug("Flag: " + lv_next_flag + " // Divetime: " + lv_dive_time);
  		// The first record reserves one slot; depth and time records add their samples on top.
  		if(lv_dive_time == 0)
			{
				lv_dive_time++;
			}
  		switch(lv_next_flag)
  		{
		  	case FLAG_DELTA_DEPTH				: lv_dive_time++; skip(1); currentDivePos += 1; lv_pos_used = false; break;
		  	case FLAG_DELTA_WATER_TEMP	: skip(1); currentDivePos += 1; lv_pos_used = true; break;
		  	case FLAG_ALARMS_ATT				: skip(1); currentDivePos += 1; lv_pos_used = true; break;
		  	// Peeks the low nibble before skipping, e.g. 0xC4 adds 4 samples, matching
		  	// readTimeInfo.
		  	case FLAG_TIME_INFO					: lv_dive_time += ByteUtils.ByteToU8((byte)(buf[pos] & 0x0F)); skip(1); currentDivePos += 1; lv_pos_used = false; break;
		  	case FLAG_ABSOLUTE_DEPTH		: lv_dive_time++; skip(3); currentDivePos += 3; lv_pos_used = false; break;
		  	case FLAG_ABSOLUTE_WATER_TEMP: skip(3); currentDivePos += 3; lv_pos_used = true; break;
		  	case FLAG_MORE_ALARMS_ATT		: skip(2); currentDivePos += 2; lv_pos_used = true; break;
		  	case FLAG_ABSOLUTE_RBT			: skip(2); currentDivePos += 2; lv_pos_used = true; break;
		  	case FLAG_ABSOLUTE_PRESSURE_T1: skip(3); currentDivePos += 3; lv_pos_used =true; break;
		  	case FLAG_ABSOLUTE_PRESSURE_T2: skip(3); currentDivePos += 3; lv_pos_used = true; break;
		  	case FLAG_ABSOLUTE_PRESSURE_T3: skip(3); currentDivePos += 3; lv_pos_used = true; break;
		  	case FLAG_ABSOLUTE_HEART_RATE	: skip(2); currentDivePos += 2; lv_pos_used = true; break;
		  	case FLAG_COMPASS_BEARING			: skip(3); currentDivePos += 3; lv_pos_used = true; break;
		  	case FLAG_EVEN_MORE_ALARMS_ATT: skip(2); currentDivePos += 2; lv_pos_used = true; break;
		  	case FLAG_DELTA_RBT					: skip(1); currentDivePos += 1; lv_pos_used = true; break;
		  	case FLAG_DELTA_TANK_PRESSURE	: skip(1); currentDivePos += 1; lv_pos_used = true; break;
		  	case FLAG_DELTA_HEART_RATE		: skip(1); currentDivePos += 1; lv_pos_used = true; break;
		  	case FLAG_APNEA_SINGLE_RECORD : skip(8); currentDivePos += 8; lv_pos_used = true; break;
  		}
  	}
		logger.debug("Flag: " + lv_next_flag + " // Divetime: " + lv_dive_time);
		// Restores both positions so readData decodes from the same start.
		pos = lv_orig_pos;
		currentDivePos = lv_orig_dive_pos;
		// Keeps the spare slot only when data follows the last sample; e.g. absolute depth then
		// delta depth counts 1+1+1 = 3, drops to 2, and both steps fill it, while absolute depth
		// then delta temp counts 2, keeps it, and closeTrendArrays fills index 1 with the new
		// temperature.
		if(lv_pos_used != true && lv_dive_time > 0)
		{
			lv_dive_time--;
		}
		temperature_trend = new int[lv_dive_time];
		depth_trend = new int[lv_dive_time];
		heart_trend = new int[lv_dive_time];
		alarms_att_trend = new byte[lv_dive_time];
		alarms_att_trend_2= new byte[lv_dive_time];
	 	tank_trend = new int[lv_dive_time];
	 	rbt_trend = new int[lv_dive_time];
	 	compass_trend = new int[lv_dive_time];
	 	//default rbt-trend auf 99 setzen
	 	iv_rbt = 99;
	 	trend_count = 0;
	}
  
  /**
   * Overwrites the last slot with the final running values; with zero samples there is nothing to
   * write.
   */
  private void closeTrendArrays()
  {
  	if(depth_trend.length == 0) return;
  	depth_trend[depth_trend.length-1] = iv_depth;
	 	temperature_trend[depth_trend.length-1] = iv_temp;
	 	alarms_att_trend[depth_trend.length-1] = iv_alarms;
	 	alarms_att_trend_2[depth_trend.length-1] = getInfoZ();
	 	rbt_trend[depth_trend.length-1] = iv_rbt;
	 	compass_trend[depth_trend.length-1] = iv_compass;
	 	heart_trend[depth_trend.length-1] = iv_heart;
	 	tank_trend[depth_trend.length-1] = iv_tank;
  }
 	
  /**
   * Classifies the byte at pos without advancing it. It returns FLAG_NO_FLAG once currentDivePos
   * reaches currentDiveSize, when available() reports nothing, or for an unrecognized byte.
   */
  private int readFollowFlag()
  {
  	byte follow = 0x00;
  	if(this.available()>0)
  	{
  		if(currentDivePos >= currentDiveSize)
  		{
  			return FLAG_NO_FLAG;
  		}
  		
  		//aktuelles X-Byte
  		follow = buf[pos];

  		// Each fixed code is accepted only when available() reports more bytes than its record
  		// length minus one, e.g. 0xF1 needs more than 2 for its 3-byte record; otherwise parsing
  		// ends.
  		if( (follow & 0xFF) == (0xF0 & 0xFF) 		) return available()>1 ? FLAG_MORE_ALARMS_ATT : FLAG_NO_FLAG;
  		if( (follow & 0xFF) == (0xF1 & 0xFF)		) return available()>2 ? FLAG_ABSOLUTE_DEPTH : FLAG_NO_FLAG;
  		if( (follow & 0xFF) == (0xF2 & 0xFF)		) return available()>1 ? FLAG_ABSOLUTE_RBT : FLAG_NO_FLAG;
  		if( (follow & 0xFF) == (0xF3 & 0xFF)		) return available()>2 ? FLAG_ABSOLUTE_WATER_TEMP : FLAG_NO_FLAG;
  		if( (follow & 0xFF) == (0xF4 & 0xFF)		) return available()>2 ? FLAG_ABSOLUTE_PRESSURE_T1 : FLAG_NO_FLAG;
  		if( (follow & 0xFF) == (0xF5 & 0xFF)		) return available()>2 ? FLAG_ABSOLUTE_PRESSURE_T2 : FLAG_NO_FLAG;
			if( (follow & 0xFF) == (0xF6 & 0xFF)		) return available()>2 ? FLAG_ABSOLUTE_PRESSURE_T3 : FLAG_NO_FLAG;
			if( (follow & 0xFF) == (0xF7 & 0xFF)		) return available()>1 ? FLAG_ABSOLUTE_HEART_RATE : FLAG_NO_FLAG;
			if( (follow & 0xFF) == (0xF8 & 0xFF)		) return available()>2 ? FLAG_COMPASS_BEARING : FLAG_NO_FLAG;
			if( (follow & 0xFF) == (0xF9 & 0xFF)		) return available()>1 ? FLAG_EVEN_MORE_ALARMS_ATT : FLAG_NO_FLAG;
  		// A clear high bit (0x00 to 0x7F) is a delta depth; 0x80 to 0x9F is a delta RBT; 0xA0 to
  		// 0xEF are told apart by the high nibble.
  		if( (follow & (0xFF ^0x7F)) == 0x00	&&
  				(follow & (0xFF ^0x7F)) != (0x80 & 0xFF)) return FLAG_DELTA_DEPTH;
  		if( (follow & (0xFF ^0x1F)) == 0x80	) return FLAG_DELTA_RBT;
  		if( (follow & (0xFF ^0x0F)) == 0xA0	) return FLAG_DELTA_TANK_PRESSURE;
  		if( (follow & (0xFF ^0x0F)) == 0xB0	) return FLAG_DELTA_WATER_TEMP;
  		if( (follow & (0xFF ^0x0F)) == 0xC0	) return FLAG_TIME_INFO;
  		if( (follow & (0xFF ^0x0F)) == 0xD0	) return FLAG_DELTA_HEART_RATE;
  		if( (follow & (0xFF ^0x0F)) == 0xE0	) return FLAG_ALARMS_ATT;
  		// 0xFA needs all 8 bytes; 0xFB to 0xFF fall through and end parsing.
  		if( (follow & 0xFF) == (0xFA & 0xFF)		) return available()>7 ? FLAG_APNEA_SINGLE_RECORD : FLAG_NO_FLAG;
  	}else return FLAG_NO_FLAG;

  	return FLAG_NO_FLAG;
  }

  /**
   * The flag byte itself carries the change; adds what ByteToS7 yields for it and records one
   * sample.
   */
  private void readDeltaDepth()
  {
  	read8();
  	currentDivePos += 1;
  	iv_depth += ByteUtils.ByteToS7(digitBuffer[0]);
  	logger.debug("DELTA_DEPTH: " + iv_depth+ ", pos: " + (currentDivePos-2));
  	step(1);	
  }
  
  /**
   * Ignored while iv_rbt holds the -99 marker, until an absolute RBT record replaces it.
   */
  private void readDeltaRBT()
  {
  	read8();
  	currentDivePos += 1;
  	if(iv_rbt != -99)
  	{	
  		iv_rbt += ByteUtils.ByteToS5(digitBuffer[0]);
  	}
  	logger.debug("DELTA_RBT: " + iv_rbt);
  }
  
  /**
   * Changes the running value from the flag byte via ByteToS4 without recording a sample, as do
   * the heart-rate and temperature deltas.
   */
  private void readDeltaTankPressure()
  {
  	read8();
  	currentDivePos += 1;
  	iv_tank += ByteUtils.ByteToS4(digitBuffer[0]);
  	if(logger.isDebugEnabled()) logger.debug("DELTA_TANK_RATE: " + iv_tank + ", pos: " + (currentDivePos-2));
  }
  
  private void readDeltaHeartRate()
  {
  	read8();
  	currentDivePos += 1;
  	iv_heart += ByteUtils.ByteToS4(digitBuffer[0]);
  	if(logger.isDebugEnabled()) logger.debug("DELTA_HEART_RATE: " + iv_heart+ ", pos: " + (currentDivePos-2));
  }
  
  private void readDeltaTemp()
  {
  	read8();
  	currentDivePos += 1;
  	iv_temp += ByteUtils.ByteToS4(digitBuffer[0]);
  	if(logger.isDebugEnabled()) logger.debug("DELTA_TEMP: " + iv_temp);
  }
  
  private void readAlarmsAtt()
  {
  	logger.debug("ALLARMS_ATT");
  	read8();
  	currentDivePos += 1;
  	iv_alarms = digitBuffer[0];
  }
  
  private void readMoreAlarmsAtt()
  {
  	logger.debug("MORE_ALLARMS_ATT");
  	skip(2);//zu klären
  	currentDivePos += 2;
  }
  
  /**
   * The low nibble is the number of samples to repeat with unchanged values, e.g. 0xC3 adds three
   * identical samples and 0xC0 adds none.
   */
  private void readTimeInfo()
  {
  	read8();
  	currentDivePos += 1;
  	int lv_int = ByteUtils.ByteToU8((byte)(digitBuffer[0] & 0x0F));
  	if(logger.isDebugEnabled()) logger.debug("TIME_INFO: " + lv_int);
  	step(lv_int);
  }
  
  /**
   * digitBuffer[0] is the flag byte; bytes 1 and 2 are passed to ByteToS16 swapped, e.g. F1 34 12
   * passes {0x12, 0x34}. One sample is recorded.
   */
  private void readAbsoluteDepth()
  {
  	read24();
  	currentDivePos += 3;
  	//bytes werden getauscht
  	iv_depth = ByteUtils.ByteToS16(new byte[]{digitBuffer[2], digitBuffer[1]});
  	if(logger.isDebugEnabled()) logger.debug("ABSOLUTE_DEPTH: " + iv_depth);
  	step(1);	
  }
  
  private void readAbsoluteTemp()
  {
  	read24();
  	currentDivePos += 3;
  	iv_temp = ByteUtils.ByteToS16(new byte[]{digitBuffer[2], digitBuffer[1]});
  	if(logger.isDebugEnabled()) logger.debug("ABSOLUTE_TEMP: " + iv_temp);
  }
  
  /**
   * Sets the pressure and the tank number but records no sample; the next sampling record carries
   * both.
   */
  private void readAbsolutePressureT1()
  {
  	read24();
  	currentDivePos += 3;
  	iv_tank = ByteUtils.ByteToS16(new byte[]{digitBuffer[2], digitBuffer[1]});
  	if(logger.isDebugEnabled()) logger.debug("ABSOLUTE_PRESSURE_T1");
  	currentTank = TANK_1;
  }
  
  private void readAbsolutePressureT2()
  {
  	read24();
  	currentDivePos += 3;
  	iv_tank = ByteUtils.ByteToS16(new byte[]{digitBuffer[2], digitBuffer[1]});
  	if(logger.isDebugEnabled()) logger.debug("ABSOLUTE_PRESSURE_T2");
  	currentTank = TANK_2;
  }
  
  private void readAbsolutePressureT3()
  {
  	read24();
  	currentDivePos += 3;
  	iv_tank = ByteUtils.ByteToS16(new byte[]{digitBuffer[2], digitBuffer[1]});
  	if(logger.isDebugEnabled()) logger.debug("ABSOLUTE_PRESSURE_T3");
  	currentTank = TANK_3;
  }
  
  /**
   * Takes the value from the byte after the flag; this also overwrites the -99 marker, so delta
   * records apply again.
   */
  private void readAbsoluteRBT()
  {
  	read16();
  	currentDivePos += 2;
  	iv_rbt = ByteUtils.ByteToU8(digitBuffer[1]);
  	if(logger.isDebugEnabled()) logger.debug("ABSOLUTE_RBT: " + iv_rbt);
  }
  
  /**
   * Keeps only the lowest bit of the third byte as the upper part of the bearing.
   */
  private void readCompassBearing()
  {
  	read24();
  	currentDivePos += 3;
  	iv_compass = ByteUtils.ByteToS16(new byte[]{(byte) (digitBuffer[2] & 1), digitBuffer[1]});
  	logger.debug("COMPASS_BEARING "+ iv_compass);
  }
  
  /**
   * The heart rate is the unsigned byte after the flag.
   */
  private void readAbsoluteHeartRate()
	{
		read16();
		currentDivePos += 2;
		iv_heart = ByteUtils.ByteToU8(digitBuffer[1]);
		if(logger.isDebugEnabled()) logger.debug("ABSOLUTE_HEART_RATE "+ iv_heart);
	}
  
  /**
   * When ByteUtils.getBit reports bit 3 of the second byte set, RBT becomes -99, which
   * readDeltaRBT leaves alone.
   */
  private void readEvenMoreAlarmsAtt()
  {
  	read16();// Clearcode nicht bekannt!!!!!!!!
  	currentDivePos += 2;
  	if(ByteUtils.getBit(digitBuffer[1],3))
		{
			iv_rbt = -99; //Clear rbt-code!
		}
  	if(logger.isDebugEnabled()) logger.debug("EVEN_MORE_ALARMS_ATT");
  }
  
  /**
   * Consumes 8 bytes, including the flag byte, matching the 8 skipped in initTrendArrays; the
   * speeds come from the first word and the heart rates from bytes 1 to 3 of the second.
   */
  private void readApneaSingleRecord()
	{
  	read32();
  	iv_maxDescentSpeed = ByteUtils.ByteToU16(new byte[]{digitBuffer[0],digitBuffer[1]});
  	iv_maxAscentSpeed = ByteUtils.ByteToU16(new byte[]{digitBuffer[2],digitBuffer[3]});
  	read32();
  	iv_maxHeartRate = ByteUtils.ByteToU8(digitBuffer[1]);
  	iv_minHeartRate = ByteUtils.ByteToU8(digitBuffer[2]);
  	iv_avgHeartRate = ByteUtils.ByteToU8(digitBuffer[3]);
  	currentDivePos += 8;
  	if(logger.isDebugEnabled()) logger.debug("APNEA_SINGLE_RECORD");
	}  
  
  /**
   * Returns the tank number of the latest absolute pressure record, or 0 if none has been read.
   */
  private byte getInfoZ()
  {
  	byte lv_byte = currentTank;
  	return lv_byte;
  }
  
  /**
   * Writes the running values pv times, advancing trend_count; it relies on initTrendArrays having
   * counted these samples.
   */
  private void step(int pv)
  {
  	for (int i = 0; i < pv; i++)
		{
  		depth_trend[trend_count] = iv_depth;
		 	heart_trend[trend_count] = iv_heart;
		 	temperature_trend[trend_count] = iv_temp;
		 	alarms_att_trend[trend_count] = iv_alarms;
		 	alarms_att_trend_2[trend_count] = getInfoZ();
		 	tank_trend[trend_count] = iv_tank;
		 	rbt_trend[trend_count] = iv_rbt;
		 	compass_trend[trend_count] = iv_compass;
		 	trend_count++;
		}
  }
  
  /**
   * Creates a parser over the whole download and returns the dives parseDives produces.
   */
  public static Vector<Dive> executeParse(byte[] pv_data, long pv_ID, long pv_timecounter)
  {
  	CurieParser lv_parser = new CurieParser(pv_data, pv_ID, pv_timecounter);
    return lv_parser.parseDives();
  }
  
	/**
	 * Re-decodes the profile bytes of an existing dive without reading a header; the dive must be
	 * a CurieDive for the cast, and the size is set one below the profile length, so
	 * readFollowFlag stops before the final byte.
	 */
	public static void parseProfil(Dive pvDive)
	{
  	CurieParser lv_parser = new CurieParser(pvDive.getProfilData(), pvDive.getDeviceID(), 0);
  	lv_parser.currentDive = (CurieDive) pvDive;
  	lv_parser.currentDivePos = 0;
  	lv_parser.currentDiveSize = pvDive.getProfilData().length-1;
  	lv_parser.readData();
	}

	/**
	 * Gives each new dive a CurieDive with the parser's DEVICE_ID; readHeader later sets its
	 * device type.
	 */
	@Override
	protected void initDive() {
		currentDive = new CurieDive((byte) 3);
		currentDive.setDeviceID(DEVICE_ID);
		
	}
}
