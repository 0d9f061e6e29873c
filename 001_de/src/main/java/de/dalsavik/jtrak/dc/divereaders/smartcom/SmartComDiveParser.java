/*
 * Decodes a SmartCom dive from a byte buffer: readHeader reads the fixed dive header into a
 * SmartComDive, then readData turns the variable-length profile records after it into five
 * parallel per-sample arrays for depth, tank, temperature, RBT and alarms. readData first calls
 * initTrendArrays, which pre-scans the records with readFollowFlag to size the arrays and then
 * rewinds pos and currentDivePos, so the read methods can index by trend_count. Each record type
 * is recognised by its leading bit pattern; depth and time records advance trend_count, the others
 * only write the open slot. parseProfil reruns the profile decoding on bytes already stored in a
 * Dive.
 */
package de.dalsavik.jtrak.dc.divereaders.smartcom;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.DiveParser;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.Vector;

import org.apache.log4j.Logger;

public class SmartComDiveParser extends DiveParser {

	
	/**
	 * Record types returned by readFollowFlag and dispatched in readData; they are internal codes,
	 * not the byte patterns on the wire. FLAG_NO_FLAG ends decoding.
	 */
	private static final int FLAG_NO_FLAG = -1;
	private static final int FLAG_DELTA_TANK_DEPTH = 0x00;
	private static final int FLAG_DELTA_RBT = 0x01;
	private static final int FLAG_DELTA_WATER_TEMP = 0x02;
	private static final int FLAG_LARGE_DELTA_TANK = 0x03;
	private static final int FLAG_LARGE_DELTA_DEPTH = 0x04;
	private static final int FLAG_LARGE_DELTA_WATER_TEMP = 0x05;
	private static final int FLAG_ALARMS_ATT = 0x06;
	private static final int FLAG_TIME_INFO = 0x07;
	private static final int FLAG_ABSOLUTE_DEPTH = 0x08;
	private static final int FLAG_ABSOLUTE_TANK = 0x09;
	private static final int FLAG_ABSOLUTE_WATER_TEMP = 0x0a;
	private static final int FLAG_ABSOLUTE_RBT = 0x0b;
	
	
	
	public int iv_version = 0;
	/**
	 * Parallel per-sample arrays sized in initTrendArrays; index i in every array holds the values
	 * of the same sample.
	 */
	private int[] temperature_trend = null;
	private int[] depth_trend = null;
	private int[] tank_trend = null;
	private byte[] alarms_att_trend = null;
	private int[] rbt_trend = null;
	/**
	 * Index of the slot being filled; depth and time records advance it, the other records write
	 * into it without advancing.
	 */
	private int trend_count = 0;

	
	/**
	 * Index of the last slot where each channel got a value; deltas are added to that value, and
	 * advancing records copy it forward so channels without a new record keep their last reading.
	 */
	private int lastTempPos;
	private int lastTankPos;
	private int lastRBTPos;
	private int lastDepthPos;
	private int lastAllarmsPos;
	
	
	

	static Logger logger = Logger.getLogger(SmartComDiveParser.class);

	public SmartComDiveParser(byte[] data, long id, long timeoffset) {
		super(data, id, timeoffset);
	}

	@Override
	protected void readHeader() {

		SmartComDive dive = (SmartComDive) currentDive;
		
		// Every skip or read is paired with an equal currentDivePos increase, which readFollowFlag
		// compares with currentDiveSize to stop at the end of this dive.
		skip(4);
		currentDivePos += 4;

		read32();
		currentDivePos += 4;
		// dive size
		currentDiveSize = ByteUtils.ByteToU32(digitBuffer);
		logger.debug("dive data size: " + currentDiveSize);
		// raw data copy
		byte[] rawData = new byte[(int) currentDiveSize];

		// pos is 8 bytes past the dive start here, so pos - 8 copies the whole dive, header
		// included, as raw data.
		System.arraycopy(buf, (pos - 8), rawData, 0, (int) currentDiveSize);
		currentDive.setRawData(rawData);

		// immersion
		read32();
		currentDivePos += 4;
		long immersion = ByteUtils.ByteToU32(digitBuffer);
		currentDive.setImmersion(immersion);
		logger.debug("dive Immersion: " + currentDive.getImmersion());

		currentDive.setTimeZone(0);

		skip(2 + 2);
		currentDivePos += 4;

		// warning flags
		read8();
		currentDivePos += 1;
		currentDive.setWarnings(digitBuffer[0]);

		
		// MB level
		read8();
		currentDivePos += 1;
		currentDive.setMBLevel(ByteUtils.ByteToU8(digitBuffer[0]));
		logger.debug("MB-Level: " + currentDive.getMBLevel());

		// max depth
		read16();
		currentDivePos += 2;
		currentDive.setMaxDepth(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Maximal Depth: " + currentDive.getMaxDepth());

		// dive time
		read16();
		currentDivePos += 2;
		currentDive.setDiveTime(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Dive Time: " + currentDive.getDiveTime());

		// min temp
		read16();
		currentDivePos += 2;
		currentDive.setMinTemp(ByteUtils.ByteToS16(digitBuffer));
		logger.debug("Minimum Temperature: " + currentDive.getMinTemp());

		// o2mixture
		read16();
		currentDivePos += 2;
		currentDive.setO2mixture(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("O2 mixture: " + currentDive.getO2mixture());

		// Interval
		read16();
		currentDivePos += 2;
		currentDive.setInterval(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Interval : " + currentDive.getInterval());

		// pressure
		read16();
		currentDivePos += 2;

		read16();
		currentDivePos += 2;
		// Raw tank values are scaled by 7.8125 (1000/128) and rounded; for example raw 256 becomes
		// 2000.
		currentDive.setTankStartPressure((int) Math.round(ByteUtils
				.ByteToU16(digitBuffer) * 7.8125));
		logger.debug("Tank Start Presure: " + ByteUtils.ByteToU16(digitBuffer));

		// end pressure
		read16();
		currentDivePos += 2;
		currentDive.setTankEndPressure((int) Math.round(ByteUtils
				.ByteToU16(digitBuffer) * 7.8125));
		logger.debug("Tank End Presure: " + ByteUtils.ByteToU16(digitBuffer));

		read16();
		currentDivePos += 2;

		read16();
		currentDivePos += 2;

		dive.setTankWarningPressure((int) Math.round(ByteUtils
				.ByteToU16(digitBuffer) * 7.8125));
		logger.debug("Tank warning: " + ByteUtils.ByteToU16(digitBuffer));

		read16();
		currentDivePos += 2;

		read16();
		currentDivePos += 2;
		
		// altitude class
		read16();
		currentDivePos += 2;
		currentDive.setAltiuideClass(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Altituide Class: " + currentDive.getAltiuideClass());

		
		read16();
		currentDivePos += 2;

		
		read16();
		currentDivePos += 2;

		
		// desat before
		read16();
		currentDivePos += 2;
		currentDive.setDesatBefore(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("desat before: " + currentDive.getDesatBefore());

		
		read16();
		currentDivePos += 2;
		skip(6);
		currentDivePos += 6;

		
		read16();
		currentDivePos += 2;
		// Divesettings
		currentDive.setDiveSettings(ByteUtils.ByteToS16(digitBuffer));
		logger.debug("DiveSettings: " + currentDive.getDiveSettings());

		// Consumes the last 40 header bytes, leaving pos 100 bytes past the dive start, where the
		// profile records begin.
		skip(6 + 10 + 4 + 20);
		currentDivePos += 40;
		
	}
	
	
	@Override
	protected void readData() {

		SmartComDive dive = (SmartComDive) currentDive;
		int nextFlag = 0;
		
		// Must run before the loop: it sizes the arrays, resets trend_count and the last
		// positions, and rewinds pos so the loop reads the same records again.
		initTrendArrays();
		
		while (true) {

			// readFollowFlag only peeks; the chosen read method consumes the record's bytes.
			// FLAG_NO_FLAG comes back at the end of the dive or when too few bytes remain for the
			// next record.
			nextFlag = readFollowFlag();
			
			if (nextFlag == FLAG_NO_FLAG) {
				break;
			}
			
			switch (nextFlag) {
			case FLAG_DELTA_TANK_DEPTH:
				readDeltaTankDepth();
				break;
			case FLAG_DELTA_RBT:
				readDeltaRBT();
				break;
			case FLAG_DELTA_WATER_TEMP:
				readDeltaTemp();
				break;
			case FLAG_LARGE_DELTA_TANK:
				readLargeDeltaTank();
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
			case FLAG_ABSOLUTE_TANK:
				readAbsoluteTank();
				break;
			case FLAG_ABSOLUTE_WATER_TEMP:
				readAbsoluteTemp();
				break;
			case FLAG_ABSOLUTE_RBT:
				readAbsoluteRBT();
				break;
			}
		}
		
		closeTrendArrays();
		
		dive.setTempTrend_04_Range(temperature_trend);
		dive.setDepth_2mbar_Range(depth_trend);
		dive.setAllarmsAttentionsData(alarms_att_trend);
		dive.setTank_250mb_res(tank_trend); 
		dive.setRBT_1min_res(rbt_trend);

	}
	
	private void initTrendArrays(){
		
		// Saved so the scan below can move through the records and then restore both positions for
		// readData.
		int origPos = pos;
		int origDivePos = currentDivePos;
		int diveTime = 0;
		int nextFlag = 0;
		boolean posUsed = false;
		
		while (true) {
			nextFlag = readFollowFlag();
			
			if (nextFlag == FLAG_NO_FLAG) {
				break;
			}
			
		
			// The first record opens slot 0, so any non-empty profile starts with one slot.
			if(diveTime == 0){
				diveTime++;
			}
			
			
			// Skip sizes match what the read methods consume. Depth records add one slot, time
			// info adds its count byte, other records add none; posUsed tells whether the last
			// record wrote into the still-open slot.
			switch (nextFlag) {
			case FLAG_DELTA_TANK_DEPTH:
				skip(2);
				currentDivePos += 2;
				diveTime++;
				posUsed = false;
				break;
			case FLAG_DELTA_RBT:
				skip(1);
				currentDivePos += 1;
				posUsed = true;
				break;
			case FLAG_DELTA_WATER_TEMP:
				skip(1);
				currentDivePos += 1;
				posUsed = true;
				break;
			case FLAG_LARGE_DELTA_TANK:
				skip(2);
				currentDivePos += 2;
				posUsed = true;
				break;
			case FLAG_LARGE_DELTA_DEPTH:
				diveTime++;
				skip(2);
				currentDivePos += 2;
				posUsed = false;
				break;
			case FLAG_LARGE_DELTA_WATER_TEMP:
				skip(2);
				currentDivePos += 2;
				posUsed = true;
				break;
			case FLAG_ALARMS_ATT:
				skip(2);
				currentDivePos += 2;
				posUsed = true;
				break;
			case FLAG_TIME_INFO:
				// Reads the count byte at pos + 1 before skip moves past it, the same byte
				// readTimeInfo uses.
				diveTime +=ByteUtils.ByteToU8(buf[(pos + 1)]) ;
				
				skip(2);
				currentDivePos += 2;
				posUsed = false;
				break;
			case FLAG_ABSOLUTE_DEPTH:
				diveTime++;
				skip(4);
				currentDivePos += 4;
				posUsed = false;
				break;
			case FLAG_ABSOLUTE_TANK:
				skip(4);
				currentDivePos += 4;
				posUsed = true;
				break;
			case FLAG_ABSOLUTE_WATER_TEMP:
				skip(4);
				currentDivePos += 4;
				posUsed = true;
				break;
				
			case FLAG_ABSOLUTE_RBT:
				skip(3);
				currentDivePos += 3;
				posUsed = true;
				break;
			}
		}
		pos = origPos;
		currentDivePos = origDivePos ;
		
		logger.debug("init with: " + diveTime);
		
		// If the last record advanced trend_count, the open slot after it is never written and is
		// dropped. Example: absolute depth then two delta tank/depth records gives 1 + 3 = 4,
		// trimmed to 3, matching trend_count 3; a trailing delta temperature would keep 4 because
		// it writes slot 3.
		if((!posUsed) && diveTime > 0 ){
			diveTime--;
		}
		temperature_trend = new int[diveTime];
		depth_trend = new int[diveTime];
		alarms_att_trend = new byte[diveTime];
		rbt_trend = new int[diveTime];
		tank_trend = new int[diveTime];
		if(rbt_trend.length > 0){
			// RBT starts at 99 in slot 0, the base for RBT deltas until an absolute RBT record
			// sets a value.
			rbt_trend[0] = 99;
		}
		
		trend_count = 0;

		lastRBTPos = 0;
		lastAllarmsPos = 0;
		lastDepthPos = 0;
		lastTankPos = 0;		
		lastTempPos = 0;
		
		
	}
		
	
	private void closeTrendArrays(){
		
		// Skipped for an empty profile. Otherwise the last slot takes every channel's last value,
		// so it is complete when the profile ends with a record that set only one channel.
		if(depth_trend.length != 0){
			//letzte Werte übernehmen
			depth_trend[(depth_trend.length - 1)] = depth_trend[lastDepthPos];
			temperature_trend[(depth_trend.length - 1)] = temperature_trend[lastTempPos];
			rbt_trend[(depth_trend.length - 1)] = rbt_trend[lastRBTPos];
			tank_trend[(depth_trend.length - 1)] = tank_trend[lastTankPos];
			alarms_att_trend[(depth_trend.length - 1)] = alarms_att_trend[lastAllarmsPos];
		}
		
	}
	
	
	/**
	 * Peeks at buf[pos] without moving pos and maps its leading bits to a record type, testing
	 * longer prefixes first so a byte matches only one type. A leading 0xff introduces an absolute
	 * record whose type comes from the second byte. Each branch also demands enough bytes for the
	 * whole record, for example available() > 3 for a 4-byte absolute record, and otherwise
	 * returns FLAG_NO_FLAG.
	 */
	private int readFollowFlag(){
		
		byte follow = 0;
		
		if(available() > 0 && currentDivePos < currentDiveSize ){
		
			follow = buf[pos];
		
			if(follow == (byte) 0xff){
				if(available() > 1 && currentDivePos +1 < currentDiveSize){
					follow = buf[pos+1];

					// follow is sign-extended to int before masking, and the (byte) constants on
					// the right are sign-extended too, so patterns with the top bit set compare
					// correctly; e.g. 0xE5 masks to 0xE0.
					if((follow & ~0x0f) == (byte) 0xe0){
						return available() > 2 ? FLAG_ABSOLUTE_RBT : FLAG_NO_FLAG;
					}
					if((follow & ~0x1f) == (byte) 0xc0){
						return available() > 3 ? FLAG_ABSOLUTE_WATER_TEMP : FLAG_NO_FLAG;
					}
					if((follow & ~0x3f) == (byte) 0x80){
						return available() > 3 ? FLAG_ABSOLUTE_TANK : FLAG_NO_FLAG;
					}
					if((follow & ~0x7f) == (byte) 0x00){
						return available() > 3 ? FLAG_ABSOLUTE_DEPTH : FLAG_NO_FLAG;
					}
					return FLAG_NO_FLAG;
				}else{
					return FLAG_NO_FLAG;
				}
			}else{
					
					// 1111 1110
					if((follow & ~0x00) == (byte) 0xFE){
						return available() > 1 ? FLAG_TIME_INFO : FLAG_NO_FLAG;
					}
					
					// 1111 110x
					if((follow & ~0x01) == (byte) 0xFC){
						return available() > 1 ? FLAG_ALARMS_ATT : FLAG_NO_FLAG;
					}
					
					
					// 1111 10xx
					if((follow & ~0x03) == (byte) 0xF8){
						return available() > 1 ? FLAG_LARGE_DELTA_WATER_TEMP : FLAG_NO_FLAG;
					}
					
					
					// 1111 0xxx
					if((follow & ~0x07) == (byte) 0xF0){
						return available() > 1 ? FLAG_LARGE_DELTA_DEPTH : FLAG_NO_FLAG;
					}
					
					// 1110 xxxx
					if((follow & ~0x0f) == (byte) 0xe0){
						return available() > 1 ? FLAG_LARGE_DELTA_TANK : FLAG_NO_FLAG;
					}
					
					// 110x xxxx
					if((follow & ~0x1f) == (byte) 0xc0){
						// One-byte records need no length check beyond the available() > 0 above.
						return FLAG_DELTA_WATER_TEMP;
					}
					
					
					// 10xx xxxx
					if((follow & ~0x3f) == (byte) 0x80){
						return FLAG_DELTA_RBT;
					}
					
					// 0xxx xxxx
					if((follow & ~0x7f) == (byte) 0x00){
						return available() > 1 ? FLAG_DELTA_TANK_DEPTH : FLAG_NO_FLAG;
					}
			}
		}
		
		return FLAG_NO_FLAG;
		
	}
	
	private void readDeltaTankDepth(){
		
		read16();
		currentDivePos += 2;
				
		// Byte 1 is a signed depth delta; byte 0 holds the tank delta, decoded by ByteToS7.
		byte depthByte  = digitBuffer[1];
		byte tankByte = ByteUtils.ByteToS7(digitBuffer[0]);
		
		logger.debug("DELTA_TANK_DEPTH: " + tankByte + ", " + depthByte);
		
		// Deltas add to the channel's last value: depth 100 followed by delta -3 gives 97.
		// Channels without news are copied forward; if an earlier record already filled this slot,
		// that channel's last position equals trend_count, so the copy keeps its value.
		depth_trend[trend_count] = depth_trend[lastDepthPos] + depthByte;
		tank_trend[trend_count] = tank_trend[lastTankPos] + tankByte;
		
		temperature_trend[trend_count] = temperature_trend[lastTempPos];
		rbt_trend[trend_count] = rbt_trend[lastRBTPos];
		alarms_att_trend[trend_count] = alarms_att_trend[lastAllarmsPos];
		

		// All channels now point at this slot, then trend_count moves on to open the next one.
		lastRBTPos = trend_count;
		lastTankPos = lastRBTPos;
		lastTempPos = lastRBTPos;
		lastAllarmsPos = lastRBTPos;
		lastDepthPos = lastRBTPos;				
		
		trend_count++;
	}
	
	private void readDeltaRBT(){

		read8();
		currentDivePos += 1;
		
		byte delta = ByteUtils.ByteToS6(digitBuffer[0]);				

		logger.debug("DELTA_RBT: " + delta);
		
		// Writes into the open slot without advancing; the next depth or time record keeps this
		// value through its copy-forward.
		rbt_trend[trend_count] = rbt_trend[lastRBTPos] + delta;
		
		lastRBTPos = trend_count;
		
	}
	
	private void readDeltaTemp(){
		
		read8();
		currentDivePos += 1;
		
		byte delta = ByteUtils.ByteToS5(digitBuffer[0]);				

		logger.debug("DELTA_TEMP: " + delta);
		
		temperature_trend[trend_count] = temperature_trend[lastTempPos] + delta;
		lastTempPos = trend_count;
		
	}
	
	private void readLargeDeltaTank(){
		
		read16();
		currentDivePos += 2;
		
		// Signed tank delta decoded from both bytes by ByteToS12.
		int delta  = ByteUtils.ByteToS12(digitBuffer);

		logger.debug("DELTA_LARGE_TANK: " + delta);
		
		tank_trend[trend_count] = tank_trend[lastTankPos] + delta;
		lastTankPos = trend_count;
			
	}
	
	private void readLargeDeltaDepth(){
		
		read16();
		currentDivePos += 2;
		
		short delta  = ByteUtils.ByteToS11(new byte[]{digitBuffer[0],digitBuffer[1]});

		logger.debug("LARGE_DELTA_DEPTH: " + delta);
		
		// Same slot handling as readDeltaTankDepth, but only depth changes; the tank value is
		// carried forward.
		depth_trend[trend_count] = delta + depth_trend[lastDepthPos];				
		temperature_trend[trend_count] = temperature_trend[lastTempPos];
		rbt_trend[trend_count] = rbt_trend[lastRBTPos];
		tank_trend[trend_count] = tank_trend[lastTankPos];
		alarms_att_trend[trend_count] = alarms_att_trend[lastAllarmsPos];
		
		lastRBTPos = trend_count;
		lastTankPos = lastRBTPos;
		lastTempPos = lastRBTPos;
		lastAllarmsPos = lastRBTPos;
		lastDepthPos = lastRBTPos;		
		
		trend_count++;
		
	}
	
	private void readLargeDeltaTemp(){
		
		read16();
		currentDivePos += 2;
		
		// LargeDeltaTemp
		short delta  = ByteUtils.ByteToS10(new byte[]{digitBuffer[0],digitBuffer[1]});
		
		logger.debug("LARGE_DELTA_TEMP: " + delta);
		
		temperature_trend[trend_count] = delta + temperature_trend[lastTempPos];
		lastTempPos = trend_count;
				
	}
	
	private void readAlarmsAtt(){

		logger.debug("ALLARMS_ATT");
		
		read16();
		currentDivePos += 2;
		
		// Only the second byte is kept as the alarm and attention value, replacing rather than
		// adding.
		byte value = digitBuffer[1];
		
		alarms_att_trend[trend_count] = value;
		lastAllarmsPos = trend_count;
		
	}
	
	private void readTimeInfo(){

		read16();
		currentDivePos += 2;
		
		// The second byte counts how many slots repeat the last values; count 3 at trend_count 5
		// fills slots 5 to 7 and leaves every last position at 7.
		int count = ByteUtils.ByteToU8(digitBuffer[1]) ;
		
		logger.debug("TIME_INFO: " + count);
		
		for(int i = 0; i < count; i++){
			depth_trend[trend_count] = depth_trend[lastDepthPos];				
			temperature_trend[trend_count] = temperature_trend[lastTempPos];
			rbt_trend[trend_count] = rbt_trend[lastRBTPos];
			tank_trend[trend_count] = tank_trend[lastTankPos];
			alarms_att_trend[trend_count] = alarms_att_trend[lastAllarmsPos];
			trend_count++;
		}
	
		lastRBTPos = trend_count - 1;
		lastTankPos = lastRBTPos;
		lastTempPos = lastRBTPos;
		lastAllarmsPos = lastRBTPos;
		lastDepthPos = lastRBTPos;		
		
	}
	
	
	private void readAbsoluteDepth(){
		
		read32();
		currentDivePos += 4;
		
		// The value is built from bytes 3 and 2 in that order, after the two prefix bytes
		// readFollowFlag tested; it replaces the depth instead of adding to it.
		short depth  = ByteUtils.ByteToS16(new byte[]{digitBuffer[3],digitBuffer[2]});
		
		logger.debug("ABSOLUTE_DEPTH: " + depth);
		
		depth_trend[trend_count] = depth;				
		temperature_trend[trend_count] = temperature_trend[lastTempPos];
		rbt_trend[trend_count] = rbt_trend[lastRBTPos];
		tank_trend[trend_count] = tank_trend[lastTankPos];
		alarms_att_trend[trend_count] = alarms_att_trend[lastAllarmsPos];
		
		lastRBTPos = trend_count;
		lastTankPos = lastRBTPos;
		lastTempPos = lastRBTPos;
		lastAllarmsPos = lastRBTPos;
		lastDepthPos = lastRBTPos;		
		
		trend_count++;
		
		
	}
	
	private void readAbsoluteTank(){
		read32();
		currentDivePos += 4;
		
		// Sets the tank value of the open slot outright and does not advance.
		short tank  = ByteUtils.ByteToS16(new byte[]{digitBuffer[3],digitBuffer[2]});
		
		logger.debug("ABSOLUTE_TANK: " + tank);
		
		tank_trend[trend_count] = tank;
		lastTankPos = trend_count;
		
	}
	
	private void readAbsoluteTemp(){
		read32();
		currentDivePos += 4;
		
		short temp  = ByteUtils.ByteToS16(new byte[]{digitBuffer[3],digitBuffer[2]});
		
		logger.debug("ABSOLUTE_TEMP: " + temp);
		
		temperature_trend[trend_count] = temp;
		lastTempPos = trend_count;
		
	}
	
	private void readAbsoluteRBT(){
		read24();
		currentDivePos += 3;
		
		// Only the third byte is used, as an unsigned RBT value.
		int rbt  = ByteUtils.ByteToU8(digitBuffer[2]);
		
		logger.debug("ABSOLUTE_RBT: " + rbt);
		
		rbt_trend[trend_count] = rbt;
		lastRBTPos = trend_count;
		
	}
		
	/**
	 * Returns null if parsing throws; the exception is only logged.
	 */
	public static Vector<Dive> executeParse(byte[] data, long id,long timeoffset) {
		Vector<Dive> vector = null;
		try {
			SmartComDiveParser parser = new SmartComDiveParser(data, id,timeoffset);
			vector = parser.parseDives();
		} catch (Exception e) {
			logger.error(e);
		}
		return vector;
	}

	
	
	/**
	 * Decodes stored profile bytes into the given dive's trend arrays without reading a header;
	 * the dive must be a SmartComDive or the cast throws ClassCastException. currentDivePos starts
	 * at 0 and currentDiveSize is set to the profile length minus one, which bounds
	 * readFollowFlag.
	 */
	public static void parseProfil(Dive dive){
		SmartComDiveParser parser = new SmartComDiveParser(dive.getProfilData(), dive.getDeviceID(), 0);
		parser.currentDive = (SmartComDive) dive;
		
		parser.currentDivePos = 0;
		parser.currentDiveSize = dive.getProfilData().length - 1;
		
		parser.readData();
		
	}
	
	
	@Override
	protected void initDive() {
		// Each dive is tagged with this parser's DEVICE_ID.
		currentDive = new SmartComDive((byte) 3);
		currentDive.setDeviceID(DEVICE_ID);
	}

}
