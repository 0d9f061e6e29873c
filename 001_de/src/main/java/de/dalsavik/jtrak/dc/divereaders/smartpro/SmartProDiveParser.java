/*
 * Decodes one dive record from a byte buffer. readHeader reads the fixed header fields and copies
 * the whole record as raw data, then readData walks the variable-length profile entries into
 * depth, temperature and alarm arrays handed to a SmartProDive. Profile decoding takes two passes:
 * initTrendArrays pre-scans to size the arrays and rewinds, then the reader methods fill them.
 * Every read advances both the buffer position and currentDivePos, which readFollowFlag compares
 * with the record size to stop. trend_count and the last*Pos fields are state shared by all entry
 * readers.
 */
package de.dalsavik.jtrak.dc.divereaders.smartpro;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.DiveParser;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.Vector;

import org.apache.log4j.Logger;

public class SmartProDiveParser extends DiveParser {


	/**
	 * Entry kinds returned by readFollowFlag; FLAG_NO_FLAG ends both profile loops.
	 */
	private static final int FLAG_DELTA_DEPTH             = 0;
	private static final int FLAG_DELTA_WATER_TEMP        = 1;
	private static final int FLAG_TIME_INFO               = 2;
	private static final int FLAG_ALARMS_ATT              = 3;
	private static final int FLAG_LARGE_DELTA_DEPTH       = 4;
	private static final int FLAG_LARGE_DELTA_WATER_TEMP  = 5;
	private static final int FLAG_ABSOLUTE_DEPTH          = 6;
	private static final int FLAG_ABSOLUTE_WATER_TEMP     = 7;
	private static final int FLAG_NO_FLAG                 = 8;


	private int iv_version = 0;
	private int[] temperature_trend = null;
	private int[] depth_trend = null;
	private byte[] alarms_att_trend = null;
	/**
	 * Next trend slot to fill. Depth and time entries advance it; temperature and alarm entries
	 * write into it without advancing.
	 */
	private int trend_count = 0;


	/**
	 * Slots holding the latest temperature, alarm and depth values; each new slot copies its
	 * unchanged values from these.
	 */
	private int lastTempPos;
	private int lastAllarmsPos;
	private int lastDepthPos;


	static Logger logger = Logger.getLogger(SmartProDiveParser.class);


	public SmartProDiveParser(byte[] pv_data, long pv_ID, long pv_timeoffset) {
		super(pv_data, pv_ID, pv_timeoffset);
	}


	@Override
    protected void initDive() {
		// Import option 3 is passed to the dive; DEVICE_ID comes from the base parser.
		currentDive = new SmartProDive((byte) 3);
		currentDive.setDeviceID(DEVICE_ID);
	}
	@Override
	protected void readHeader() {

		SmartProDive lvDive= (SmartProDive)this.currentDive;


		// Four leading bytes are skipped; the next four give the record size as an unsigned 32-bit
		// value.
		this.skip(4);
		this.currentDivePos+= 4;


		this.read32();
		this.currentDivePos+= 4;
		this.currentDiveSize= ByteUtils.ByteToU32((this.digitBuffer));

	    logger.debug("dive data size: "+ this.currentDiveSize);

	    // pos-8 is where the record began, since 8 bytes were just consumed. The size must fit
	    // between there and the buffer end, so the copy below stays inside the buffer.
	    long lvAvailable= (long)this.buf.length - (this.pos-8);
	    if(this.currentDiveSize < 0 || this.currentDiveSize > lvAvailable) {
	    	throw new IndexOutOfBoundsException("dive data size "+ this.currentDiveSize+ " exceeds available data "+ lvAvailable);
	    }

	    // The raw copy spans the whole record from its first byte, header included.
	    byte[] rawData= new byte[(int)this.currentDiveSize];
		System.arraycopy(this.buf, this.pos-8, rawData, 0, (int)this.currentDiveSize);
		this.currentDive.setRawData(rawData);


		this.read32();
		this.currentDivePos+= 4;
		long immersion= ByteUtils.ByteToU32((this.digitBuffer));
		this.currentDive.setImmersion(immersion);
		logger.debug("dive Immersion: "+ currentDive.getImmersion());


		this.skip(4);
		this.currentDivePos+= 4;


		this.read8();
		this.currentDivePos+= 1;
		lvDive.setWarnings(this.digitBuffer[0]);


		this.read8();
		this.currentDivePos+= 1;
		lvDive.setMBLevel(ByteUtils.ByteToU8(this.digitBuffer[0]));
		logger.debug("MB-Level: "+ lvDive.getMBLevel());


		this.read16();
		this.currentDivePos+= 2;
		lvDive.setMaxDepth(ByteUtils.ByteToU16(this.digitBuffer));
		logger.debug("Maximal Depth: "+ lvDive.getMaxDepth());


		this.read16();
		this.currentDivePos+= 2;
		lvDive.setDiveTime(ByteUtils.ByteToU16(this.digitBuffer));
		logger.debug("Dive Time: "+ lvDive.getDiveTime());


		this.read16();
		this.currentDivePos+= 2;
		// Minimum temperature is read as signed, unlike the neighbouring unsigned fields.
		lvDive.setMinTemp(ByteUtils.ByteToS16(this.digitBuffer));
		logger.debug("Minimum Temperature: "+ lvDive.getMinTemp());


		this.read16();
		this.currentDivePos+= 2;
		lvDive.setO2mixture(ByteUtils.ByteToU16(this.digitBuffer));
		logger.debug("O2 mixture: "+ lvDive.getO2mixture());


		this.read16();
		this.currentDivePos+= 2;
		lvDive.setInterval(ByteUtils.ByteToU16(this.digitBuffer));
		logger.debug("Interval : "+ lvDive.getInterval());


		// Fields read but discarded must still be consumed so that later offsets line up.
		this.read16();
		this.currentDivePos+= 2;


		this.read16();
		this.currentDivePos+= 2;
		lvDive.setAltiuideClass(ByteUtils.ByteToU16(this.digitBuffer));
		logger.debug("Altiuide Class: "+ lvDive.getAltiuideClass());


		this.read16();
		this.currentDivePos+= 2;

		this.read16();
		this.currentDivePos+= 2;

		this.read16();
		this.currentDivePos+= 2;


		this.read16();
		this.currentDivePos+= 2;
		lvDive.setDesatBefore(ByteUtils.ByteToU16(this.digitBuffer));
		logger.debug("desat before: "+ lvDive.getDesatBefore());


		this.read16();
		this.currentDivePos+= 2;


		this.skip(6);
		this.currentDivePos += 6;


		this.read16();
		this.currentDivePos+=2;
		lvDive.setDiveSettings(ByteUtils.ByteToS16(this.digitBuffer));
		logger.debug("DiveSettings: "+ lvDive.getDiveSettings());


		this.skip(2);
		this.currentDivePos += 2;


		// With this skip the header reads have advanced 92 bytes in total, and the profile entries
		// follow.
		this.skip(40);
		this.currentDivePos += 40;
	}
	@Override
	protected void readData() {

		SmartProDive lvDive= (SmartProDive)this.currentDive;

		int	  lv_next_flag= FLAG_DELTA_DEPTH;


		// Must run first: it sizes the arrays and resets trend_count and the last positions,
		// leaving the buffer position where it found it.
		this.initTrendArrays();


		while(true) {

			// readFollowFlag only peeks at the next byte; each reader then consumes the whole
			// entry, flag byte included.
			lv_next_flag= this.readFollowFlag();

			if(lv_next_flag == SmartProDiveParser.FLAG_NO_FLAG) {
				break;
			}

			// No default branch is needed, because readFollowFlag returns only the listed flags or
			// FLAG_NO_FLAG.
			switch(lv_next_flag){
				case FLAG_DELTA_DEPTH:
					this.readDeltaDepth();
					break;
				case FLAG_DELTA_WATER_TEMP:
					this.readDeltaTemp();
					break;
				case FLAG_TIME_INFO:
					this.readTimeInfo();
					break;
				case FLAG_ALARMS_ATT:
					this.readAlarms();
					break;
				case FLAG_LARGE_DELTA_DEPTH:
					this.readLargeDeltaDepth();
					break;
				case FLAG_LARGE_DELTA_WATER_TEMP:
					this.readLargeDeltaTemp();
					break;
				case FLAG_ABSOLUTE_DEPTH:
					this.readAbsDepth();
					break;
				case FLAG_ABSOLUTE_WATER_TEMP:
					this.readAbsTemp();
					break;
			}
		}


		// Fills the final slot from the latest values, which covers a profile that ends with a
		// temperature or alarm entry.
		this.closeTrendArrays();


		// The dive multiplies temperatures by 4 and updates its maximum temperature from them.
		lvDive.setTempTrend_04_Range(this.temperature_trend);
		lvDive.setDepth_2mbar_Range(this.depth_trend);
		lvDive.setAllarmsAttentionsData(this.alarms_att_trend);
	}

	// Pre-scans the profile to size the trend arrays, then rewinds to the start position.
	private void initTrendArrays() {


		// Saved so the real parse can repeat this scan from the same start.
		int lv_orig_pos      = this.pos;
		int lv_orig_dive_pos = this.currentDivePos;
		int lv_dive_time     = 0;

		int lv_next_flag= FLAG_DELTA_DEPTH;
		boolean lv_pos_used= false;


		while(true) {

			lv_next_flag= this.readFollowFlag();

			if(lv_next_flag == SmartProDiveParser.FLAG_NO_FLAG) {
				break;
			}
			else if(lv_dive_time == 0) {
				// The first entry reserves one extra slot, for a temperature or alarm entry that
				// follows the last depth or time entry.
				lv_dive_time++;
			}

			switch(lv_next_flag){

				case FLAG_DELTA_DEPTH:
					this.skip(1);
					this.currentDivePos++;
					lv_dive_time++;
					lv_pos_used= false;
					break;
				case FLAG_DELTA_WATER_TEMP:
					this.skip(1);
					this.currentDivePos++;
					lv_pos_used= true;
					break;
				case FLAG_TIME_INFO:
					// Time entries add the count in their low 5 bits, read before the skip; for
					// example 0xC3 adds 3 slots.
					lv_dive_time+= ByteUtils.ByteToU8((byte)(this.buf[this.pos] & 0x1F));
					this.skip(1);
					this.currentDivePos++;
					lv_pos_used= false;
					break;
				case FLAG_ALARMS_ATT:
					this.skip(1);
					this.currentDivePos++;
					lv_pos_used= true;
					break;
				case FLAG_LARGE_DELTA_DEPTH:
					lv_dive_time++;
					this.skip(2);
					this.currentDivePos+= 2;
					lv_pos_used= false;
					break;
				case FLAG_LARGE_DELTA_WATER_TEMP:
					this.skip(2);
					this.currentDivePos+= 2;
					lv_pos_used= true;
					break;
				case FLAG_ABSOLUTE_DEPTH:
					lv_dive_time++;
					this.skip(3);
					this.currentDivePos+= 3;
					lv_pos_used= false;
					break;
				case FLAG_ABSOLUTE_WATER_TEMP:
					this.skip(3);
					this.currentDivePos+= 3;
					lv_pos_used= true;
					break;
			}
		}



		this.pos           = lv_orig_pos;
		this.currentDivePos= lv_orig_dive_pos;

		logger.debug("init with: "+ lv_dive_time);


		// The extra slot is dropped unless the last entry was temperature or alarm. Example:
		// depth, depth, temperature counts 1+1+1 = 3 slots, two filled by the depths and the third
		// by the temperature; depth, depth alone gives 3-1 = 2.
		if(!lv_pos_used && lv_dive_time > 0) {
			lv_dive_time--;
		}

		this.temperature_trend= new int[lv_dive_time];
		this.depth_trend      = new int[lv_dive_time];
		this.alarms_att_trend = new byte[lv_dive_time];


		this.trend_count= 0;
		this.lastAllarmsPos= 0;
		this.lastTempPos   = 0;
		this.lastDepthPos  = 0;

	}

	private void closeTrendArrays() {
		// An empty profile allocates zero-length arrays and is left untouched here.
		if(this.depth_trend.length != 0) {
			this.depth_trend[this.depth_trend.length-1]= this.depth_trend[this.lastDepthPos];
			this.temperature_trend[this.depth_trend.length-1]= this.temperature_trend[this.lastTempPos];
			this.alarms_att_trend[this.depth_trend.length-1]= this.alarms_att_trend[this.lastAllarmsPos];
		}
	}

	// Determines the type of the next profile entry from the leading bits of its first byte.
	private int readFollowFlag() {


		byte  follow= 0;


		// Ends at the buffer end or once the record's byte count is used up.
		if(this.available() <= 0 || this.currentDivePos >= this.currentDiveSize) {
			return SmartProDiveParser.FLAG_NO_FLAG;
		}
		else {

			// Codes are prefix-matched: 0xFE absolute temperature, 0xFC-0xFD absolute depth,
			// 0xF8-0xFB large temperature delta, 0xF0-0xF7 large depth delta, 0xE0-0xEF alarm,
			// 0xC0-0xDF time, 0x80-0xBF temperature delta, 0x00-0x7F depth delta. 0xFF matches
			// none and ends the profile.
			follow= this.buf[this.pos];

			if(follow == (byte)0xFE){
				// A multi-byte entry is read only if available() reports more than 2 bytes (1 for
				// the 2-byte kinds); otherwise the profile ends.
				return ((this.available() > 2) ? SmartProDiveParser.FLAG_ABSOLUTE_WATER_TEMP : SmartProDiveParser.FLAG_NO_FLAG);
			}
			else if((follow & ~0x01) == (byte)0xFC) {
				return ((this.available() > 2) ? SmartProDiveParser.FLAG_ABSOLUTE_DEPTH : SmartProDiveParser.FLAG_NO_FLAG);
			}
			else if((follow & ~0x03) == (byte)0xF8) {
				return ((this.available() > 1) ? SmartProDiveParser.FLAG_LARGE_DELTA_WATER_TEMP : SmartProDiveParser.FLAG_NO_FLAG);
			}
			else if((follow & ~0x07) == (byte)0xF0) {
				return ((this.available() > 1) ? SmartProDiveParser.FLAG_LARGE_DELTA_DEPTH : SmartProDiveParser.FLAG_NO_FLAG);
			}
			else if((follow & ~0x0F) == (byte)0xE0) {
				return SmartProDiveParser.FLAG_ALARMS_ATT;
			}
			else if((follow & ~0x1F) == (byte)0xC0) {
				return SmartProDiveParser.FLAG_TIME_INFO;
			}
			else if((follow & ~0x3F) == (byte)0x80) {
				return SmartProDiveParser.FLAG_DELTA_WATER_TEMP;
			}
			else if((follow & ~0x7F) == (byte)0x00) {
				return SmartProDiveParser.FLAG_DELTA_DEPTH;
			}
			else {
				return SmartProDiveParser.FLAG_NO_FLAG;
			}
		}
	}
	private void readDeltaDepth() {

		byte             lv_byte;


		this.read8();
	    this.currentDivePos+= 1;
		// The signed delta is added to the last depth. Temperature and alarm carry over, and all
		// last positions move to the new slot.
		lv_byte= ByteUtils.ByteToS7(this.digitBuffer[0]);
		this.depth_trend[this.trend_count]= (int)(this.depth_trend[this.lastDepthPos] + lv_byte);
		this.temperature_trend[this.trend_count]= this.temperature_trend[this.lastTempPos];
		this.alarms_att_trend[this.trend_count]= this.alarms_att_trend[this.lastAllarmsPos];
		this.lastTempPos= this.lastDepthPos= this.lastAllarmsPos= this.trend_count;
		this.trend_count++;

	    logger.debug("DELTA_DEPTH: "+ lv_byte);
	}
	private void readDeltaTemp() {

		byte             lv_byte;


		this.read8();
	    this.currentDivePos+= 1;
		lv_byte= ByteUtils.ByteToS6(this.digitBuffer[0]);
		// Writes into the slot of the next sample, based on the last known temperature. trend_count is not
		// advanced, so the value takes effect with the next depth or time entry.
		this.temperature_trend[this.trend_count]= (int)(this.temperature_trend[this.lastTempPos] + lv_byte);
		this.lastTempPos= this.trend_count;

	    logger.debug("DELTA_TEMP: "+ lv_byte);
	}
	private void readTimeInfo() {

		int              lv_int;


		this.read8();
	    this.currentDivePos+= 1;
		// The low 5 bits count slots that repeat the last values; for example 0xC2 adds two
		// identical samples, and a count of 0 writes none.
		lv_int= ByteUtils.ByteToU8((byte)(this.digitBuffer[0] & 0x1F));
		for(int i=0; i < lv_int; i++) {
			this.depth_trend[this.trend_count]= (int)(this.depth_trend[this.lastDepthPos]);
			this.temperature_trend[this.trend_count]= (int)(this.temperature_trend[this.lastTempPos]);
			this.alarms_att_trend[this.trend_count]= this.alarms_att_trend[this.lastAllarmsPos];
			this.trend_count++;
		}
		this.lastTempPos= this.lastDepthPos= this.lastAllarmsPos= (this.trend_count-1);

	    logger.debug("TIME_INFO: "+ lv_int);
	}
	private void readAlarms() {

		byte             lv_byte;


		this.read8();
	    this.currentDivePos+= 1;
		// Only the low 2 bits are kept. Like a temperature delta, the value waits in the next slot
		// until a depth or time entry claims it.
		lv_byte= (byte)(this.digitBuffer[0] & 0x03);
		this.alarms_att_trend[this.trend_count]= lv_byte;
		this.lastAllarmsPos= this.trend_count;

	    logger.debug("ALARMS_ATT: "+ lv_byte);
	}
	private void readLargeDeltaDepth() {

		short            lv_short;


		this.read16();
		this.currentDivePos+= 2;
		// The signed delta from the 2-byte entry is added to the last depth, then the slot
		// advances as for a small delta.
		lv_short= ByteUtils.ByteToS11((new byte[]{(byte)this.digitBuffer[0], (byte)this.digitBuffer[1]}));
		this.depth_trend[this.trend_count]= (int)(lv_short + this.depth_trend[this.lastDepthPos]);
		this.temperature_trend[this.trend_count]= this.temperature_trend[this.lastTempPos];
		this.alarms_att_trend[this.trend_count]= this.alarms_att_trend[this.lastAllarmsPos];
		this.lastTempPos= this.lastDepthPos= this.lastAllarmsPos= this.trend_count;
		this.trend_count++;

	    logger.debug("LARGE_DELTA_DEPTH: "+ lv_short);
	}
	private void readLargeDeltaTemp() {

		short            lv_short;


		this.read16();
		this.currentDivePos+= 2;
		lv_short= ByteUtils.ByteToS10((new byte[]{(byte)this.digitBuffer[0], (byte)this.digitBuffer[1]}));
		this.temperature_trend[this.trend_count]= (int)(lv_short + this.temperature_trend[this.lastTempPos]);
		this.lastTempPos= this.trend_count;

	    logger.debug("LARGE_DELTA_TEMP: "+ lv_short);
	}
	private void readAbsDepth() {

		short            lv_short;


		this.read24();
		this.currentDivePos+= 3;
		// The absolute depth replaces the running value. It is built from buffer indices 2 and 1,
		// leaving out index 0, which holds the flag byte.
		lv_short= ByteUtils.ByteToS16((new byte[]{(byte)this.digitBuffer[2], (byte)this.digitBuffer[1]}));
		this.depth_trend[this.trend_count]= lv_short;
		this.temperature_trend[this.trend_count]= this.temperature_trend[this.lastTempPos];
		this.alarms_att_trend[this.trend_count]= this.alarms_att_trend[this.lastAllarmsPos];
		this.lastTempPos= this.lastDepthPos= this.lastAllarmsPos= this.trend_count;
		this.trend_count++;

	    logger.debug("ABSOLUTE_DEPTH: "+ lv_short);
	}
	private void readAbsTemp() {

		short            lv_short;


		this.read24();
		this.currentDivePos+= 3;
		lv_short= ByteUtils.ByteToS16((new byte[]{(byte)this.digitBuffer[2], (byte)this.digitBuffer[1]}));
		// Stored in the pending slot like a delta, but replacing the last temperature rather than
		// adding to it.
		this.temperature_trend[this.trend_count]= lv_short;
		this.lastTempPos= this.trend_count;

	    logger.debug("ABSOLUTE_WATER_TEMP: "+ lv_short);
	}


	public static Vector<Dive> executeParse(byte[] pv_data, long pv_ID, long pv_timeoffset) {


		SmartProDiveParser lv_parser= null;
		Vector<Dive>       lv_v= null;

		// Any exception is logged and null is returned, so callers must check for null.
		try {
			lv_parser= new SmartProDiveParser(pv_data, pv_ID, pv_timeoffset);
			lv_v= lv_parser.parseDives();
		}
		catch(Exception e) {
			logger.error(e);
		}
		return lv_v;
	}
	public static void parseProfil(Dive pvDive){
		// Re-decodes only the profile bytes of an existing dive, which must be a SmartProDive;
		// initDive and readHeader are skipped.
		SmartProDiveParser lv_parser= new SmartProDiveParser(pvDive.getProfilData(), pvDive.getDeviceID(), 0);
		lv_parser.currentDive= (SmartProDive)pvDive;
		lv_parser.currentDivePos= 0;
		// With the size set to length-1, readFollowFlag stops before the final byte, so that byte
		// never starts an entry.
		lv_parser.currentDiveSize= pvDive.getProfilData().length-1;
		lv_parser.readData();
	}
}
