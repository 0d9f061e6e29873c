/*
 * Decodes one SmartZ dive record from a byte buffer. readHeader walks a fixed header, copies the
 * raw record and stores summary values on the dive. readData then walks a stream of
 * variable-length sample records until currentDiveSize or the buffer runs out. readFollowFlag
 * classifies each record from its leading bits without consuming it, and the matching reader
 * updates running values that depth and time records copy into parallel trend arrays through step.
 * initTrendArrays first sizes those arrays in a dry run and rewinds, and closeTrendArrays writes
 * the final state into the last slot.
 */
package de.dalsavik.jtrak.dc.divereaders.smartz;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.DiveParser;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * ComputerDiveParser enthält spezifischen Code um den Dive für eine bestimmte
 * Firmware-Version aus den Daten zu erzeugen.
 * 
 */
public class SmartZDiveParser extends DiveParser {

	/**
	 * Record kinds returned by readFollowFlag; FLAG_NO_FLAG ends both the sizing pass and the
	 * decode loop.
	 */
	private final static int FLAG_NO_FLAG = -1;
	private final static int FLAG_DELTA_TANK_DEPTH = 0;
	private final static int FLAG_DELTA_RBT = 1;
	private final static int FLAG_DELTA_WATER_TEMP = 2;
	private final static int FLAG_LARGE_DELTA_TANK = 3;
	private final static int FLAG_LARGE_DELTA_DEPTH = 4;
	private final static int FLAG_LARGE_DELTA_WATER_TEMP = 5;
	private final static int FLAG_ALARMS_ATT = 6;
	private final static int FLAG_TIME_INFO = 7;
	private final static int FLAG_ABSOLUTE_DEPTH = 8;
	private final static int FLAG_ABSOLUTE_WATER_TEMP = 9;
	private final static int FLAG_ABSOLUTE_TANK_1 = 10;
	private final static int FLAG_ABSOLUTE_TANK_2 = 11;
	private final static int FLAG_ABSOLUTE_TANK_D = 12;
	private final static int FLAG_ABSOLUTE_RBT = 13;

	/**
	 * Codes stored per sample in alarms_att_trend_2 through getInfoZ; currentTank stays 0 until an
	 * absolute tank record is read.
	 */
	private final static byte TANK_1 = 1;
	private final static byte TANK_2 = 2;
	private final static byte TANK_D = 3;

	private static Logger logger = Logger.getLogger(SmartZDiveParser.class);

	private int iv_version = 0;
	/**
	 * Parallel per-sample arrays, all given the same length by initTrendArrays, so index i in each
	 * describes the same sample.
	 */
	private int[] temperature_trend = null;
	private int[] depth_trend = null;
	private int[] tank_trend = null;
	private byte[] alarms_att_trend = null;
	private byte[] alarms_att_trend_2 = null;
	private int[] rbt_trend = null;
	/**
	 * Running values that delta records add to and absolute records replace; step and
	 * closeTrendArrays copy them into the trend arrays.
	 */
	private int iv_temp;
	private int iv_depth;
	private int iv_tank;
	private int iv_rbt;
	private byte iv_alarms;
	/**
	 * Next free trend index; step stops once it reaches the array length, so extra samples never
	 * write past the end.
	 */
	private int trend_count = 0;
	private byte currentTank = 0;

	/**
	 * Private so callers go through executeParse or parseProfil, which each set up what readData
	 * needs.
	 */
	private SmartZDiveParser(byte[] data, long pv_ID, long pv_timecounter) {
		super(data, pv_ID, pv_timecounter);
	}

	/**********************************************************************************************************************************************
     */

	@Override
	protected void readHeader() {

		// The cast requires initDive to have created a SmartZDive.
		SmartZDive lvDive = (SmartZDive) currentDive;

		// Every read or skip below is paired with an equal currentDivePos increment, so the bound
		// readFollowFlag checks against currentDiveSize stays in step with pos; the whole header
		// advances it by 132 bytes.
		skip(4);
		currentDivePos += 4;

		// get size of data
		read32();
		currentDivePos += 4;

		currentDiveSize = ByteUtils.ByteToU32(digitBuffer);
		logger.debug("dive data size: " + currentDiveSize);

		// raw byte fuer den Dive lesen, beginnend vor den bereits gelesenen 8 Bytes
		int lvRawSize = (int) Math.max(0, Math.min(currentDiveSize, (long) buf.length - (pos - 8)));
		byte rawData[] = new byte[lvRawSize];
		System.arraycopy(buf, pos - 8, rawData, 0, lvRawSize); // NO_UCD
		currentDive.setRawData(rawData);

		// read immersion date/time - format is DWORD
		read32();
		currentDivePos += 4;

		long immersion = ByteUtils.ByteToU32(digitBuffer);
		currentDive.setImmersion(immersion);
		logger.debug("dive Immersion: " + currentDive.getImmersion());

		// Allarms At warning (not implementate)
		skip(4);
		currentDivePos += 4;

		// flags warnings
		read8();
		currentDivePos += 1;
		// Stored as the raw signed byte, not widened to unsigned like the MB level below.
		currentDive.setWarnings(digitBuffer[0]);
		
		// mb-level
		read8();
		currentDivePos += 1;
		currentDive.setMBLevel(ByteUtils.ByteToU8(digitBuffer[0]));
		logger.debug("MB-Level: " + currentDive.getMBLevel());

		// max. depth
		read16();
		currentDivePos += 2;

		currentDive.setMaxDepth(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Maximal Depth: " + currentDive.getMaxDepth());

		// dive time
		read16();
		currentDivePos += 2;
		currentDive.setDiveTime(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Dive Time: " + currentDive.getDiveTime());

		// minimum temperature
		read16();
		currentDivePos += 2;
		// Read signed so values below zero survive; the other 16-bit header fields here are read
		// unsigned.
		currentDive.setMinTemp(ByteUtils.ByteToS16(digitBuffer));
		logger.debug("Minimum Temperature: " + currentDive.getMinTemp());

		// surface interval/ pause
		read16();
		currentDivePos += 2;

		currentDive.setInterval(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("Interval : " + currentDive.getInterval());

		// CNC O2 after
		read16();
		currentDivePos += 2;

		currentDive.setCNS(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("CNC O2 after: " + currentDive.getCNS());

		// O2 mixture
		read16();
		currentDivePos += 2;
		currentDive.setO2mixture(ByteUtils.ByteToU16(digitBuffer));
		logger.debug("O2 mixture: " + currentDive.getO2mixture());

		// He mixture
		read16();
		// Fields whose value is not stored are still read or skipped so the position stays aligned
		// with the fixed layout.
		currentDivePos += 2;
		
		// CD-Depht
		read16();
		currentDivePos += 2;

		// Stating press
		read16();
		currentDivePos += 2;
		// Raw value times 7.8125, rounded: raw 128 gives 1000. The debug line logs the unscaled
		// raw value.
		currentDive.setTankStartPressure((int) Math.round(ByteUtils.ByteToU16(digitBuffer)*7.8125) );
		logger.debug("Tank Start Presure: " + ByteUtils.ByteToU16(digitBuffer));

		// Ending press
		read16();
		currentDivePos += 2;
		currentDive.setTankEndPressure((int) Math.round(ByteUtils.ByteToU16(digitBuffer)*7.8125));
		logger.debug("Tank End Presure: " + ByteUtils.ByteToU16(digitBuffer));

		// TBT
		read16();
		currentDivePos += 2;

		// ??
		read16();
		currentDivePos += 2;
		
		// ??
		read16();
		currentDivePos += 2;
		
		// ??
		read16();
		currentDivePos += 2;
		
		// max room for
		skip(1);
		currentDivePos += 1;

		// ??
		skip(1);
		currentDivePos += 1;

		// tank reserve
		read16();
		currentDivePos += 2;

		// tank warning
		read16();
		currentDivePos += 2;
		// Same 7.8125 scaling as the start and end pressures.
		lvDive.setTankWarningPressure((int) Math.round(ByteUtils.ByteToU16(digitBuffer) * 7.8125) );
		logger.debug("Tank warning: "+   ByteUtils.ByteToU16(digitBuffer) );
 		
		// ZOW  (bar/min)
		read16();
		currentDivePos += 2;
		
		// Dive mode related data
		read16();
		currentDivePos += 2;
		
		// Altitude Classes
		read16();
		currentDivePos += 2;
		currentDive.setAltiuideClass( ByteUtils.ByteToU16(digitBuffer) );
		logger.debug("Altituide Class: " + currentDive.getAltiuideClass());

		// Altitude limit
		read16();
		currentDivePos += 2;
		
		// mode at recall
		read16();
		currentDivePos += 2;
		
		// 360 mix gasses
		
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
		
		read16();
		currentDivePos += 2;
		
		read16();
		currentDivePos += 2;

		//2byte ??

		skip(2);
		currentDivePos +=2;
		
		//depth limit
		read16();
		currentDivePos += 2;

		// Desat before
		read16();
		currentDivePos += 2;
		currentDive.setDesatBefore( ByteUtils.ByteToU16(digitBuffer));
		logger.debug("desat before: " + currentDive.getDesatBefore());
		
		// TBP
		read16();
		currentDivePos += 2;

		//Warning
		skip(6);
		currentDivePos += 6;

		//Bit Flags Dive Settings
		read16();
		currentDivePos += 2;
		currentDive.setDiveSettings(ByteUtils.ByteToS16(digitBuffer));
		logger.debug("DiveSettings: " + currentDive.getDiveSettings());
		
		// The trailing header bytes are skipped so that readData begins at the first sample
		// record.
		skip(40);
		currentDivePos += 40;

		logger.info("pos: " + currentDivePos + " leaved");
	}

	// ***************************************************************************************************************************************
	@Override
	protected void readData() {
		
		SmartZDive lvDive = (SmartZDive) currentDive;

		// initial trend arrays from dive data
		initTrendArrays();

		// initTrendArrays must run first: it allocates the arrays step writes into, rewinds pos to
		// this point and resets iv_rbt and trend_count.
		int lv_next_flag = FLAG_NO_FLAG;

		// parse the dive
		while ( (lv_next_flag = readFollowFlag()) != FLAG_NO_FLAG ) {
			// The flag is only peeked; each reader consumes the flag byte together with its
			// payload, so pos and currentDivePos advance inside the readers.
			switch ( lv_next_flag ) {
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
				case FLAG_ABSOLUTE_WATER_TEMP:
					readAbsoluteTemp();
					break;
				case FLAG_ABSOLUTE_TANK_1:
					readAbsoluteTank1();
					break;
				case FLAG_ABSOLUTE_TANK_2:
					readAbsoluteTank2();
					break;
				case FLAG_ABSOLUTE_TANK_D:
					readAbsoluteTankD();
					break;
				case FLAG_ABSOLUTE_RBT:
					readAbsoluteRBT();
					break;
			}
		}

		// close the trend data arrays with last values
		closeTrendArrays();
		
		// add data to dive instance
		lvDive.setTempTrend_04_Range(temperature_trend);
		// The arrays are handed over after closeTrendArrays has filled the last slot.
		lvDive.setDepth_2mbar_Range(depth_trend);
		lvDive.setAllarmsAttentionsData(alarms_att_trend);
		lvDive.setAllarmsAttentionsZ(alarms_att_trend_2);
		lvDive.setTank_250mb_res(tank_trend);
		lvDive.setRBT_1min_res(rbt_trend);
	}

	// ***************************************************************************************************************************************
	private void initTrendArrays() {

		// Dry run over the same records readData will decode, only skipping bytes, to count how
		// many samples step will produce; both cursors are saved here and restored at the end.
		int lv_orig_pos = pos;
		int lv_orig_dive_pos = currentDivePos;
		int lv_dive_time = 0;
		boolean lv_pos_used = false;
		int lv_next_flag = FLAG_NO_FLAG;

		while ( (lv_next_flag = readFollowFlag()) != FLAG_NO_FLAG ) {

			// the first position counts
			if ( lv_dive_time == 0 ) {
				// The first record of any kind reserves one extra slot, which closeTrendArrays
				// uses for the final state.
				lv_dive_time++;
			}

			switch ( lv_next_flag ) {
				// Byte counts here must match the reads in the matching readers. Depth records add
				// one slot, just as their readers call step(1), and lv_pos_used tracks whether the
				// last record left state that no step has stored.
				case FLAG_DELTA_TANK_DEPTH:
					skip(2);
					currentDivePos += 2;
					lv_dive_time++;
					lv_pos_used = false;
					break;
				case FLAG_DELTA_RBT:
					skip(1);
					currentDivePos += 1;
					lv_pos_used = true;
					break;
				case FLAG_DELTA_WATER_TEMP:
					skip(1);
					currentDivePos += 1;
					lv_pos_used = true;
					break;
				case FLAG_LARGE_DELTA_TANK:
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
				case FLAG_LARGE_DELTA_WATER_TEMP:
					skip(2);
					currentDivePos += 2;
					lv_pos_used = true;
					break;
				case FLAG_ALARMS_ATT:
					skip(2);
					currentDivePos += 2;
					lv_pos_used = true;
					break;
				case FLAG_TIME_INFO:
					// Peeks the count byte without moving pos; readFollowFlag has already checked
					// that it exists. A zero count adds no slot and keeps the extra slot needed.
					if ( ByteUtils.ByteToU8(buf[pos + 1]) == 0 ) {
						lv_pos_used = true;
					} else {
						lv_pos_used = false;
					}
					lv_dive_time += ByteUtils.ByteToU8(buf[pos + 1]);
					skip(2);
					currentDivePos += 2;
					break;
				case FLAG_ABSOLUTE_DEPTH:
					lv_dive_time++;
					skip(4);
					currentDivePos += 4;
					lv_pos_used = false;
					break;
				case FLAG_ABSOLUTE_WATER_TEMP:
					skip(4);
					currentDivePos += 4;
					lv_pos_used = true;
					break;
				case FLAG_ABSOLUTE_TANK_1:
					skip(4);
					currentDivePos += 4;
					lv_pos_used = true;
					break;
				case FLAG_ABSOLUTE_TANK_2:
					skip(4);
					currentDivePos += 4;
					lv_pos_used = true;
					break;
				case FLAG_ABSOLUTE_TANK_D:
					skip(4);
					currentDivePos += 4;
					lv_pos_used = true;
					break;
				case FLAG_ABSOLUTE_RBT:
					skip(3);
					currentDivePos += 3;
					lv_pos_used = true;
					break;
			}
		}// end while

		// correct the array size for case last pos not used, too
		if ( (!lv_pos_used) && (lv_dive_time > 0) ) {
			// If the last record was a step, its slot already holds the final state, so the extra
			// slot is dropped. Absolute depth then delta temperature gives 1 + 1 = 2 slots: step
			// fills slot 0 and closeTrendArrays fills slot 1. Absolute depth alone ends with 1
			// slot.
			lv_dive_time--;
		}

		// initial trennt arrays with calculated array size
		temperature_trend = new int[lv_dive_time];
		depth_trend = new int[lv_dive_time];
		alarms_att_trend = new byte[lv_dive_time];
		alarms_att_trend_2 = new byte[lv_dive_time];
		rbt_trend = new int[lv_dive_time];
		tank_trend = new int[lv_dive_time];

		// restore the original position in binary data
		pos = lv_orig_pos;
		// Both cursors must be rewound together, or readData would start past the samples or
		// misjudge the size bound.
		currentDivePos = lv_orig_dive_pos;

		// set initial RBT
		iv_rbt = 99;
		// RBT starts at 99 until an RBT record arrives, and trend_count restarts at slot 0; the
		// other running values keep whatever they held.
		trend_count = 0;
	}

	// ***************************************************************************************************************************************
	private void closeTrendArrays() {

		// trend array has no positions
		if ( depth_trend.length == 0 ) {
			// With zero slots there is no last index, so nothing is written.
			return;
		}

		// copy the last vaules intocl. array for matrix transfer
		depth_trend[depth_trend.length - 1] = iv_depth;
		// Overwrites the last slot even if step already filled it, so the arrays end on the state
		// after the final record.
		temperature_trend[depth_trend.length - 1] = iv_temp;
		rbt_trend[depth_trend.length - 1] = iv_rbt;
		tank_trend[depth_trend.length - 1] = iv_tank;
		alarms_att_trend[depth_trend.length - 1] = iv_alarms;
		alarms_att_trend_2[depth_trend.length - 1] = getInfoZ();
	}

	// ***************************************************************************************************************************************
	private int readFollowFlag() {

		byte follow = 0;

		// Nothing is consumed here; returning no flag at the end of the buffer or of the dive's
		// byte budget ends the caller's loop.
		if ( (available() <= 0) || (currentDivePos >= currentDiveSize) ) {
			return FLAG_NO_FLAG;
		}

		follow = buf[pos];

		// A 0xFF byte introduces an absolute record whose kind sits in the next byte. Tests run
		// from the longest prefix of ones to the shortest, so the first mask that matches wins.
		if ( follow == (byte) 255 ) {
			if ( (available() <= 1) || ((currentDivePos + 1) >= currentDiveSize) ) {
				return FLAG_NO_FLAG;
			}
			follow = buf[pos + 1];
			// Byte operands widen to int with sign extension on both sides, so masked comparisons
			// still hold for values with the top bit set: 0xF9 & 0xFC gives 0xF8, an absolute RBT
			// record.
			if ( (follow & (byte) 252) == (byte) 248 ) {
				// Each availability check covers the record's full length, so a truncated record
				// returns no flag instead of being read. Second bytes 0xFC to 0xFF match no branch
				// and end parsing.
				return (available() > 2 ? FLAG_ABSOLUTE_RBT : FLAG_NO_FLAG);
			} else if ( (follow & (byte) 248) == (byte) 240 ) {
				return (available() > 3 ? FLAG_ABSOLUTE_TANK_D : FLAG_NO_FLAG);
			} else if ( (follow & (byte) 240) == (byte) 224 ) {
				return (available() > 3 ? FLAG_ABSOLUTE_TANK_2 : FLAG_NO_FLAG);
			} else if ( (follow & (byte) 224) == (byte) 192 ) {
				return (available() > 3 ? FLAG_ABSOLUTE_TANK_1 : FLAG_NO_FLAG);
			} else if ( (follow & (byte) 192) == (byte) 128 ) {
				return (available() > 3 ? FLAG_ABSOLUTE_WATER_TEMP : FLAG_NO_FLAG);
			} else if ( (follow & (byte) 128) == (byte) 000 ) {
				return (available() > 3 ? FLAG_ABSOLUTE_DEPTH : FLAG_NO_FLAG);
			} else {
				return FLAG_NO_FLAG;
			}
		} else {

			// Single-byte prefixes, longest first: 0xFE time info, 1111110x alarms, 111110xx large
			// temperature delta, 11110xxx large depth delta, 1110xxxx large tank delta, 110xxxxx
			// temperature delta, 10xxxxxx RBT delta, 0xxxxxxx tank and depth delta.
			if ( (follow & (byte) 255) == (byte) 254 ) {
				return (available() > 1 ? FLAG_TIME_INFO : FLAG_NO_FLAG);
			} else if ( (follow & (byte) 254) == (byte) 252 ) {
				return (available() > 1 ? FLAG_ALARMS_ATT : FLAG_NO_FLAG);
			} else if ( (follow & (byte) 252) == (byte) 248 ) {
				return (available() > 1 ? FLAG_LARGE_DELTA_WATER_TEMP : FLAG_NO_FLAG);
			} else if ( (follow & (byte) 248) == (byte) 240 ) {
				return (available() > 1 ? FLAG_LARGE_DELTA_DEPTH : FLAG_NO_FLAG);
			} else if ( (follow & (byte) 240) == (byte) 224 ) {
				return (available() > 1 ? FLAG_LARGE_DELTA_TANK : FLAG_NO_FLAG);
			} else if ( (follow & (byte) 224) == (byte) 192 ) {
				// Temperature and RBT deltas occupy one byte, which the first check already
				// guarantees, so they need no further check.
				return FLAG_DELTA_WATER_TEMP;
			} else if ( (follow & (byte) 192) == (byte) 128 ) {
				return FLAG_DELTA_RBT;
			} else if ( (follow & (byte) 128) == (byte) 000 ) {
				return (available() > 1 ? FLAG_DELTA_TANK_DEPTH : FLAG_NO_FLAG);
			} else {
				return FLAG_NO_FLAG;
			}
		}
	}

	// ***************************************************************************************************************************************
	private void readDeltaTankDepth() {
		// read one aditional byte
		read16();
		currentDivePos += 2;
		// The depth delta is the second byte taken as signed, -128 to 127; the tank delta comes
		// from the flag byte itself via ByteToS7.
		iv_depth += digitBuffer[1];
		iv_tank += ByteUtils.ByteToS7(digitBuffer[0]);
		logger.debug("DELTA_TANK_DEPTH: " + iv_tank + ", " + iv_depth + ", pos: " + (currentDivePos - 2));
		// Records one sample with the updated values, matching the slot the sizing pass counted.
		step(1);
	}

	// ***************************************************************************************************************************************
	private void readDeltaRBT() {
		read8();
		currentDivePos += 1;
		// RBT disabled (-99) is not changed by deltas
		if ( iv_rbt != -99 ) {
			// Deltas are ignored while RBT holds the disabled marker -99; the delta is read from
			// the flag byte itself.
			iv_rbt += ByteUtils.ByteToS6(digitBuffer[0]);
		}
		logger.debug("DELTA_RBT: " + iv_rbt);
	}

	// ***************************************************************************************************************************************
	private void readDeltaTemp() {
		read8();
		currentDivePos += 1;
		// Like the other one-byte deltas, the value is taken from the flag byte itself.
		iv_temp += ByteUtils.ByteToS5(digitBuffer[0]);
		logger.debug("DELTA_TEMP: " + iv_temp);
	}

	// ***************************************************************************************************************************************
	private void readLargeDeltaTank() {
		read16();
		currentDivePos += 2;
		// No sample is recorded, so the new tank value appears at the next step or in the final
		// slot.
		iv_tank += ByteUtils.ByteToS12(digitBuffer);
	}

	// ***************************************************************************************************************************************
	private void readLargeDeltaDepth() {
		read16();
		currentDivePos += 2;
		iv_depth += ByteUtils.ByteToS11(new byte[] { digitBuffer[0], digitBuffer[1] });
		logger.debug("LARGE_DELTA_DEPTH: " + iv_depth);
		// A large depth delta also produces a sample, as counted by initTrendArrays.
		step(1);
	}

	// ***************************************************************************************************************************************
	private void readLargeDeltaTemp() {
		read16();
		currentDivePos += 2;
		iv_temp += ByteUtils.ByteToS10(new byte[] { digitBuffer[0], digitBuffer[1] });
		logger.debug("LARGE_DELTA_TEMP: " + iv_temp);
	}

	// ***************************************************************************************************************************************
	private void readAlarmsAtt() {
		logger.debug("ALLARMS_ATT");
		read16();
		currentDivePos += 2;
		// Only the second byte is kept, and it replaces the previous alarm state rather than
		// accumulating.
		iv_alarms = digitBuffer[1];
	}

	// ***************************************************************************************************************************************
	private void readTimeInfo() {
		read16();
		currentDivePos += 2;
		int lv_int = ByteUtils.ByteToU8(digitBuffer[1]);
		logger.debug("TIME_INFO: " + lv_int);
		// The second byte is a repeat count: step copies the current values into that many slots,
		// and 0 records nothing.
		step(lv_int);
	}

	// ***************************************************************************************************************************************
	private void readAbsoluteDepth() {
		read32();
		currentDivePos += 4;
		// The value is replaced, not added, and is built from bytes 3 and 2 in that order.
		iv_depth = ByteUtils.ByteToS16(new byte[] { digitBuffer[3], digitBuffer[2] });
		logger.debug("ABSOLUTE_DEPTH: " + iv_depth);
		step(1);
	}

	// ***************************************************************************************************************************************
	private void readAbsoluteTemp() {
		read32();
		currentDivePos += 4;
		iv_temp = ByteUtils.ByteToS16(new byte[] { digitBuffer[3], digitBuffer[2] });
		logger.debug("ABSOLUTE_TEMP: " + iv_temp);
	}

	// ***************************************************************************************************************************************
	private void readAbsoluteTank1() {
		read32();
		currentDivePos += 4;
		iv_tank = ByteUtils.ByteToS16(new byte[] { digitBuffer[3], digitBuffer[2] });
		logger.info("ABSOLUTE_TANK: " + iv_tank);
		// Remembers which tank the pressure belongs to; later samples carry this code through
		// getInfoZ.
		currentTank = TANK_1;
	}

	// ***************************************************************************************************************************************
	private void readAbsoluteTank2() {
		read32();
		currentDivePos += 4;
		iv_tank = ByteUtils.ByteToS16(new byte[] { digitBuffer[3], digitBuffer[2] });
		logger.info("ABSOLUTE_TANK: " + iv_tank);
		currentTank = TANK_2;
	}

	// ***************************************************************************************************************************************
	private void readAbsoluteTankD() {
		read32();
		currentDivePos += 4;
		iv_tank = ByteUtils.ByteToS16(new byte[] { digitBuffer[3], digitBuffer[2] });
		logger.info("ABSOLUTE_TANK: " + iv_tank);
		currentTank = TANK_D;
	}

	// ***************************************************************************************************************************************
	private void readAbsoluteRBT() {
		read24();
		currentDivePos += 3;
		// wenn RBT disabled ist
		if ( ByteUtils.getBit(digitBuffer[1], 0) ) {
			iv_rbt = -99;
		} else {
			iv_rbt = ByteUtils.ByteToU8(digitBuffer[2]);
		}
		logger.debug("ABSOLUTE_RBT: " + iv_rbt);
	}

	// ***************************************************************************************************************************************
	private byte getInfoZ() {
		// Returns the current tank code: 0 before any absolute tank record, otherwise 1, 2 or 3.
		byte lv_byte = 0;
		lv_byte = currentTank;
		return lv_byte;
	}

	// ***************************************************************************************************************************************
	private void step(int pv) {
		// Appends pv copies of the running values at trend_count and stops at the array length, so
		// a larger count is cut off rather than overflowing.
		for (int i = 0; i < pv && trend_count < depth_trend.length; i++) {
			depth_trend[trend_count] = iv_depth;
			temperature_trend[trend_count] = iv_temp;
			rbt_trend[trend_count] = iv_rbt;
			tank_trend[trend_count] = iv_tank;
			alarms_att_trend[trend_count] = iv_alarms;
			alarms_att_trend_2[trend_count] = getInfoZ();
			trend_count++;
		}
	}

	// ***************************************************************************************************************************************
	
	/**
     * Statischee Methode zum parsen von Daten. Anstelle der Konstruktor-Befehl soll diese
     * Methode zum parsen benutzt werden.
     * Erstelle einen neuen ComputerDiveParser mit den uebergebenen Daten und rufe
     * die Methode parseDives() auf, wobei die Dives zurueckgegeben werden.
     * @param pv_data Bytearray in dem die Daten enthalten sind. Kann mehrere
     *        Tauchgaenge enthalten.
     * @param pv_ID Geraete ID fuer die Tauchgaenge der Daten.
     * @param pv_timecounter
     * @return Die Dives die erzeugt wurden.
     */
    public static Vector<Dive> executeParse(byte[] pv_data, long pv_ID, long pv_timecounter)
    {
        // Erstelle Instanz des DiveParsers mit den uebergebenen Daten
        SmartZDiveParser lv_parser = new SmartZDiveParser(pv_data, pv_ID, pv_timecounter);
        // parsen der Daten und return der erzeugten Vector mit den Dives
        return lv_parser.parseDives();
    }

    /**
     * Statischee Methode zum parsen eines Profils von Daten. Anstelle der Konstruktor-Befehl soll diese
     * Methode zum parsen benutzt werden.
     * Erstelle einen neuen ComputerDiveParser mit den Profildaten des Dives und
     * lies die Trenddaten in den uebergebenen Dive ein.
     * @param pvDive Dive, dessen Profildaten geparst werden.
     */
    public static void parseProfil(Dive pvDive) {
        
        // Erstelle Instanz des DiveParsers mit den uebergebenen Daten
        SmartZDiveParser lv_parser = new SmartZDiveParser(pvDive.getProfilData(), pvDive.getDeviceID(), 0);

        // parsen der Profildaten in den uebergebenen Dive
        lv_parser.currentDive = (SmartZDive) pvDive;
        // readHeader is not run here; readData treats the profile bytes as sample records, counted
        // from zero. The cast above requires pvDive to be a SmartZDive.
        lv_parser.currentDivePos = 0;
        // Sets the budget readFollowFlag checks: with 100 profile bytes, records are read only
        // while currentDivePos is below 99.
        lv_parser.currentDiveSize = pvDive.getProfilData().length - 1;

        // readData stores the finished trend arrays on pvDive itself.
        lv_parser.readData();

    }
    /**
     * Initialisiere den neuen dive.
     */
    @Override
    protected void initDive() {
        // Each parsed dive starts as a new SmartZDive tagged with the inherited DEVICE_ID.
        this.currentDive = new SmartZDive((byte) 3);
        this.currentDive.setDeviceID(DEVICE_ID);
    }

}
