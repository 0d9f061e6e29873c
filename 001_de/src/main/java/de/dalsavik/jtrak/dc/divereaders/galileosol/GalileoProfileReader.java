/*
 * Decodes a Galileo dive computer's profile byte stream, held in the inherited profileData array,
 * into per-sample trend lists and per-dive summary records. initTrends walks the stream frame by
 * frame. One-byte frames adjust running values held in a Trend object. Codes 0xF0 to 0xFF carry
 * absolute values or fixed-size records, and 0xFB auxiliary frames carry a size and an ID followed
 * by summary data. Each depth or time frame copies the running values into all thirteen trend
 * lists through step, so the lists grow in lockstep. initSwimSport walks the same framing but
 * decodes only the swim and sport records, and the getters turn the lists into scaled arrays and
 * expose the summary records.
 */
package de.dalsavik.jtrak.dc.divereaders.galileosol;

import de.dalsavik.jtrak.dc.divereaders.DiveProfileReader;
import de.dalsavik.jtrak.dc.divereaders.ProfileReaderException;
import de.dalsavik.jtrak.dc.divereaders.inforecords.ApneaImmersion_1;
import de.dalsavik.jtrak.dc.divereaders.inforecords.ApneaImmersion_2;
import de.dalsavik.jtrak.dc.divereaders.inforecords.TankInfoTrimix;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Reads the profile data of Galileo dive computers.
 */
public class GalileoProfileReader extends DiveProfileReader {

	/**
	 * Shared log4j logger: trend frames are logged at debug level, summary records at info level.
	 */
	private static Logger logger = Logger.getLogger(GalileoProfileReader.class);
	
	/**
	 * A delta depth is matched against the top bit, a delta RBT against the top three bits, codes
	 * 0xA0 to 0xE0 against the upper nibble, and codes from 0xF0 up against the whole byte.
	 */
	protected static final byte DELTA_DEPTH     = (byte)0x00;  // 0x00 to 0x7F
	protected static final byte DELTA_RBT       = (byte)0x60;  // 0x60 to 0x7F
	protected static final byte DELTA_TANK      = (byte)0xA0;  
	protected static final byte DELTA_WATER     = (byte)0xB0;  
	protected static final byte TIME_INFO       = (byte)0xC0;  
	protected static final byte DELTA_HEART     = (byte)0xD0;  
	protected static final byte ALARM_1         = (byte)0xE0;  
	protected static final byte ALARM_2         = (byte)0xF0;  
	protected static final byte ABS_DEPTH       = (byte)0xF1;  
	protected static final byte ABS_RBT         = (byte)0xF2;  
	protected static final byte ABS_WATER       = (byte)0xF3;  
	protected static final byte ABS_TANK_1_10   = (byte)0xF4;  
	protected static final byte ABS_TANK_2      = (byte)0xF5; 
	protected static final byte ABS_TANK_3      = (byte)0xF6; 
	protected static final byte ABS_HEART       = (byte)0xF7; 
	protected static final byte COMPASS         = (byte)0xF8;  
	protected static final byte ALARM_3         = (byte)0xF9;  
	protected static final byte APNEA_IMMERS    = (byte)0xFA;  
	protected static final byte AUXILIARY       = (byte)0xFB;
	protected static final byte SQUARE_DUMMY    = (byte)0xFF;
	
	// Auxiliary frame IDs (frame byte 0xFB)
	protected static final byte SKIN_TEMP         = (byte)0x02;
	protected static final byte SKIN_TEMP_EXACT   = (byte)0x04;	
	protected static final byte GPS_COORD         = (byte)0x03;	
	protected static final byte TRIMIX_SAT        = (byte)0x10;	
	protected static final byte HELIUM_SET        = (byte)0x11;	
	protected static final byte APNEA_INFO        = (byte)0x12;	
	protected static final byte SWIM_INFO         = (byte)0x13;	
	protected static final byte APNEA_IMMERS_2    = (byte)0x14;	
	protected static final byte SKIN_INFO         = (byte)0x17;	
	protected static final byte SPORT_INFO        = (byte)0x19;	
	/**
	 * TRIMIX_T1 up to but not including TRIMIX_T10 gives the ten IDs 0x20 to 0x29, which map to
	 * tank slots 0 to 9.
	 */
	protected static final byte TRIMIX_T1         = (byte)0x20;	
	protected static final byte TRIMIX_T10        = (byte)0x2A;	
	protected static final byte DECO_TIMES        = (byte)0x1A;
	protected static final byte GRADIENT_FACTORS  = (byte)0x1B;
	
	/**
	 * Filled by the APNEA_INFO auxiliary frame; it is created with the reader, so its getters
	 * return 0 when no such frame appears.
	 */
	protected class ApneaInfo {
		int longest = 0;
		int counts = 0;
		short waterDensity = 0;
	}
	
	/**
	 * Created only when a SWIM_INFO frame is read and stays null otherwise, which the swim getters
	 * report as 0.
	 */
	protected class SwimInfo {
		int distance = 0;
		short strokes = 0;
		int duration = 0;
	}
	
	/**
	 * Created only when a SPORT_INFO frame is read and stays null otherwise, which the sport
	 * getters report as 0.
	 */
	protected class SportInfo {
		short stepsPerHour = 0;
		int steps = 0;
		int duration = 0;
		int ascent = 0;
		int descent = 0;
		int maxAltitude = 0;
		int minAltitude = 0;
		int startAltitude = 0;
	}
	
	/**
	 * Replaced by each GPS_COORD frame; the 32-bit fields are raw values reinterpreted as signed
	 * int.
	 */
	protected class GpsInfo {
		short accurateFlag = 0;
		int latitude = 0;
		int longitude = 0;
		int altitude = 0;
		int time = 0;
	}	
	
	/**
	 * Each factor is one unsigned byte; each GRADIENT_FACTORS frame replaces the whole object.
	 */
	protected class GradientFactors {
		int lowFactor = 0;
		int highFactor = 0;
	}
	
	/**
	 * Three unsigned bytes from the SKIN_INFO frame; each frame replaces the object.
	 */
	protected class SkinInfo {
		short tempMin = 0;
		short tempAvg = 0;
		short tempMax = 0;
	}
	
	/**
	 * Public so that callers of getDecoTimes can read the fields; each field is one unsigned byte
	 * from the DECO_TIMES frame.
	 */
	public class DecoTimes {
		public short noStopMin = 0;
		public short noStopMbMin = 0;
		public short decoMax = 0;
		public short decoMbMax = 0;
		public short tatMax = 0;
		public short tatMbMax = 0;
	}

	/**
	 * Running decoder state: delta frames add to a field, absolute frames overwrite it, and step
	 * copies the fields into the trend lists, so a change only shows in the trends at the next
	 * depth or time frame.
	 */
	protected class Trend	{ // datapoint to hold the current trend
		int depth = 0;
		int rbt   = 0;
		int heart = 0;
		int skin  = 0;
		int temperature = 0;
		int tank1To10 = 0;
		int tank2 = 0;
		int tank3 = 0;
		int alarm1 = 0;
		int alarm2 = 0;
		int alarm3 = 0;
		int compass = 0; // in degrees
		byte tankUsed = 0;
		int DscSpeed = 0;
		byte  MinHR = 0;
	}

	// lists to hold the trend data
	protected List<Integer> depthTrend       = new ArrayList<>(); // 0.5 meter / bit
	/**
	 * Together with depthTrend these lists are appended to only by step, one element per list per
	 * sample, so index i means the same moment in every list.
	 */
	protected List<Short>   rbtTrend         = new ArrayList<>();
	protected List<Integer> waterTempTrend   = new ArrayList<>();
	protected List<Short>   heartTrend       = new ArrayList<>(); // in bpm
	protected List<Short>   skinTrend        = new ArrayList<>();
	protected List<Integer> tank1To10Trend   = new ArrayList<>(); // 250 mbar / bit
	protected List<Integer> tank2Trend       = new ArrayList<>(); // 250 mbar / bit
	protected List<Integer> tank3Trend       = new ArrayList<>(); // 250 mbar / bit
	protected List<Byte>    alarm1Trend      = new ArrayList<>();
	protected List<Byte>    alarm2Trend      = new ArrayList<>();
	protected List<Byte>    alarm3Trend      = new ArrayList<>();
	protected List<Short>   compassTrend     = new ArrayList<>(); // in degrees
	protected List<Byte>    tankUsedTrend    = new ArrayList<>();

	/**
	 * One entry per apnea immersion frame, in stream order; these frames add no trend sample.
	 */
	protected List<ApneaImmersion_1> apneaImmersions_1 = new ArrayList<>();
	protected List<ApneaImmersion_2> apneaImmersions_2 = new ArrayList<>();
	
	protected ApneaInfo   apneaInfo   = new ApneaInfo();
	protected GradientFactors gradientFactors = new GradientFactors();
	protected DecoTimes decoTimes     = new DecoTimes();
	protected SkinInfo skinInfo       = new SkinInfo();
	
	protected SwimInfo   swimInfo     = null;
	protected SportInfo  sportInfo    = null;
	/**
	 * Created on the first trimix frame with ten pre-filled slots, so slots no frame described
	 * hold a default TankInfoTrimix.
	 */
	protected TankInfoTrimix[] tankInfoTrimix = null;
	
	protected GpsInfo    gpsInfo      = null;

	/**
	 * Walks profileData once from byte 0, decoding one frame per pass and advancing currentByte by
	 * that frame's length. The order of tests matters: the top bit is tested first, so bytes 0x00
	 * to 0x7F are taken as depth deltas, and 0x80 to 0x9F fall to the RBT delta test. Every other
	 * byte is dispatched on its upper nibble. The trend lists are appended to and never cleared,
	 * so a second call adds to the earlier samples.
	 */
	@Override
	protected void initTrends(boolean hasSkin) throws ProfileReaderException
	{
		// Declare variables for the first read
		int currentByte = 0;
		// Local to this call, so only the first exact skin temperature of each parse gets the
		// high-bit marker.
		boolean skinAccurateMarked = false;
		// All fields start at 0, so deltas seen before any absolute frame count from zero.
		final Trend last = new Trend();

		logger.debug("NEW DIVE");
		
		// Each branch must advance currentByte by exactly its frame's length; a wrong length
		// misaligns every later frame, usually ending in the exception for an unknown code.
		while (currentByte < profileData.length) {
			// DEPTH (0x00-0x7F):
			if( (profileData[currentByte] & 0x80) == DELTA_DEPTH)
			{
				// calculate the depth and add it to the depth profile
				last.depth = last.depth + ByteUtils.ByteToS7(profileData[currentByte]);
				logger.debug("delta depth: "+ last.depth);
				// A depth frame closes one sample: step records the running values, including this
				// new depth.
				step(last,1);
				currentByte++;
				continue;
			}
			// RBT ( 0x60..0x7f)
			if( (profileData[currentByte] & 0xE0) == DELTA_RBT)
			{
				// calculate the rbt and add it to the rbt profile
				last.rbt = last.rbt + ByteUtils.ByteToS5(profileData[currentByte]);
				currentByte++;
				continue;
			}	
			// RBT ( 0x80..0x9f)
			if( (profileData[currentByte] & 0x60) == 0x00)
			{
				// calculate the rbt and add it to the rbt profile
				last.rbt = last.rbt + ByteUtils.ByteToS5(profileData[currentByte]);
				currentByte++;
				continue;
			}			
			// frame type in the upper nibble
			switch(profileData[currentByte] & ~0x0F) {
			// The switch key is the byte sign-extended to int with its low nibble cleared, which
			// equals the sign-extended byte constants: 0xA3 gives 0xFFFFFFA0, that is -96, the
			// same as (byte)0xA0, so DELTA_TANK matches.
			case DELTA_TANK:
				// Delta frames only change the running value; nothing is appended until the next
				// depth or time frame.
				last.tank1To10 = (int) (last.tank1To10 + ByteUtils.ByteToS4(profileData[currentByte]));
				currentByte++;
				break;
			case DELTA_WATER:
				last.temperature =(int)(last.temperature + ByteUtils.ByteToS4(profileData[currentByte])) ; 
				currentByte++;
				break;
			case TIME_INFO:                  
				// The low nibble is the number of samples to repeat with unchanged values: 0xC3
				// appends three copies and 0xC0 appends none.
				int value = (int)(profileData[currentByte] & 15);
				step(last, value);
				currentByte++;
				break;
			case DELTA_HEART:
				last.heart  =(int)(last.heart + ByteUtils.ByteToS4(profileData[currentByte])) ; 
				currentByte++;
				break;
			case ALARM_1:
				// The low nibble is kept as the alarm1 trend value; bits 0, 1 and 3 are also
				// logged below.
				last.alarm1 = profileData[currentByte] & 0x0F;
				byte beep = (byte) ((profileData[currentByte] & 0x0F) & (byte) (1<<0));
				if (beep != 0) 	logger.debug("beep at pos " + currentByte);
				beep = (byte) ((profileData[currentByte] & 0x0F) & (byte) (1<<1));
				if (beep != 0) 	logger.debug("alarm at pos " + currentByte);
				byte mark = (byte) ((profileData[currentByte] & 0x0F) & (byte) (1<<3));
				if (mark != 0)  logger.debug("mark at pos " + currentByte);
				currentByte++;
				break;
			case ALARM_2:
				// All codes 0xF0 to 0xFF land here; checkFrame first makes sure the fixed part of
				// the frame lies inside the data, so the indexed reads below cannot run past the
				// end of the array.
				checkFrame(currentByte, fixedFrameLength(profileData[currentByte]));
				switch(profileData[currentByte]) {
				case ALARM_2:
					// alarm2 keeps the whole next byte, sign-extended, and bits 5 and 6 of it give
					// tankUsed: 0x40 yields 2.
					last.alarm2 = profileData[currentByte + 1];
					byte workload = (byte) (profileData[currentByte + 1] &  7);
					last.tankUsed = (byte) ((profileData[currentByte +1] &  0x60) >>> 5);
					logger.debug("tankUsed 8 tissue: " + last.tankUsed);
					currentByte +=2;
					break;
				case ABS_DEPTH:
					// workaround for a set high bit
					short depthBugWorkaround = ByteUtils.ByteToS16(new byte[]{(byte)(profileData[currentByte+2]),(byte)(profileData[currentByte+1])});
					// When byte +1 has its high bit set, adding 0x8000 and narrowing to short
					// toggles bit 15 of the decoded value; otherwise the value is taken as
					// decoded. Like a delta depth, this frame then appends one sample.
					if(profileData[currentByte+1]<0) last.depth = (short) ( depthBugWorkaround + (short) 0x8000);
					else last.depth = ByteUtils.ByteToS16(new byte[]{(byte)(profileData[currentByte+2]),(byte)(profileData[currentByte+1])});
					logger.debug("depth: "+ last.depth);
					step(last,1);
					currentByte += 3;
					break;
				case ABS_RBT:
					// Unsigned, so the absolute RBT ranges from 0 to 255.
					last.rbt = ByteUtils.ByteToU8(profileData[currentByte+1]);
					currentByte += 2;
					break;
				case ABS_WATER:
					last.temperature = ByteUtils.ByteToS16(new byte[]{(byte)(profileData[currentByte+2]),(byte)(profileData[currentByte+1])});
					currentByte += 3;
					break;
				case ABS_TANK_1_10:              // Special case
					// The byte is sign-extended before the shift, but masking with 15 keeps only
					// its upper nibble: 0x3A gives 3 and 0xA5 gives 10.
					last.tankUsed = (byte) ((profileData[currentByte +1] >>> 4) & 15);             // tank number in the upper nibble
					logger.debug("tankUsed 16 tissue: " + last.tankUsed + " currentByte:" + currentByte);
					// The full 16-bit value is stored; getTank1Trend keeps only its low 12
					// bits.
					last.tank1To10 =  ByteUtils.ByteToU16(new byte[]{(byte)(profileData[currentByte+2]),(byte)(profileData[currentByte+1])}); 
					currentByte += 3;
					break;
				case ABS_TANK_2:
					// The same 16-bit value is written to tank1To10 and to tank2, so getTank1Trend
					// reflects it as well; ABS_TANK_3 below does the same for tank3.
					last.tank1To10 =  ByteUtils.ByteToU16(new byte[]{(byte)(profileData[currentByte+2]),(byte)(profileData[currentByte+1])}); 
					last.tank2     =  ByteUtils.ByteToU16(new byte[]{(byte)(profileData[currentByte+2]),(byte)(profileData[currentByte+1])}); 
					currentByte += 3;
					break;
				case ABS_TANK_3:
					last.tank1To10 =  ByteUtils.ByteToU16(new byte[]{(byte)(profileData[currentByte+2]),(byte)(profileData[currentByte+1])}); 
					last.tank3     =  ByteUtils.ByteToU16(new byte[]{(byte)(profileData[currentByte+2]),(byte)(profileData[currentByte+1])});
					currentByte += 3;
					break;
				case ABS_HEART:
					// Unsigned, so an absolute heart value ranges from 0 to 255.
					last.heart = ByteUtils.ByteToU8(profileData[currentByte+1]);
					logger.debug("trend.heart: " + last.heart);
					currentByte += 2;
					break;
				case COMPASS:
					// Masking with 0x01FF keeps 9 bits, so the heading stays within 0 to 511.
					last.compass = ByteUtils.ByteToU16(new byte[]{(byte)(profileData[currentByte+2]),(byte)(profileData[currentByte+1])})& 0x01FF;     
					logger.debug("compass: " + last.compass);
					currentByte += 3;
					break;
				case ALARM_3:
					// The upper nibble names a tank and is only logged; the low nibble is kept as
					// alarm3, and its bits 1, 2 and 3 are the three flags logged below.
					byte tank = (byte) ((profileData[currentByte + 1] >>> 4) & 15);                                  
					logger.debug("tankUsed ALARM_3: " + tank + " currentByte:" + currentByte);
					last.alarm3 = profileData[currentByte + 1] & 0x0F;
					boolean txWarn = (last.alarm3 & 0x02) ==  0x02 ? true : false; 
					boolean txErr  = (last.alarm3 & 0x04) ==  0x04 ? true : false; 
					boolean rbtOff = (last.alarm3 & 0x08) ==  0x08 ? true : false; 
					logger.debug("ALARM3_TX_WARN " + txWarn);
					logger.debug("ALARM3_TX_NO " + txErr);
					logger.debug("ALARM3_RBT_INVALID " + rbtOff);
					currentByte += 2;
					break;
				case APNEA_IMMERS:
					ApneaImmersion_1 apneaDive = new ApneaImmersion_1();
					// Nine-byte record: the speeds come from bytes +1 to +2 and +3 to +4, and the
					// heart rates from bytes +6, +7 and +8; byte +5 is skipped.
					apneaDive.setDescentSpeed((short) ByteUtils.ByteToU16(new byte[]{(byte)(profileData[currentByte+2]),(byte)(profileData[currentByte+1])}));
					apneaDive.setAscentSpeed((short) ByteUtils.ByteToU16( new byte[]{(byte)(profileData[currentByte+4]),(byte)(profileData[currentByte+3])}));
					apneaDive.setMaxHR(ByteUtils.ByteToU8(profileData[currentByte+6]));
					apneaDive.setMinHR(ByteUtils.ByteToU8(profileData[currentByte+7]));
					apneaDive.setAvgHR(ByteUtils.ByteToU8(profileData[currentByte+8]));
					apneaImmersions_1.add(apneaDive);
					logger.debug("Apnea DescentSpeed " + apneaDive.getDescentSpeed());
					logger.debug("Apnea AscentSpeed " + apneaDive.getAscentSpeed());
					logger.debug("Apnea MaxHR " + apneaDive.getMaxHR());
					logger.debug("Apnea MinHR " + apneaDive.getMinHR());
					logger.debug("Apnea AvgHR " + apneaDive.getAvgHR());
					currentByte += 9;
					break;
				// AUXILIARY: Auxiliary Data Frame 0xFB
				case AUXILIARY:
					final String hex = Integer.toHexString(ByteUtils.ByteToU8(profileData[currentByte]));;
					logger.debug("IN-frame: 0x" + hex);
					// Casting the unsigned value back to byte turns 128 to 255 into negative
					// numbers, so a size above 127 fails the check below; the ID goes through the
					// same cast.
					int lv_size = (byte) ByteUtils.ByteToU8(profileData[currentByte+1]);
					int lv_ID = (byte) ByteUtils.ByteToU8(profileData[currentByte+2]);
					logger.debug("ID = " + lv_ID);
					logger.debug("size = " + lv_size);
					if (lv_size < 0) {
						throw new ProfileReaderException ("Byte " + currentByte + " of " + profileData.length +
																": Error in reading the profile data");
					}
					// The ID tests below are separate ifs, but the IDs differ, so at most one body
					// runs. Each checks the bytes it reads with checkFrame at a fixed length, and
					// only APNEA_IMMERS_2 lets lv_size choose that length.
					boolean isIdHandeled = false;
					if (lv_ID == APNEA_INFO)
					{
						checkFrame(currentByte, 9);
						// Byte +7 is skipped; the water density byte at +8 is narrowed to a signed
						// byte. Each frame overwrites the single apneaInfo.
						apneaInfo.longest      = ByteUtils.ByteToU16(new byte[]{(byte)(profileData[currentByte+3]),(byte)(profileData[currentByte+4])});
						apneaInfo.counts       = ByteUtils.ByteToU16(new byte[]{(byte)(profileData[currentByte+5]),(byte)(profileData[currentByte+6])});
						apneaInfo.waterDensity = (byte)ByteUtils.ByteToU8(profileData[currentByte+8]);
						logger.debug("apneaInfo.longest " + apneaInfo.longest);
						logger.debug("apneaInfo.counts " + apneaInfo.counts);	
						logger.debug("apneaInfo.waterDensity " + apneaInfo.waterDensity);	
						isIdHandeled = true;
					}
					if (lv_ID == APNEA_IMMERS_2)
					{
						ApneaImmersion_2 apneaDive2 = new ApneaImmersion_2();
						// A size of 8 selects the 9-byte short form with depth and time only. Any
						// other size is read as the 17-byte form, which adds skin and water minima
						// and a date-time and skips byte +4.
						checkFrame(currentByte, lv_size == 8 ? 9 : 17);
						if (lv_size == 8)
						{							
							apneaDive2.setMaxDepth(ByteUtils.ByteToU16(new byte[]{profileData[currentByte+3],profileData[currentByte+4]}));
							apneaDive2.setDiveTime(ByteUtils.ByteToU32(new byte[]{profileData[currentByte+5],profileData[currentByte+6],profileData[currentByte+7],profileData[currentByte+8]}));
						}
						else
						{
							apneaDive2.setMinSkinTemp(ByteUtils.ByteToU8(profileData[currentByte+3]));
							apneaDive2.setMinTemp(ByteUtils.ByteToU16(new byte[]{profileData[currentByte+5],profileData[currentByte+6]}));
							apneaDive2.setMaxDepth(ByteUtils.ByteToU16(new byte[]{profileData[currentByte+7],profileData[currentByte+8]}));
							apneaDive2.setDiveTime(ByteUtils.ByteToU32(new byte[]{profileData[currentByte+9],profileData[currentByte+10],profileData[currentByte+11],profileData[currentByte+12]}));
							apneaDive2.setDateTime(ByteUtils.ByteToU32(new byte[]{profileData[currentByte+13],profileData[currentByte+14],profileData[currentByte+15],profileData[currentByte+16]}));	
						}
						apneaImmersions_2.add(apneaDive2);						
						logger.debug("apneaDive.maxDepth " + apneaDive2.getMaxDepth());
						logger.debug("apneaDive.diveTime " + apneaDive2.getDiveTime());
						isIdHandeled = true;
					}					
					if (lv_ID == SKIN_TEMP)
					{
						checkFrame(currentByte, 4);
						// Narrowed to a signed byte, so raw 0xF0 becomes -16; the value enters the
						// skin trend at the next sample.
						last.skin = (byte)ByteUtils.ByteToU8(profileData[currentByte+3]);
						isIdHandeled = true; 
					}
					if (lv_ID == SKIN_TEMP_EXACT)
					{	
						checkFrame(currentByte, 4);
						if (!skinAccurateMarked) // mark only the first value with the high bit
						{ 
							// OR with 0xFFFFFF80 sets bit 7, so the first exact value reads as 128
							// plus its low seven bits: raw 0x21 (33) becomes 161. Later values are
							// stored unchanged, so only the first carries the marker.
							last.skin = ByteUtils.ByteToU8((byte)(profileData[currentByte+3] | 0xFFFFFF80));
							skinAccurateMarked = true;
						}
						else last.skin = ByteUtils.ByteToU8(profileData[currentByte+3]);
						logger.debug("Skin accurate: " +  ByteUtils.ByteToU8(profileData[currentByte+3]));
						logger.debug("trend.skin: " + last.skin);

						isIdHandeled = true; 
					}					
					if (lv_ID == GPS_COORD)
					{
						// A 21-byte frame: the flag is at +3 and byte +4 is only logged, followed
						// by four 32-bit values; each frame replaces gpsInfo.
						checkFrame(currentByte, 21);
						gpsInfo = new GpsInfo();
						gpsInfo.accurateFlag = ByteUtils.ByteToU8(profileData[currentByte+3]);
						short reserved = ByteUtils.ByteToU8(profileData[currentByte+4]);
						gpsInfo.latitude  = (int) ByteUtils.ByteToU32(new byte[]{profileData[currentByte+5],profileData[currentByte+6],profileData[currentByte+7],profileData[currentByte+8]});
						gpsInfo.longitude = (int) ByteUtils.ByteToU32(new byte[]{profileData[currentByte+9],profileData[currentByte+10],profileData[currentByte+11],profileData[currentByte+12]});
						gpsInfo.altitude  = (int) ByteUtils.ByteToU32(new byte[]{profileData[currentByte+13],profileData[currentByte+14],profileData[currentByte+15],profileData[currentByte+16]});
						gpsInfo.time      = (int) ByteUtils.ByteToU32(new byte[]{profileData[currentByte+17],profileData[currentByte+18],profileData[currentByte+19],profileData[currentByte+20]});
						logger.info("gpsInfo.accurateFlag " + gpsInfo.accurateFlag);
						logger.info("reserved " + reserved);
						logger.info("gpsInfo.latitude " + gpsInfo.latitude);
						logger.info("gpsInfo.longitude " + gpsInfo.longitude);						
						logger.info("gpsInfo.altitude " + gpsInfo.altitude);	
						logger.info("gpsInfo.time " + gpsInfo.time);						
						isIdHandeled = true;						
					}
					if (lv_ID == SKIN_INFO)
					{
						checkFrame(currentByte, 6);
						// Replaces skinInfo with the three unsigned bytes at +3 to +5.
						skinInfo = new SkinInfo();
						skinInfo.tempMin = ByteUtils.ByteToU8(profileData[currentByte+3]);
						skinInfo.tempAvg = ByteUtils.ByteToU8(profileData[currentByte+4]);
						skinInfo.tempMax = ByteUtils.ByteToU8(profileData[currentByte+5]);
						logger.debug("skinInfo.minTemp " + skinInfo.tempMin);
						logger.debug("skinInfo.avgTemp " + skinInfo.tempAvg);
						logger.debug("skinInfo.maxTemp " + skinInfo.tempMax);
					}										
					if (lv_ID == SWIM_INFO)
					{
						checkFrame(currentByte, 13);
						swimInfo = new SwimInfo();
						// Bytes +3 and +4 are skipped. The distance is the product of the two
						// 16-bit values, for example factor 3 and 120 strokes give 360. Both are
						// cast to short first, so values above 32767 become negative before the
						// multiplication.
						short distanceFactor = (short) ByteUtils.ByteToU16( new byte[]{profileData[currentByte+5],profileData[currentByte+6]});
						swimInfo.strokes  	= (short) ByteUtils.ByteToU16( new byte[]{profileData[currentByte+7],profileData[currentByte+8]});
						swimInfo.distance 	= (distanceFactor * swimInfo.strokes);
						swimInfo.duration   = (int) ByteUtils.ByteToU32( new byte[]{profileData[currentByte+9],profileData[currentByte+10],profileData[currentByte+11],profileData[currentByte+12]});
						logger.info("swim.distance " + swimInfo.distance);
						logger.info("swim.strokes " + swimInfo.strokes);
						logger.info("swim.duration " + swimInfo.duration);
						isIdHandeled = true;
					}
					
					if (lv_ID == SPORT_INFO)
					{
						// Steps per hour is the 16-bit value at +3, then seven 32-bit values from
						// +5 to +32: start, minimum and maximum altitude, ascent, descent, steps
						// and duration.
						checkFrame(currentByte, 33);
						sportInfo = new SportInfo();
						sportInfo.stepsPerHour = (short) ByteUtils.ByteToU16(new byte[]{profileData[currentByte+3],profileData[currentByte+4]});
						sportInfo.startAltitude = (int) ByteUtils.ByteToU32(new byte[]{profileData[currentByte+5],profileData[currentByte+6],profileData[currentByte+7],profileData[currentByte+8]});
						sportInfo.minAltitude   = (int) ByteUtils.ByteToU32(new byte[]{profileData[currentByte+9],profileData[currentByte+10],profileData[currentByte+11],profileData[currentByte+12]});
						sportInfo.maxAltitude   = (int) ByteUtils.ByteToU32(new byte[]{profileData[currentByte+13],profileData[currentByte+14],profileData[currentByte+15],profileData[currentByte+16]});
						sportInfo.ascent        = (int) ByteUtils.ByteToU32(new byte[]{profileData[currentByte+17],profileData[currentByte+18],profileData[currentByte+19],profileData[currentByte+20]});
						sportInfo.descent       = (int) ByteUtils.ByteToU32(new byte[]{profileData[currentByte+21],profileData[currentByte+22],profileData[currentByte+23],profileData[currentByte+24]});
						sportInfo.steps         = (int) ByteUtils.ByteToU32(new byte[]{profileData[currentByte+25],profileData[currentByte+26],profileData[currentByte+27],profileData[currentByte+28]});
						sportInfo.duration      = (int) ByteUtils.ByteToU32(new byte[]{profileData[currentByte+29],profileData[currentByte+30],profileData[currentByte+31],profileData[currentByte+32]});
						logger.info("sportInfo.stepsPerHour " + sportInfo.stepsPerHour);
						logger.info("sportInfo.startAltitude " + sportInfo.startAltitude);
						logger.info("sportInfo.minAltitude " + sportInfo.minAltitude);
						logger.info("sportInfo.maxAltitude " + sportInfo.maxAltitude);						
						logger.info("sportInfo.ascent " + sportInfo.ascent);
						logger.info("sportInfo.descent " + sportInfo.descent);
						logger.info("sportInfo.steps " + sportInfo.steps);
						logger.info("sportInfo.duration " + sportInfo.duration);
						isIdHandeled = true;							
					}
					
					if (lv_ID >= TRIMIX_T1 && lv_ID < TRIMIX_T10)
					{
						checkFrame(currentByte, 17);
						// Created on the first trimix frame, with all ten slots filled, so a
						// stream describing only some tanks still yields non-null entries.
						if (tankInfoTrimix == null) {
							tankInfoTrimix = new TankInfoTrimix[10];
							for (int i = 0; i < tankInfoTrimix.length; i++) {
								tankInfoTrimix[i] = new TankInfoTrimix(); 						
							}
						}
						// lv_ID - 0x20 maps IDs 0x20 to 0x29 onto slots 0 to 9, so ID 0x23 fills
						// slot 3; a repeated ID overwrites its slot.
						tankInfoTrimix[lv_ID-0x20].setSize((short)lv_size);
						tankInfoTrimix[lv_ID-0x20].setTypeID((short)lv_ID);
						int lv_O2 = ByteUtils.ByteToU16(new byte[]{(byte)(profileData[currentByte+3]),(byte)(profileData[currentByte+4])});
						tankInfoTrimix[lv_ID-0x20].setO2Mixture((lv_O2 == 1? 0 : lv_O2));  // an O2 value of 1 is stored as 0
						tankInfoTrimix[lv_ID-0x20].setHeMixture(ByteUtils.ByteToU16(new byte[]{(byte)(profileData[currentByte+5]),(byte)(profileData[currentByte+6])}));
						tankInfoTrimix[lv_ID-0x20].setTankStartPressure(ByteUtils.ByteToU16(new byte[]{(byte)(profileData[currentByte+7]),(byte)(profileData[currentByte+8])}));
						tankInfoTrimix[lv_ID-0x20].setTankEndPressure(ByteUtils.ByteToU16(new byte[]{(byte)(profileData[currentByte+9]),(byte)(profileData[currentByte+10])}));
						tankInfoTrimix[lv_ID-0x20].setPpO2MaxLimit(ByteUtils.ByteToU16(new byte[]{(byte)(profileData[currentByte+11]),(byte)(profileData[currentByte+12])}));
						tankInfoTrimix[lv_ID-0x20].setPpO2MinLimit(ByteUtils.ByteToU16(new byte[]{(byte)(profileData[currentByte+13]),(byte)(profileData[currentByte+14])}));
						tankInfoTrimix[lv_ID-0x20].setPairingAddress(ByteUtils.ByteToU16(new byte[]{(byte)(profileData[currentByte+15]),(byte)(profileData[currentByte+16])}));
						logger.info("tank " + (lv_ID-0x20));
						logger.info("size " + tankInfoTrimix[lv_ID-0x20].getSize());
						logger.info("typeID " + tankInfoTrimix[lv_ID-0x20].getTypeID());
						logger.info("o2Mixture " + tankInfoTrimix[lv_ID-0x20].getO2Mixture());
						logger.info("heMixture " + tankInfoTrimix[lv_ID-0x20].getHeMixture());
						logger.info("tankStartPressure " + tankInfoTrimix[lv_ID-0x20].getTankStartPressure());
						logger.info("tankEndPressure " + tankInfoTrimix[lv_ID-0x20].getTankEndPressure());						
						logger.info("ppO2MaxLimit " + tankInfoTrimix[lv_ID-0x20].getPpO2MaxLimit());	
						logger.info("pairingAddress " + tankInfoTrimix[lv_ID-0x20].getPairingAddress());										
						isIdHandeled = true;
					}
					
					if (lv_ID == GRADIENT_FACTORS)
					{		
						checkFrame(currentByte, 5);
						gradientFactors = new GradientFactors();
						gradientFactors.lowFactor = ByteUtils.ByteToU8(profileData[currentByte+3]);
						gradientFactors.highFactor = ByteUtils.ByteToU8(profileData[currentByte+4]);
						logger.info("gradientFactors " + gradientFactors.lowFactor + " / " + gradientFactors.highFactor);
						isIdHandeled = true;
					}
					
					if (lv_ID == DECO_TIMES)
					{						
						checkFrame(currentByte, 9);
						// Bytes +3 to +8 each become one unsigned field, in the order of the
						// DecoTimes fields.
						decoTimes = new DecoTimes();
						decoTimes.noStopMin      = ByteUtils.ByteToU8(profileData[currentByte+3]);
						decoTimes.noStopMbMin    = ByteUtils.ByteToU8(profileData[currentByte+4]);
						decoTimes.decoMax        = ByteUtils.ByteToU8(profileData[currentByte+5]);
						decoTimes.decoMbMax      = ByteUtils.ByteToU8(profileData[currentByte+6]);
						decoTimes.tatMax         = ByteUtils.ByteToU8(profileData[currentByte+7]);
						decoTimes.tatMbMax       = ByteUtils.ByteToU8(profileData[currentByte+8]);
						logger.info("decoTimes.minNoStop " + decoTimes.noStopMin);
						logger.info("decoTimes.minNoStopMB " + decoTimes.noStopMbMin);
						logger.info("decoTimes.maxDeco " + decoTimes.decoMax);
						logger.info("decoTimes.maxDecoMB " + decoTimes.decoMbMax);
						logger.info("decoTimes.maxTat " + decoTimes.tatMax);
						logger.info("decoTimes.maxTatMB " + decoTimes.tatMbMax);	
						setDecoTimes(decoTimes);
						isIdHandeled = true;							
					}
					
					if (!isIdHandeled)
					{
						logger.debug("lv_ID not handeled " + lv_ID);
					}
					// lv_size counts the bytes after the marker, so the frame spans lv_size + 1
					// bytes. A size of 8 moves 9 positions on, matching the 9-byte APNEA_INFO
					// check. Unknown IDs are skipped the same way.
					currentByte += lv_size + 1;				
					break;
					
					// SQUARE DUMMY
				case SQUARE_DUMMY:
					// A one-byte filler frame that changes nothing.
					logger.debug("SQUARE_DUMMY");
					currentByte++;
					break;
					
				default:
					// Codes 0xFC to 0xFE have no handler and stop the parse with an exception; the
					// trend lists keep the samples appended so far.
					final String hex1 = Integer.toHexString(ByteUtils.ByteToU8(profileData[currentByte]));;
					logger.debug("ProfileReaderException IN-frame: 0x" + hex1);
					throw new ProfileReaderException ("Byte " + currentByte + " of " + profileData.length +
															": Error in reading the profile data");
				} //inner switch
				break;
			default:
				final String hex = Integer.toHexString(ByteUtils.ByteToU8(profileData[currentByte]));;
				logger.debug("ProfileReaderException IN-frame: 0x" + hex);
				throw new ProfileReaderException ("Byte " + currentByte + " of " + profileData.length +
														": Error in reading the profile data");

			}
	    }
	}

	
	/**
	 * set the members for sport and swim only
	 */
	@Override
	public void initSwimSport() throws ProfileReaderException
	{

		// Declare variables for the first read
		int currentByte = 0;
		// Uses the same frame lengths as initTrends so that it stays aligned with the stream,
		// which means a length changed in one walk must be changed in the other. It appends no
		// trend samples and sets only swimInfo and sportInfo.
		final Trend last = new Trend();

		while (currentByte < profileData.length) {
			// DEPTH (0x00-0x7F)
			if( (profileData[currentByte] & 0x80) == DELTA_DEPTH)
			{
				currentByte++;
				continue;
			}
			// RBT ( 0x60..0x7f)
			if( (profileData[currentByte] & 0xE0) == DELTA_RBT)
			{
				currentByte++;
				continue;
			}
			
			// RBT ( 0x80..0x9f)
			if( (profileData[currentByte] & 0x60) == 0x00)
			{
				currentByte++;
				continue;
			}
			// frame type in the upper nibble
			switch(profileData[currentByte] & ~0x0F) {
			case DELTA_TANK:
				currentByte++;
				break;
			case DELTA_WATER:
				currentByte++;
				break;
			case TIME_INFO:                  
				currentByte++;
				break;
			case DELTA_HEART:
				currentByte++;
				break;
			case ALARM_1:
				currentByte++;
				break;
			case ALARM_2:
				// The same bounds check as in initTrends, done before any fixed-offset read.
				checkFrame(currentByte, fixedFrameLength(profileData[currentByte]));
				switch(profileData[currentByte]) {
				case ALARM_2:                 
					currentByte +=2;
					break;
				case ABS_DEPTH:
					currentByte += 3;
					break;
				case ABS_RBT:
					currentByte += 2;
					break;
				case ABS_WATER:
					currentByte += 3;
					break;
				case ABS_TANK_1_10:              // Special case
					currentByte += 3;
					break;
				case ABS_TANK_2:
					currentByte += 3;
					break;
				case ABS_TANK_3:
					currentByte += 3;
					break;
				case ABS_HEART:
					currentByte += 2;
					break;
				case COMPASS:
					currentByte += 3;
					break;
				case ALARM_3:
					currentByte += 2;
					break;
				case APNEA_IMMERS:
					currentByte += 9;
					break;
				// AUXILIARY: Auxiliary Data Frame 0xFB
				case AUXILIARY:
					final String hex = Integer.toHexString(ByteUtils.ByteToU8(profileData[currentByte]));;
					logger.debug("IN-frame: 0x" + hex);
					// The same signed-size rule as in initTrends: sizes above 127 turn negative
					// and raise the exception.
					int size = (byte) ByteUtils.ByteToU8(profileData[currentByte+1]);
					int ID = (byte) ByteUtils.ByteToU8(profileData[currentByte+2]);
					logger.debug("ID = " + ID);
					logger.debug("size = " + size);
					if (size < 0) {
						throw new ProfileReaderException ("Byte " + currentByte + " of " + profileData.length +
																": Error in reading the profile data");
					}
					// Swim and sport records are decoded with the same offsets as in initTrends;
					// all other IDs are skipped by size alone.
					if (ID == SWIM_INFO)
					{
						checkFrame(currentByte, 13);
						swimInfo = new SwimInfo();
						short distanceFactor = (short) ByteUtils.ByteToU16( new byte[]{profileData[currentByte+5],profileData[currentByte+6]});
						swimInfo.strokes  	= (short) ByteUtils.ByteToU16( new byte[]{profileData[currentByte+7],profileData[currentByte+8]});
						swimInfo.distance 	= (distanceFactor * swimInfo.strokes);
						swimInfo.duration   = (int) ByteUtils.ByteToU32( new byte[]{profileData[currentByte+9],profileData[currentByte+10],profileData[currentByte+11],profileData[currentByte+12]});
						logger.info("swim.distance " + swimInfo.distance);
						logger.info("swim.strokes " + swimInfo.strokes);
						logger.info("swim.duration " + swimInfo.duration);						
					}
					
					if (ID == SPORT_INFO)
					{
						checkFrame(currentByte, 33);
						sportInfo = new SportInfo();
						sportInfo.stepsPerHour = (short) ByteUtils.ByteToU16(new byte[]{profileData[currentByte+3],profileData[currentByte+4]});
						sportInfo.startAltitude = (int) ByteUtils.ByteToU32(new byte[]{profileData[currentByte+5],profileData[currentByte+6],profileData[currentByte+7],profileData[currentByte+8]});
						sportInfo.minAltitude   = (int) ByteUtils.ByteToU32(new byte[]{profileData[currentByte+9],profileData[currentByte+10],profileData[currentByte+11],profileData[currentByte+12]});
						sportInfo.maxAltitude   = (int) ByteUtils.ByteToU32(new byte[]{profileData[currentByte+13],profileData[currentByte+14],profileData[currentByte+15],profileData[currentByte+16]});
						sportInfo.ascent        = (int) ByteUtils.ByteToU32(new byte[]{profileData[currentByte+17],profileData[currentByte+18],profileData[currentByte+19],profileData[currentByte+20]});
						sportInfo.descent       = (int) ByteUtils.ByteToU32(new byte[]{profileData[currentByte+21],profileData[currentByte+22],profileData[currentByte+23],profileData[currentByte+24]});
						sportInfo.steps         = (int) ByteUtils.ByteToU32(new byte[]{profileData[currentByte+25],profileData[currentByte+26],profileData[currentByte+27],profileData[currentByte+28]});
						sportInfo.duration      = (int) ByteUtils.ByteToU32(new byte[]{profileData[currentByte+29],profileData[currentByte+30],profileData[currentByte+31],profileData[currentByte+32]});
						logger.info("sportInfo.stepsPerHour " + sportInfo.stepsPerHour);
						logger.info("sportInfo.startAltitude " + sportInfo.startAltitude);
						logger.info("sportInfo.minAltitude " + sportInfo.minAltitude);
						logger.info("sportInfo.maxAltitude " + sportInfo.maxAltitude);						
						logger.info("sportInfo.ascent " + sportInfo.ascent);
						logger.info("sportInfo.descent " + sportInfo.descent);
						logger.info("sportInfo.steps " + sportInfo.steps);
						logger.info("sportInfo.duration " + sportInfo.duration);							
					} 
					currentByte += size + 1;				
					break;
					
					// SQUARE DUMMY
				case SQUARE_DUMMY:
					logger.debug("SQUARE_DUMMY");
					currentByte++;
					break;
					
				default:
					final String hex1 = Integer.toHexString(ByteUtils.ByteToU8(profileData[currentByte]));;
					logger.debug("ProfileReaderException IN-frame: 0x" + hex1);
					throw new ProfileReaderException ("Byte " + currentByte + " of " + profileData.length +
															": Error in reading the profile data");
				} //inner switch
				break;
			default:
				final String hex = Integer.toHexString(ByteUtils.ByteToU8(profileData[currentByte]));;
				logger.debug("ProfileReaderException IN-frame: 0x" + hex);
				throw new ProfileReaderException ("Byte " + currentByte + " of " + profileData.length +
														": Error in reading the profile data");

			}
	    }
	}
	
	//--------------//
	// Data methods //
	//--------------//
	
	/**
	 * ensures that a frame of the given length starting at currentByte lies within the profile data
	 */
	private void checkFrame(final int currentByte, final int length) throws ProfileReaderException {
		// At byte 95 of 100, a 9-byte frame needs 104 > 100 and fails, while a 5-byte frame ends
		// exactly at 100 and passes.
		if (currentByte + length > profileData.length) {
			throw new ProfileReaderException ("Byte " + currentByte + " of " + profileData.length +
													": Error in reading the profile data");
		}
	}

	/**
	 * number of bytes a frame starting with the given byte occupies at least
	 */
	private static int fixedFrameLength(final byte frame) {
		// The lengths must match the reads in both walks: a 2-byte frame reads offset +1 and a
		// 3-byte frame reads up to +2. For AUXILIARY, 3 covers only the marker, size and ID; the
		// body is checked per ID. Other codes get 1, which checkFrame accepts at any index the
		// loop reaches.
		switch (frame) {
		case ALARM_2:
		case ABS_RBT:
		case ABS_HEART:
		case ALARM_3:
			return 2;
		case ABS_DEPTH:
		case ABS_WATER:
		case ABS_TANK_1_10:
		case ABS_TANK_2:
		case ABS_TANK_3:
		case COMPASS:
		case AUXILIARY:
			return 3;
		case APNEA_IMMERS:
			return 9;
		default:
			return 1;
		}
	}

	/**
	 * appends the passed values n times to the trends
	 * @param values      current values
	 * @param n           number of time steps
	 */
	private void step(final Trend values, final int n) {
		// With n = 0 nothing is appended. Each pass adds one element to all thirteen lists so they
		// keep equal length, and the int fields are narrowed to short or byte, so out-of-range
		// values wrap.
		for(var i = 0; i < n; i++) {
			depthTrend.add(Integer.valueOf(values.depth));
			rbtTrend.add(Short.valueOf((short) values.rbt));
			waterTempTrend.add(Integer.valueOf(values.temperature));
			heartTrend.add(Short.valueOf((short) values.heart));
			skinTrend.add(Short.valueOf((short) values.skin));
			tank1To10Trend.add(Integer.valueOf(values.tank1To10));
			tank2Trend.add(Integer.valueOf(values.tank2));
			tank3Trend.add(Integer.valueOf(values.tank3));
			alarm1Trend.add(Byte.valueOf((byte) values.alarm1));
			alarm2Trend.add(Byte.valueOf((byte) values.alarm2));
			alarm3Trend.add(Byte.valueOf((byte) values.alarm3));
			compassTrend.add(Short.valueOf((short) values.compass));
			tankUsedTrend.add(Byte.valueOf(values.tankUsed));
		}
	}
	
	/**
	 * get depth trend
	 */
	public int[] getDepthTrend() {
		// *2 necessary since resolution is only 0.5 m
		int[] trend = new int[depthTrend.size()];
		for(int i = 0; i < trend.length; i++) {
			// A stored 25 is returned as 50.
			trend[i] = depthTrend.get(i) * 2;
		}
		return trend;
	}
	
	/**
	 * get rbt trend
	 */
	public short[] getRbtTrend() {
		// Each getter builds a new array from its list, so callers may change it without affecting
		// the reader; before initTrends runs, the arrays are empty.
		short[] trend = new short[rbtTrend.size()];
		for(int i = 0; i < trend.length; i++) {
			trend[i] = rbtTrend.get(i);
		}
		return trend;
	}
	
	/**
	 * get water temperature trend
	 */
	public int[] getWaterTempTrend() {
		int[] trend = new int[waterTempTrend.size()];
		for(int i = 0; i < trend.length; i++) {
			// Stored values are scaled by 4, so 21 is returned as 84.
			trend[i] = waterTempTrend.get(i) * 4;
		}
		return trend;
	}
	
	/**
	 * get heart trend
	 */
	public short[] getHeartTrend() {
		short[] trend = new short[heartTrend.size()];
		for(int i = 0; i < trend.length; i++) {
			trend[i] = heartTrend.get(i);
		}
		return trend;
	}
	
	/**
	 * get skin temperature trend
	 */
	public short[] getSkinTrend() {
		short[] trend = new short[skinTrend.size()];
		for(int i = 0; i < trend.length; i++) {
			trend[i] = skinTrend.get(i);
		}
		return trend;
	}
	
	public byte[] getTankUsedTrend() {
		byte[] trend = new byte[tankUsedTrend.size()];
		for(int i = 0; i < trend.length; i++) {
			trend[i] = tankUsedTrend.get(i);
		}
		return trend;
	}
	
	/**
	 * get tank pressure trend
	 */
	public int[] getTank1Trend() {
		// 250 mbar / bit
		int markTankPressure = 0x00000FFF;
		int[] trend = new int[tank1To10Trend.size()];
		for(int i = 0; i < trend.length; i++) {
			// Only the low 12 bits count: a stored 0x3190 keeps 0x190 = 400, which gives 400 * 250
			// = 100000 mbar.
			trend[i] = (tank1To10Trend.get(i) & markTankPressure) * 250;
		}
		return trend;
	}
	
	/**
	 * get tank pressure trend
	 */
	public int[] getTank2Trend() {
		// 250 mbar / bit
		int[] trend = new int[tank2Trend.size()];
		for(int i = 0; i < trend.length; i++) {
			// Unlike tank 1, the full stored value is scaled, with no mask.
			trend[i] = tank2Trend.get(i) * 250;
		}
		return trend;
	}
	
	/**
	 * get tank pressure trend
	 */
	public int[] getTank3Trend() {
		// 250 mbar / bit
		int[] trend = new int[tank3Trend.size()];
		for(int i = 0; i < trend.length; i++) {
			trend[i] = tank3Trend.get(i) * 250;
		}
		return trend;
	}
	
	public byte[] getAlarm1Trend() {
		byte[] trend = new byte[alarm1Trend.size()];
		for(int i = 0; i < trend.length; i++) {
			trend[i] = alarm1Trend.get(i);
		}
		return trend;
	}
	
	public byte[] getAlarm2Trend() {
		byte[] trend = new byte[alarm2Trend.size()];
		for(int i = 0; i < trend.length; i++) {
			trend[i] = alarm2Trend.get(i);
		}
		return trend;
	}
	
	public byte[] getAlarm3Trend() {
		byte[] trend = new byte[alarm3Trend.size()];
		for(int i = 0; i < trend.length; i++) {
			trend[i] = alarm3Trend.get(i);
		}
		return trend;
	}

	public short[] getCompassTrend() {
		short[] trend = new short[compassTrend.size()];
		for(int i = 0; i < trend.length; i++) {
			trend[i] = compassTrend.get(i);
		}
		return trend;
	}

	public List<ApneaImmersion_1> getApneaImmersions_1() {
		// Returns the list itself, not a copy, so it grows further if initTrends runs again.
		return apneaImmersions_1;
	}
	
	public List<ApneaImmersion_2> getApneaImmersions_2() {
		return apneaImmersions_2;
	}
	
	public int getApneaLongest() {
		// apneaInfo exists from construction, so the apnea getters return 0 when no APNEA_INFO
		// frame was read.
		return apneaInfo.longest;
	}
	
	public int getApneaCounts() {
		return apneaInfo.counts;
	}
	
	public short getApneaWaterDensity() {
		return apneaInfo.waterDensity;
	}	
	
	public short getSwimStrokes() {
		// swimInfo stays null unless either walk read a SWIM_INFO frame, and then 0 is returned.
		if(swimInfo != null) {
			return swimInfo.strokes;
		}
		return 0;
	}
	
	public int getSwimDistance() {
		if(swimInfo != null) {
			return swimInfo.distance;
		}
		return 0;
	}

	public int getSwimDuration() {
		if(swimInfo != null) {
			return swimInfo.duration;
		}
		return 0;
	}
	
	public int getSportDuration() {
		// sportInfo stays null unless either walk read a SPORT_INFO frame, and then 0 is returned.
		if(sportInfo != null) {
			return sportInfo.duration;
		}
		return 0;
	}
	
	public int getSportSteps() {
		if(sportInfo != null) {
			return sportInfo.steps;
		}
		return 0;
	}	
	
	public short getSportAvgSteps() {
		if(sportInfo != null) {
			return sportInfo.stepsPerHour;
		}
		return 0;
	}
	
	public int getSportAscent() {
		if(sportInfo != null) {
			return sportInfo.ascent;
		}
		return 0;
	}
	
	public int getSportDescent() {
		if(sportInfo != null) {
			return sportInfo.descent;
		}
		return 0;
	}	
	
	public int getSportMaxAltitude() {
		if(sportInfo != null) {
			return sportInfo.maxAltitude;
		}
		return 0;
	}
	
	public int getSportMinAltitude() {
		if(sportInfo != null) {
			return sportInfo.minAltitude;
		}
		return 0;
	}	
	
	public short getDecoNoStop() {
		// decoTimes starts as an all-zero record and is replaced by each DECO_TIMES frame; the
		// null check only matters after setDecoTimes(null).
		if(decoTimes != null) {
			return decoTimes.noStopMin;
		}
		return 0;
	}
	
	public short getDecoNoStopMb() {
		if(decoTimes != null) {
			return decoTimes.noStopMbMin;
		}
		return 0;
	}
	
	public short getDecoMax() {
		if(decoTimes != null) {
			return decoTimes.decoMax;
		}
		return 0;
	}
	
	public short getDecoMbMax() {
		if(decoTimes != null) {
			return decoTimes.decoMbMax;
		}
		return 0;
	}
	
	public short getDecoTat() {
		if(decoTimes != null) {
			return decoTimes.tatMax;
		}
		return 0;
	}	
	
	public short getDecoMbTat() {
		if(decoTimes != null) {
			return decoTimes.tatMbMax;
		}
		return 0;
	}	
	
	public short getSkinMax() { 
		// skinInfo starts as an all-zero record, so these return 0 until a SKIN_INFO frame
		// replaces it.
		if(skinInfo != null) {
			return skinInfo.tempMax;
		}
		return 0;
	}

	public short getSkinAvg() { 
		if(skinInfo != null) {
			return skinInfo.tempAvg;
		}
		return 0;
	}	
	
	public short getSkinMin() { 
		if(skinInfo != null) {
			return skinInfo.tempMin;
		}
		return 0;
	}	
	
	public TankInfoTrimix getTankInfoTrimix(int i) {
		// The array exists only after a trimix frame was read, and getNumberOfTanks returns 0
		// before that; i must be 0 to 9.
		return tankInfoTrimix[i];
	}

	public int getGpsInfoLatitude() {
		// gpsInfo stays null until a GPS_COORD frame is read, and the GPS getters then return 0.
		if(gpsInfo != null) {
			return gpsInfo.latitude;
		}
		return 0;
	}	
	
	public int getGpsInfoLongitude() {
		if(gpsInfo != null) {
			return gpsInfo.longitude;
		}
		return 0;
	}

	public int getNumberOfTanks() {
		// Reports the fixed slot count of 10 once any trimix frame was read, not how many tanks
		// the stream described; it returns 0 otherwise.
		var result = 0;
		if (tankInfoTrimix != null ) {
			result = tankInfoTrimix.length;
		}
		return result; 
	}
	
	public int getGradientFactorLow() {
		// gradientFactors is created with the reader, so both factors read 0 until a
		// GRADIENT_FACTORS frame replaces it.
		return gradientFactors.lowFactor;
	}	
	
	public int getGradientFactorHigh() {
		return gradientFactors.highFactor;
	}	
	
	public DecoTimes getDecoTimes() {
		// Returns the stored object itself, so changes made by the caller show in the getDeco
		// getters.
		return this.decoTimes;
	}
	
	public void setDecoTimes(final DecoTimes decoTimes) {
		// initTrends also calls this with each decoded record, so a value set here is replaced if
		// a later parse meets a DECO_TIMES frame.
		this.decoTimes = decoTimes;
	}

}
