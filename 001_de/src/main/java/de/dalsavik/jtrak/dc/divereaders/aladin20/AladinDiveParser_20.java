/*
 * Decodes one dive record of this dive computer from a byte buffer into an AladinDive20.
 * readHeader reads the fixed header fields in sequence and copies the record's raw bytes; readData
 * then decodes the variable-length profile. The profile is walked twice. initTrendArrays pre-scans
 * it to size the depth, temperature and alarm arrays and restores the read position, and the
 * second pass fills them through step. readFollowFlag only peeks at the next byte to classify a
 * record, and each read method consumes it. executeParse handles downloaded data, while
 * parseProfil re-decodes the stored profile of an existing dive.
 */
package de.dalsavik.jtrak.dc.divereaders.aladin20;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.DiveParser;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.Vector;

import org.apache.log4j.Logger;

public class AladinDiveParser_20 extends DiveParser {

	/**
	 * Record kinds returned by readFollowFlag; a literal -1 from it ends the profile.
	 */
	private final static int FLAG_NO_FLAG                    = -1;
	private final static int FLAG_DELTA_DEPTH                = 0;
	private final static int FLAG_ALL_ALARMS_ATT             = 1;
	private final static int FLAG_DELTA_WATER_TEMP           = 2;
	private final static int FLAG_LARGE_DELTA_DEPTH          = 4;
	private final static int FLAG_LARGE_DELTA_WATER_TEMP     = 5;
	private final static int FLAG_ALARMS_ATT                 = 6;
	private final static int FLAG_TIME_INFO                  = 7;
	private final static int FLAG_ABSOLUTE_DEPTH             = 8;
	private final static int FLAG_ABSOLUTE_WATER_TEMP        = 9;
	private final static int FLAG_APNEA_SINGLE_RECORD        = 17;

	private final static Logger logger = Logger.getLogger(AladinDiveParser_20.class);

	// UEBERGEBENE WERTE
	public int iv_version = 0;

	// VARIABLEN
	private int []            temperature_trend = null;
	/**
	 * Three sample arrays of equal length, sized by initTrendArrays; trend_count is the next slot
	 * step writes.
	 */
	private int []            depth_trend       = null;
	private byte[] alarms_att_trend      = null;
	/**
	 * Running sample values: delta records add to them, absolute records replace them, and step
	 * copies them into the arrays.
	 */
	private int               iv_temp;
	private int               iv_depth;
	private byte              iv_alarms;
	private int               trend_count       = 0;

	// ##########################################################################
	private AladinDiveParser_20(final byte[] data, final long pv_ID, final long pv_timecounter) {
		super(data, pv_ID, pv_timecounter);

	}

	// ##########################################################################

	// ##########################################################################
	protected void readHeader() {

        final AladinDive20 lvDive = (AladinDive20)this.currentDive;

		this.currentDive.setDeviceType((byte)0x13);

		// The settings word lies 0x3c bytes into the record; the position jumps there, reads it,
		// then moves back 0x40 (0x3c plus the four bytes just read) to resume where it started.
		this.pos += 0x3c;

		this.read32();

		this.currentDive.setDiveSettings(ByteUtils.ByteToU32(this.digitBuffer));

        // Apnea state is set before the fields below that are stored only when isApneaOn is true.
        lvDive.setApnea();

		this.pos += -0x40;
		if (lvDive.isApneaOn()){
			AladinDiveParser_20.logger.debug("Apnea!");
		}
		this.skip(4); // skip TESTDATA (Log Diver)
		this.currentDivePos +=4;
		
		
		this.read32(); // Gesamtlänge der Tauchdaten inkl. Header
		this.currentDivePos +=4;		

		// pos - 8 is the record start, since two 32-bit words have been read. The declared length
		// is capped by what the buffer still holds, so a short buffer never overruns the copy.
		// Example: buffer 1000, record start 900, declared 300 gives a size of 100.
		final long lvAvailableSize = this.buf.length - (this.pos - 8);
		this.currentDiveSize = Math.min(ByteUtils.ByteToU32(this.digitBuffer), lvAvailableSize);

		AladinDiveParser_20.logger.debug("dive data size: " + this.currentDiveSize);

		final byte []rawData = new byte[(int)this.currentDiveSize];
		System.arraycopy(this.buf, this.pos - 8, rawData, 0, (int)this.currentDiveSize);

		this.currentDive.setRawData(rawData);

		this.read32(); // Dive_Length
		this.currentDivePos +=4;		
		final long immersion = ByteUtils.ByteToU32(this.digitBuffer);
		this.currentDive.setImmersion(immersion); 
			AladinDiveParser_20.logger.debug("dive Immersion: " + this.currentDive.getImmersion());
		this.skip(4);
		this.currentDivePos +=4;
		this.read8();
		// The signed byte is multiplied by 1800; e.g. 2 gives 3600, and setTimeOffset receives
		// 3600 * 500 = 1,800,000.
		this.immersionOffset = (this.digitBuffer[0] * 15) * 60 * 2;
		this.currentDive.setTimeOffset(this.immersionOffset * 500L);
		this.currentDivePos++;

		this.skip(1);
		this.currentDivePos++;
        this.read8();
		this.currentDivePos++;
		this.currentDive.setMBLevel(ByteUtils.ByteToU8(this.digitBuffer[0])); 
			AladinDiveParser_20.logger.debug("MB-Level: " + this.currentDive.getMBLevel());

		// Apnea-only fields are read in every mode, so later fields keep their offsets even when
		// the value is discarded.
		this.read8();
		this.currentDivePos++;

		if (lvDive.isApneaOn()){
			lvDive.setSurfaceInterval(ByteUtils.ByteToU8(this.digitBuffer[0]));
		}

		this.read16();
		this.currentDivePos += 2;
		this.currentDive.setWarnings(this.digitBuffer[0]);

		this.read16();
		this.currentDivePos += 2;
		this.currentDive.setMaxDepth(ByteUtils.ByteToU16(this.digitBuffer));
			AladinDiveParser_20.logger.debug("Maximal Depth: "
					+ this.currentDive.getMaxDepth());

		this.read16();
		this.currentDivePos += 2;
		this.currentDive.setAverageDepth(ByteUtils.ByteToU16(this.digitBuffer));
			AladinDiveParser_20.logger.debug("Average Depth: "
					+ this.currentDive.getAverageDepth());

		this.read16();
		this.currentDivePos += 2;
		this.currentDive.setDiveTime(ByteUtils.ByteToU16(this.digitBuffer));
			AladinDiveParser_20.logger.debug("Dive Time: "
					+ this.currentDive.getDiveTime());

		this.read16();
		this.currentDivePos += 2;
		this.currentDive.setMaxTemp(ByteUtils.ByteToS16(this.digitBuffer));
			AladinDiveParser_20.logger.debug("Maximum Temperature: "
					+ this.currentDive.getMaxTemp());

		this.read16();
		this.currentDivePos += 2;
		this.currentDive.setMinTemp(ByteUtils.ByteToS16(this.digitBuffer));
			AladinDiveParser_20.logger.debug("Minimum Temperature: "
					+ this.currentDive.getMinTemp());

		this.read16();
		this.currentDivePos += 2;
		this.currentDive.setAirTemp(ByteUtils.ByteToS16(this.digitBuffer));

        this.read8();
		this.currentDivePos++;
		this.currentDive.setO2mixture(ByteUtils.ByteToU8(this.digitBuffer[0]));
			AladinDiveParser_20.logger.debug("O2 mixture: "
					+ this.currentDive.getO2mixture());

        this.read8();
		this.currentDivePos++;
		this.currentDive.setO2mixture2(ByteUtils.ByteToU8(this.digitBuffer[0]));
			AladinDiveParser_20.logger.debug("O2 T2 mixture: "
					+ this.currentDive.getO2mixture2());

        this.read8();
		this.currentDivePos++;
		this.currentDive.setO2mixtureD(ByteUtils.ByteToU8(this.digitBuffer[0]));
			AladinDiveParser_20.logger.debug("O2 TD mixture: "
					+ this.currentDive.getO2mixtureD());

		this.skip(1);
		this.currentDivePos++;

		this.skip(1);
		this.currentDivePos++;
        this.read8();
		this.currentDivePos++;
		if (lvDive.isApneaOn()){
			lvDive.setWaterDensity(ByteUtils.ByteToU8(this.digitBuffer[0]));
		}

		this.read16();
		this.currentDivePos += 2;
		this.currentDive.setInterval(ByteUtils.ByteToU16(this.digitBuffer));
			AladinDiveParser_20.logger.debug("Interval : "
					+ this.currentDive.getInterval());

		this.read16();
		this.currentDivePos += 2;
		this.currentDive.setCNS(ByteUtils.ByteToU16(this.digitBuffer));
			AladinDiveParser_20.logger.debug("CNC O2 after: "
					+ this.currentDive.getCNS());

		this.read16();
		this.currentDivePos += 2;
		this.currentDive.setAltiuideClass(ByteUtils.ByteToU16(this.digitBuffer));
			AladinDiveParser_20.logger.debug("Altiuide Class: "
					+ this.currentDive.getAltiuideClass());

		this.read16();
		this.currentDivePos += 2;
		if (lvDive.isApneaOn()){
			lvDive.setLongestImmersion(ByteUtils.ByteToU16(this.digitBuffer));
		}

		this.read16();
		this.currentDivePos += 2;
        if (lvDive.isApneaOn()){
			lvDive.setNumberOfImmersions(ByteUtils.ByteToU16(this.digitBuffer));
		}

		// nicht bekannt
		this.read16();
		this.currentDivePos += 2;

		this.read16();
		this.currentDivePos += 2;

		if (lvDive.isApneaOn()){
			lvDive.setDepthLimit(ByteUtils.ByteToU16(this.digitBuffer));
		}

		this.read16();
		this.currentDivePos += 2;
		if (lvDive.isApneaOn()){
			lvDive.setMaxAscentSpeed(ByteUtils.ByteToU16(this.digitBuffer));
		}

		this.read16();
		this.currentDivePos += 2;
		this.currentDive.setDesatBefore(ByteUtils.ByteToU16(this.digitBuffer));
			AladinDiveParser_20.logger.debug("desat before: "
					+ this.currentDive.getDesatBefore());

		// nicht bekannt
		this.read16();
		this.currentDivePos += 2;

		// read16 takes the settings value and skip(2) passes the next two bytes, so currentDivePos
		// covers both with 4. This signed 16-bit value replaces the settings word stored from
		// offset 0x3c.
		this.read16();

		this.skip(2); // skip other date
		this.currentDivePos += 4;
		this.currentDive.setDiveSettings(ByteUtils.ByteToS16(this.digitBuffer));
			AladinDiveParser_20.logger.error("Divesettings " + this.currentDive.getDiveSettings());


		this.read32();
		this.currentDivePos += 4;

		this.read16();
		this.currentDivePos += 2;

		this.skip(6); // skip more date
		this.currentDivePos += 6;

		this.skip(40); // skip -1
		this.currentDivePos += 40;

		AladinDiveParser_20.logger.info("pos: " + this.currentDivePos + " leaved");

	}

	// ##########################################################################

	// ##########################################################################
	protected void readData() {

		// Running values start at zero for each parser instance, so the first depth or temperature
		// comes from an absolute record or from deltas off zero.
		final AladinDive20 lvDive = (AladinDive20) this.currentDive;
		int        lv_next_flag = 0;

		// Ermittle Trendgröße und reserviere Speicher
		this.initTrendArrays();

		// Each pass peeks one flag and lets the matching reader consume the flag byte and its
		// payload. The loop ends when readFollowFlag returns -1 for an end marker, the size limit
		// or too few remaining bytes.
		while (true) {
			lv_next_flag = this.readFollowFlag();
			if (lv_next_flag == -1){
				break;
			}
			switch (lv_next_flag) {
			case FLAG_DELTA_DEPTH:
				this.readDeltaDepth();
				break;
			case FLAG_ALL_ALARMS_ATT:
				this.readAllAlarmsAtt();
				break;
			case FLAG_DELTA_WATER_TEMP:
				this.readDeltaTemp();
				break;
			case FLAG_LARGE_DELTA_DEPTH:
				this.readLargeDeltaDepth();
				break;
			case FLAG_LARGE_DELTA_WATER_TEMP:
				this.readLargeDeltaTemp();
				break;
			case FLAG_ALARMS_ATT:
				this.readAlarmsAtt();
				break;
			case FLAG_TIME_INFO:
				this.readTimeInfo();
				break;
			case FLAG_ABSOLUTE_DEPTH:
				this.readAbsoluteDepth();
				break;
			case FLAG_ABSOLUTE_WATER_TEMP:
				this.readAbsoluteTemp();
				break;
			default:
				break;
			}
		}

		// Writes the final running values into the last slot, which the pre-scan reserves for
		// values read after the last time step.
		this.closeTrendArrays();
		
		lvDive.setTempTrend_04_Range(this.temperature_trend);
		lvDive.setDepth_2mbar_Range(this.depth_trend);
		lvDive.setAllarmsAttentionsData(this.alarms_att_trend);
	}

	// ##########################################################################

	// ##########################################################################
	// READ - PROFIL_DATA
	// ##########################################################################
	// ##########################################################################
	private void initTrendArrays() {
		// Pre-scan: walks the same records as readData with skip instead of decoding, counting how
		// many samples step will write. Each skip size matches what the corresponding reader
		// consumes, so positions and counts agree on both passes.
		final int lv_orig_pos = this.pos;
		final int lv_orig_dive_pos = this.currentDivePos;
		int        lv_dive_time = 0;
		int        lv_next_flag = 0;
		boolean    lv_pos_used  = false;

		while (true) {

			lv_next_flag = this.readFollowFlag();

			AladinDiveParser_20.logger.debug("Flag: " + lv_next_flag + " // Divetime: " + lv_dive_time);

			if (lv_next_flag == -1){
				break;
			}

			// The first record reserves one slot for values read before any time step.
			if (lv_dive_time == 0){
				lv_dive_time += 1;
			}

			switch (lv_next_flag) {
			case FLAG_DELTA_DEPTH:
				lv_dive_time += 1;
				this.skip(1);
				this.currentDivePos++;
				lv_pos_used = false;
				break;

			case FLAG_ALL_ALARMS_ATT:
				this.skip(2);
				this.currentDivePos += 2;
				lv_pos_used = true;
				break;

			case FLAG_DELTA_WATER_TEMP:
				this.skip(1);
				this.currentDivePos++;
				lv_pos_used = true;
				break;

			case FLAG_LARGE_DELTA_DEPTH:
				lv_dive_time += 1;
				this.skip(2);
				this.currentDivePos += 2;
				lv_pos_used = false;
				break;

			case FLAG_LARGE_DELTA_WATER_TEMP:
				this.skip(2);
				this.currentDivePos += 2;
				lv_pos_used = true;
				break;

			case FLAG_ALARMS_ATT:
				this.skip(1);
				this.currentDivePos++;
				lv_pos_used = true;
				break;

			case FLAG_TIME_INFO:
				// Peeks the same low five bits that readTimeInfo will pass to step.
				lv_dive_time += ByteUtils.ByteToU8((byte)(this.buf[this.pos] & 0x1f));
				this.skip(1);
				this.currentDivePos++;
				lv_pos_used = false;
				break;

			case FLAG_ABSOLUTE_DEPTH:
				lv_dive_time += 1;
				this.skip(3);
				this.currentDivePos += 3;
				lv_pos_used = false;
				break;

			case FLAG_ABSOLUTE_WATER_TEMP:
				this.skip(3);
				this.currentDivePos += 3;
				lv_pos_used = true;
				break;
			default:

			}
		}

		// Restores both positions so readData starts on the same byte as this scan.
		this.pos = lv_orig_pos;
		this.currentDivePos = lv_orig_dive_pos;

		// If the last record advanced time, the extra slot is dropped. Absolute depth then delta
		// depth counts 1+1+1 = 3, cut to 2, filled by two step calls. Absolute depth then delta
		// temperature counts 2 and stays 2: step fills slot 0 and closeTrendArrays fills slot 1
		// with the later temperature.
		if ((!lv_pos_used) && (lv_dive_time > 0)) {
			lv_dive_time -= 1;
		}

		this.temperature_trend = new int              [lv_dive_time];
		
		this.depth_trend       = new int              [lv_dive_time];
		this.alarms_att_trend  = new byte             [lv_dive_time];
		this.trend_count = 0;
	}

	// ##########################################################################
	private void closeTrendArrays() {

		// An empty profile yields zero-length arrays with no slot to write.
		if (this.depth_trend.length != 0) {
			this.depth_trend[this.depth_trend.length - 1] = this.iv_depth;
			this.temperature_trend[this.depth_trend.length - 1] = this.iv_temp;
			this.alarms_att_trend[this.depth_trend.length - 1] = this.iv_alarms;
		}
	}

	// ##########################################################################
	private int readFollowFlag() {

		// Classifies by leading one bits without consuming anything: 0xxxxxxx delta depth,
		// 10xxxxxx delta temperature, 110xxxxx time info, 1110xxxx alarm byte, 11110xxx large
		// delta depth, 111110xx large delta temperature, 1111110x absolute depth, 0xFE absolute
		// temperature. 0xFF followed by a byte below 0x80 means all alarms; 0xFF followed by a
		// higher byte ends the profile. Bytes are sign-extended, so the masks compare against
		// negative values. The checks must run from the longest prefix down, since e.g. 0xFC also
		// satisfies every shorter mask.
		byte follow = 0;

		if ((this.available() > 0) && (this.currentDivePos < this.currentDiveSize)) {
			follow = this.buf[this.pos];
		}
		else{
			return -1;
		}

		if (follow == -1) {

			// An 0xFF at the last byte of the buffer or record cannot be classified and ends the
			// profile.
			if ((this.available() > 1) && ((this.currentDivePos + 1) < this.currentDiveSize)) {
				follow = this.buf[this.pos + 1];
				if ((follow & ~0x7f) == 0) {
					// The all-alarms record is two bytes; without more than three bytes left it is
					// treated as the end.
					return this.available() > 3 ? 1 : -1;
				}
				else {
					return -1;
				}
			}
			else {
				return -1;
			}
		}
		else if ((follow & ~1) == -2) {
			return this.available() > 2 ? FLAG_ABSOLUTE_WATER_TEMP : -1;
		}
		else if ((follow & ~3) == -4) {
			return this.available() > 2 ? FLAG_ABSOLUTE_DEPTH : -1;
		}
		else if ((follow & ~7) == -8) {
			return this.available() > 1 ? FLAG_LARGE_DELTA_WATER_TEMP : -1;
		}
		else if ((follow & ~0xf) == -0x10) {
			return this.available() > 1 ? FLAG_LARGE_DELTA_DEPTH : -1;
		}
		else if ((follow & ~0x1f) == -0x20) {
			return this.available() > 1 ? FLAG_ALARMS_ATT : -1;
		}
		else if ((follow & ~0x3f) == -0x40) {
			return FLAG_TIME_INFO;
		}
		else if ((follow & ~0x3f) == -0x80) {
			return FLAG_DELTA_WATER_TEMP;
		}
		else if ((follow & ~0x7f) == 0) {
			return this.available() > 1 ? FLAG_DELTA_DEPTH : -1;
		}

		return -1;
	}

	// ##########################################################################
	// ################################################################################
	private void readDeltaDepth() {

		// The flag bit and the delta share one byte, so one read8 consumes the whole record; every
		// depth record closes one sample.
		this.read8();
		this.currentDivePos++;
		
		this.iv_depth += ByteUtils.ByteToS7(this.digitBuffer[0]);
			AladinDiveParser_20.logger.debug("DELTA_DEPTH: " + this.iv_depth + ", pos: " + (this.currentDivePos - 2));

			this.step(1);
	}

	// ##########################################################################
	private void readDeltaTemp() {

		// Temperature records only update the running value; it is recorded at the next depth or
		// time step.
		this.read8();
		this.currentDivePos++;
		
		this.iv_temp += ByteUtils.ByteToS6((this.digitBuffer[0]));
			AladinDiveParser_20.logger.debug("DELTA_TEMP: " + this.iv_temp);
	}

	// ##########################################################################
	private void readAllAlarmsAtt() {

		// The first byte is the 0xFF marker; only the second is kept as the alarm state.
		this.read16();
		this.currentDivePos += 2;
		
		this.iv_alarms = this.digitBuffer[1];
	}

	// ##########################################################################
	private void readLargeDeltaDepth() {

		// Both bytes, flag bits included, go to ByteToS11, which yields the delta.
		this.read16();
		this.currentDivePos += 2;
		this.iv_depth += ByteUtils.ByteToS11(new byte[]{this.digitBuffer[0], this.digitBuffer[1]});

			AladinDiveParser_20.logger.debug("LARGE_DELTA_DEPTH: " + this.iv_depth);

			this.step(1);
	}

	// ##########################################################################
	private void readLargeDeltaTemp() {

		this.read16();
		this.currentDivePos += 2;
		// Both bytes, flag bits included, go to ByteToS10; no sample is written here.
		this.iv_temp += ByteUtils.ByteToS10(new byte[]{this.digitBuffer[0], this.digitBuffer[1]});
			AladinDiveParser_20.logger.debug("LARGE_DELTA_TEMP: " + this.iv_temp);
	}

	// ##########################################################################
	private void readAlarmsAtt() {

			AladinDiveParser_20.logger.debug("ALLARMS_ATT");

		// The whole byte, including its 1110 flag bits, is kept as the alarm state.
		this.read8();
		this.currentDivePos++;
		
		this.iv_alarms = this.digitBuffer[0];
	}

	// ##########################################################################
	private void readTimeInfo() {

		this.read8();
		this.currentDivePos++;

		// The low five bits give how many samples repeat the current values; e.g. 0xC3 writes 3,
		// and 0xC0 writes none.
		final int lv_int = ByteUtils.ByteToU8((byte)(this.digitBuffer[0] & 0x1f));
			AladinDiveParser_20.logger.debug("TIME_INFO: " + lv_int);

			this.step(lv_int);

	}

	// ##########################################################################
	private void readAbsoluteDepth() {

		// Three bytes: the flag byte, then two value bytes passed to ByteToS16 in reverse order,
		// third byte first.
		this.read24();
		this.currentDivePos += 3;

		this.iv_depth = ByteUtils.ByteToS16(new byte[]{this.digitBuffer[2], this.digitBuffer[1]});
			AladinDiveParser_20.logger.debug("ABSOLUTE_DEPTH: " + this.iv_depth);
			this.step(1);
		}

	// ################################################################################
	private void readAbsoluteTemp() {

		this.read24();
		this.currentDivePos += 3;
		// Same layout as an absolute depth, but the value replaces the temperature and no sample
		// is written.
		this.iv_temp = ByteUtils.ByteToS16(new byte[]{this.digitBuffer[2], this.digitBuffer[1]});
			AladinDiveParser_20.logger.debug("ABSOLUTE_TEMP: " + this.iv_temp);
	}

	// ##########################################################################
	private void step(final int pv) {

		// Writes pv copies of the running values and advances trend_count. The index stays in
		// range only because initTrendArrays counted the same steps.
		for (int i = 0; i < pv; i++) {

			this.depth_trend[this.trend_count] = this.iv_depth;
			this.temperature_trend[this.trend_count] = this.iv_temp;
			this.alarms_att_trend[this.trend_count] = this.iv_alarms;
			this.trend_count++;
		}
	}

	// ##########################################################################
	public static Vector<Dive> executeParse(final byte pv_data[], final long pv_ID, final long pv_timecounter) {

		// Wraps the downloaded buffer in a parser; the inherited parseDives produces the returned
		// dives.
		final AladinDiveParser_20 lv_parser = new AladinDiveParser_20(pv_data, pv_ID, pv_timecounter);

		return lv_parser.parseDives();
	}

	// ##########################################################################
	// ##########################################################################
	public static void parseProfil(final Dive pvDive) {

		// Decodes only the profile of an existing dive and skips the header. The dive must be an
		// AladinDive20 for the cast to work. A size of length - 1 means the last byte never starts
		// a record, and readData writes the arrays back onto the given dive.
		final AladinDiveParser_20 lv_parser = new AladinDiveParser_20(pvDive.getProfilData(), pvDive.getDeviceID(), 0);

        lv_parser.currentDive = (AladinDive20) pvDive;
		lv_parser.currentDivePos = 0;
		lv_parser.currentDiveSize = pvDive.getProfilData().length - 1;

		lv_parser.readData();
	}

	// ##########################################################################

	// ##########################################################################
	protected void initDive() {
        // Creates the AladinDive20 that readHeader and readData cast currentDive to.
        this.currentDive = new AladinDive20((byte)0x03);
        this.currentDive.setDeviceID(DEVICE_ID);
    }

}
