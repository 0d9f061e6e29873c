/*
 * Decodes one SmartTec dive from device bytes. readHeader walks a fixed 132-byte header, keeping
 * currentDivePos in step with every byte it consumes. It clamps the declared dive size to the
 * buffer and stores the dive's raw bytes. readData then decodes the variable-length profile
 * records in two passes: initTrendArrays only counts samples, sizes six parallel trend arrays and
 * rewinds, and the main loop replays the records into running values (iv_depth, iv_tank and the
 * rest) that step copies into the arrays. parseProfil reruns only the record stage on a dive's
 * stored profile bytes.
 */
package de.dalsavik.jtrak.dc.divereaders.smarttec;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.DiveParser;
import de.dalsavik.jtrak.util.ByteUtils;

import java.util.Vector;

import org.apache.log4j.Logger;

public class SmartTecDiveParser extends DiveParser
{
  /**
   * Record kinds returned by readFollowFlag, and FLAG_NO_FLAG ends both decoding loops. For 0 to 7
   * the value equals the number of leading 1 bits in the record's first byte. Values 8 to 13 are
   * that count plus 8, taken from the byte after a 0xFF escape.
   */
  private static final int FLAG_NO_FLAG = -1;
  private static final int FLAG_DELTA_TANK_DEPTH = 0;
  private static final int FLAG_DELTA_RBT = 1;
  private static final int FLAG_DELTA_WATER_TEMP = 2;
  private static final int FLAG_LARGE_DELTA_TANK = 3;
  private static final int FLAG_LARGE_DELTA_DEPTH = 4;
  private static final int FLAG_LARGE_DELTA_WATER_TEMP = 5;
  private static final int FLAG_ALARMS_ATT = 6;
  private static final int FLAG_TIME_INFO = 7;
  private static final int FLAG_ABSOLUTE_DEPTH = 8;
  private static final int FLAG_ABSOLUTE_WATER_TEMP = 9;
  private static final int FLAG_ABSOLUTE_TANK_1 = 10;
  private static final int FLAG_ABSOLUTE_TANK_2 = 11;
  private static final int FLAG_ABSOLUTE_TANK_D = 12;
  private static final int FLAG_ABSOLUTE_RBT = 13;

  /**
   * Tank identifiers that step stores, via getInfoZ, into alarms_att_trend_2 for each sample.
   * currentTank stays 0 until the first absolute tank record.
   */
  private static final byte TANK_1 = 1;
  private static final byte TANK_2 = 2;
  private static final byte TANK_D = 3;

  private static Logger logger = Logger.getLogger(SmartTecDiveParser.class);

  public int               iv_version        = 0;

  /**
   * Six parallel trend arrays, all allocated with the same length by initTrendArrays. Index i in
   * each array holds the dive state at sample i.
   */
  private int[]            temperature_trend = null;
  private int[]            depth_trend       = null;
  private int[]            tank_trend        = null;
  private byte[]           alarms_att_trend  = null;
  private byte[]           alarms_att_trend_2  = null;
  private int[]            rbt_trend         = null;

  /**
   * Running values: delta records add to them, absolute records replace them, and step snapshots
   * them. Of these, only iv_rbt is reset in the shown code, to 99 in initTrendArrays.
   */
  private int              iv_temp;
  private int              iv_depth;
  private int              iv_tank;
  private int              iv_rbt;
  private byte             iv_alarms;

  /**
   * Next free index in the trend arrays; step advances it but never past the array length.
   */
  private int              trend_count = 0;
  
  private byte currentTank = 0;

  /**
   * Private, so parsing only happens through executeParse and parseProfil.
   */
  private SmartTecDiveParser(byte[] pv_data, long pv_ID, long pv_timecounter)
  {
    super(pv_data, pv_ID, pv_timecounter);
  }

  @Override
  protected void initDive()
  {
    // The header and record stages fill this object, and readHeader and readData cast it back to
    // SmartTecDive.
    this.currentDive = new SmartTecDive((byte) 3);
    this.currentDive.setDeviceID(DEVICE_ID);
  }

  
  /* (non-Javadoc)
   * @see de.dalsavik.jtrak.dc.base.DiveParser#readHeader()
   */
  @Override
  protected void readHeader()
  {
    SmartTecDive lvDive = (SmartTecDive)this.currentDive;

    // Each read or skip is matched by the same increment to currentDivePos, which readFollowFlag
    // compares against currentDiveSize. The trailing comments give each field's decimal and hex
    // offset.
    this.skip(4);
    this.currentDivePos += 4; // 0 00

    this.read32();
    this.currentDivePos += 4; // 4 04
    this.currentDiveSize = ByteUtils.ByteToU32(this.digitBuffer);

    // The eight bytes just consumed put the dive start at pos - 8, so the declared size is clamped
    // to what the buffer holds from there. Example: a 100-byte buffer with pos 58 gives start 50
    // and 50 bytes remaining, so a declared 80 becomes 50. Math.max keeps the size from going
    // negative.
    long lvRemaining = (long)this.buf.length - (this.pos - 8);
    if(this.currentDiveSize > lvRemaining)
      this.currentDiveSize = Math.max(0, lvRemaining);

    logger.debug("dive data size: " + this.currentDiveSize);

    // The copy covers the whole dive, header included, from its first byte.
    byte[] rawData = new byte[(int)this.currentDiveSize];
    System.arraycopy(this.buf, this.pos - 8, rawData, 0,
        (int)this.currentDiveSize);

    this.currentDive.setRawData(rawData);

    this.read32();
    this.currentDivePos += 4; // 8 08
    long immersion = ByteUtils.ByteToU32(this.digitBuffer);
    this.currentDive.setImmersion(immersion);

    logger.debug("dive Immersion: " + this.currentDive.getImmersion());
    this.skip(4);
    this.currentDivePos += 4; // 12 0C

    this.read8();
    this.currentDivePos += 1; // 16 10
    this.currentDive.setWarnings(digitBuffer[0]);

    this.read8();
    this.currentDivePos += 1; // 17 11
    this.currentDive.setMBLevel(ByteUtils.ByteToU8(digitBuffer[0]));
    logger.debug("MB-Level: " + this.currentDive.getMBLevel());

    this.read16();
    this.currentDivePos += 2; // 18 12
    this.currentDive.setMaxDepth(ByteUtils.ByteToU16(digitBuffer));
    logger.debug("Maximal Depth: " + this.currentDive.getMaxDepth());

    this.read16();
    this.currentDivePos += 2; // 20 14
    this.currentDive.setDiveTime(ByteUtils.ByteToU16(digitBuffer));
    logger.debug("Dive Time: " + this.currentDive.getDiveTime());

    this.read16();
    this.currentDivePos += 2; // 22 16
    this.currentDive.setMinTemp(ByteUtils.ByteToS16(digitBuffer));
    logger.debug("Minimum Temperature: " + this.currentDive.getMinTemp());

    this.read16();
    this.currentDivePos += 2; // 24 18
    this.currentDive.setInterval(ByteUtils.ByteToU16(digitBuffer));
    logger.debug("Interval : " + this.currentDive.getInterval());

    // Reads whose result is not stored, here and further down, only advance the position so later
    // offsets stay aligned. Here the value at 26 is passed over, and the value at 28 is the one
    // stored.
    this.read16();
    this.currentDivePos += 2; // 26 1A
    this.read16();
    this.currentDivePos += 2; // 28 1C
    this.currentDive.setO2mixture(ByteUtils.ByteToU16(digitBuffer));
    logger.debug("O2 mixture: " + this.currentDive.getO2mixture());

    this.read16();
    this.currentDivePos += 2; // 30 1E
    this.currentDive.setO2mixture2(ByteUtils.ByteToU16(digitBuffer));
    
    this.read16();
    this.currentDivePos += 2; // 32 20
    this.currentDive.setO2mixtureD(ByteUtils.ByteToU16(digitBuffer));
    
    this.read16();
    this.currentDivePos += 2; // 34 22
    // Raw pressures are scaled by 7.8125 and rounded, so a raw 256 becomes 2000. The same scaling
    // is used for every tank pressure and for the warning pressure.
    this.currentDive.setTankStartPressure((int)Math.round(ByteUtils.ByteToU16(digitBuffer)*7.8125));
    logger.debug("Tank Start Presure: " + ByteUtils.ByteToU16(digitBuffer));

    this.read16();
    this.currentDivePos += 2; // 36 24
    this.currentDive.setTankEndPressure((int)Math.round(ByteUtils.ByteToU16(digitBuffer)*7.8125));
    logger.debug("Tank End Presure: " + ByteUtils.ByteToU16(digitBuffer));

    this.read16(); //38
    this.currentDivePos += 2; // 38 26
    this.currentDive.setTank2StartPressure((int)Math.round(ByteUtils.ByteToU16(digitBuffer)*7.8125));
    
    this.read16();
    this.currentDivePos += 2; // 40 28
    this.currentDive.setTank2EndPressure((int)Math.round(ByteUtils.ByteToU16(digitBuffer)*7.8125));
    
    this.read16();//42
    this.currentDivePos += 2; // 42 2A
    this.currentDive.setTankDStartPressure((int)Math.round(ByteUtils.ByteToU16(digitBuffer)*7.8125));
    
    this.read16();
    this.currentDivePos += 2; // 44 2C
    this.currentDive.setTankDEndPressure((int)Math.round(ByteUtils.ByteToU16(digitBuffer)*7.8125));
    
    this.skip(1);
    this.currentDivePos += 1; // 46 2E

    this.skip(1);
    this.currentDivePos += 1; // 47 2F

    this.read16();
    this.currentDivePos += 2; // 48 30
    
    this.read16();
    this.currentDivePos += 2; // 50 32
    lvDive.setTankWarningPressure((int)Math.round(ByteUtils.ByteToU16(digitBuffer)*7.8125));
    logger.debug("Tank warning: " + ByteUtils.ByteToU16(digitBuffer));
    
    this.read16();
    this.currentDivePos += 2; // 52 34
    this.read16();
    this.currentDivePos += 2; // 54 36
    this.read16();
    this.currentDivePos += 2; // 56 38
    this.currentDive.setAltiuideClass(ByteUtils.ByteToU16(digitBuffer));
    logger.debug("Altituide Class: " + this.currentDive.getAltiuideClass());

    this.read16();
    this.currentDivePos += 2; // 58 3A

    this.read16();
    this.currentDivePos += 2; // 60 3C

    this.read16();
    this.currentDivePos += 2; // 62 3E

    this.read16();
    this.currentDivePos += 2; // 64 40

    this.read16();
    this.currentDivePos += 2; // 66 42

    this.read16();
    this.currentDivePos += 2; // 68 44

    this.read16();
    this.currentDivePos += 2; // 70 46

    this.read16();
    this.currentDivePos += 2; // 72 48

    this.read16();
    this.currentDivePos += 2; // 74 4A
    
    // Moves from offset 76 to 78.
    this.skip(2);
    this.currentDivePos += 2; // 76

    this.read16();
    this.currentDivePos += 2; // 78 4E

    this.read16();
    this.currentDivePos += 2; // 80 50
    this.currentDive.setDesatBefore(ByteUtils.ByteToU16(digitBuffer));
    logger.debug("desat before: " + this.currentDive.getDesatBefore());
    
    this.read16();
    this.currentDivePos += 2; // 82 52

    this.skip(6);
    this.currentDivePos += 6; // 84 54

    this.read16();
    this.currentDivePos += 2; // 90 5A
    this.currentDive.setDiveSettings(ByteUtils.ByteToS16(digitBuffer));
    logger.debug("DiveSettings: " + this.currentDive.getDiveSettings());

    // These 40 bytes end the header at offset 132, where the first profile record starts.
    this.skip(40);
    this.currentDivePos += 40; // 92 5C

    logger.info("pos: " + this.currentDivePos + " leaved");
  }

  @Override
  protected void readData()
  {
    SmartTecDive lvDive = (SmartTecDive)this.currentDive;

    // Must run before the loop: it allocates the arrays that step writes into and leaves pos at
    // the first record.
    initTrendArrays();

    while(true)
    {
      // readFollowFlag only peeks. Each read method then consumes its whole record, including the
      // flag bits, which lie inside the bytes it reads.
      int lv_next_flag = readFollowFlag();
      if(lv_next_flag == FLAG_NO_FLAG)
        break;
      switch(lv_next_flag)
      {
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
      default:
        ;
      }
    }

    // Fills the last slot with the final running values, so changes made after the last sample
    // still appear.
    closeTrendArrays();

    lvDive.setTempTrend_04_Range(this.temperature_trend);
    lvDive.setDepth_2mbar_Range(this.depth_trend);
    lvDive.setAllarmsAttentionsData(this.alarms_att_trend);
    lvDive.setAllarmsAttentionsZ(this.alarms_att_trend_2);
    lvDive.setTank_250mb_res(this.tank_trend);
    lvDive.setRBT_1min_res(this.rbt_trend);
  }

  /**
   * Counts the samples the records will produce without decoding them, then rewinds pos and
   * currentDivePos so readData replays the same records. Depth-bearing records count one sample
   * each and a time-info record counts its second byte. All other records count none.
   */
  private void initTrendArrays()
  {
    int lv_orig_pos = this.pos;
    int lv_orig_dive_pos = this.currentDivePos;
    int lv_dive_time = 0;
    // lv_pos_used is true when the latest record produced no sample. It decides whether the entry
    // reserved for the trailing state is kept.
    boolean lv_pos_used = false;
    
    while(true)
    {
      int lv_next_flag = this.readFollowFlag();

      if(lv_next_flag == FLAG_NO_FLAG)
        break;
      
      // reserve one entry for the initial sample
      if(lv_dive_time == 0)
        lv_dive_time++;
      
      switch(lv_next_flag)
      {
      case FLAG_DELTA_TANK_DEPTH:
        this.skip(2);
        this.currentDivePos += 2;
        lv_dive_time++;
        lv_pos_used = false;
        break;
      case FLAG_DELTA_RBT: // dont change sample count
        this.skip(1);
        this.currentDivePos += 1;
        lv_pos_used = true;
        break;
      case FLAG_DELTA_WATER_TEMP: // dont change sample count
        this.skip(1);
        this.currentDivePos += 1;
        lv_pos_used = true;
        break;
      case FLAG_LARGE_DELTA_TANK: // dont change sample count
        this.skip(2);
        this.currentDivePos += 2;
        lv_pos_used = true;
        break;
      case FLAG_LARGE_DELTA_DEPTH:
        lv_dive_time++;
        this.skip(2);
        this.currentDivePos += 2;
        lv_pos_used = false;
        break;
      case FLAG_LARGE_DELTA_WATER_TEMP: // dont change sample count
        this.skip(2);
        this.currentDivePos += 2;
        lv_pos_used = true;
        break;
      case FLAG_ALARMS_ATT: // dont change sample count
        this.skip(2);
        this.currentDivePos += 2;
        lv_pos_used = true;
        break;
      case FLAG_TIME_INFO:
        // The sample count is the second byte, peeked at before skip moves past it. Example: FE 05
        // adds five samples. A count of 0 adds none and is treated like a record with no sample.
        if(ByteUtils.ByteToU8(this.buf[this.pos+1]) == 0)
          lv_pos_used = true;
        else
          lv_pos_used = false;
        lv_dive_time += ByteUtils.ByteToU8(this.buf[this.pos+1]);
        this.skip(2);
        this.currentDivePos += 2;
        break;
      case FLAG_ABSOLUTE_DEPTH:
        lv_dive_time++;
        this.skip(4);
        this.currentDivePos += 4;
        lv_pos_used = false;
        break;
      case FLAG_ABSOLUTE_WATER_TEMP:
        this.skip(4);
        this.currentDivePos += 4;
        lv_pos_used = true;
        break;
      case FLAG_ABSOLUTE_TANK_1:  // dont change sample count
        this.skip(4);
        this.currentDivePos += 4;
        lv_pos_used = true;
        break;
      case FLAG_ABSOLUTE_TANK_2:  // dont change sample count
        this.skip(4);
        this.currentDivePos += 4;
        lv_pos_used = true;
        break;
      case FLAG_ABSOLUTE_TANK_D:  // dont change sample count
        this.skip(4);
        this.currentDivePos += 4;
        lv_pos_used = true;
        break;
      case FLAG_ABSOLUTE_RBT:   // dont change sample count
        this.skip(3);
        this.currentDivePos += 3;
        lv_pos_used = true;
        break;
      }
    }

      
    // Rewinds both positions so readData starts at the same first record.
    this.pos = lv_orig_pos;
    this.currentDivePos = lv_orig_dive_pos;
    
    // If the last record already produced a sample, closeTrendArrays would only rewrite that
    // sample, so the reserved entry is dropped. Three depth deltas give 1+3=4, minus one, so 3
    // slots. Two depth deltas followed by a temperature delta give 3 and keep all 3, with the
    // third filled by closeTrendArrays.
    if(!lv_pos_used && lv_dive_time > 0)
      lv_dive_time--;
    
    // With no records, lv_dive_time stays 0 and all six arrays are empty, which closeTrendArrays
    // checks for.
    this.temperature_trend = new int[lv_dive_time];
    this.depth_trend = new int[lv_dive_time];
    this.alarms_att_trend = new byte[lv_dive_time];
    this.alarms_att_trend_2 = new byte[lv_dive_time];
    this.rbt_trend = new int[lv_dive_time];
    this.tank_trend = new int[lv_dive_time];
    
    // RBT starts at 99, so samples written before any RBT record hold that value.
    this.iv_rbt = 99;
    this.trend_count = 0;
  }
  
  /**
   * Overwrites the last slot of every array with the final running values. If the last record
   * produced a sample, this rewrites the same values. Otherwise it fills the entry initTrendArrays
   * reserved.
   */
  private void closeTrendArrays()
  {
    if(this.depth_trend.length != 0)
    {
      this.depth_trend[this.depth_trend.length-1] = this.iv_depth;
      this.temperature_trend[this.depth_trend.length-1] = this.iv_temp;
      this.rbt_trend[this.depth_trend.length-1] = this.iv_rbt;
      this.tank_trend[this.depth_trend.length-1] = this.iv_tank;
      this.alarms_att_trend[this.depth_trend.length-1] = this.iv_alarms;
      this.alarms_att_trend_2[this.depth_trend.length-1] = this.getInfoZ();
    }
  }
  
  /**
   * Peeks at the next record type without consuming it. The type is a prefix code counted by
   * leading 1 bits: 0xxxxxxx delta tank/depth, 10xxxxxx delta RBT, 110xxxxx delta temp, 1110xxxx
   * large delta tank, 11110xxx large delta depth, 111110xx large delta temp, 1111110x alarms,
   * 11111110 time info. 0xFF escapes to a second byte that uses the same scheme for the absolute
   * records.
   */
  private int readFollowFlag()
  {
    byte follow = 0x00;
    
    // Stops once the buffer or the dive's declared size is used up. Nothing here advances pos.
    if(this.available() <= 0 || this.currentDivePos >= this.currentDiveSize)
      return FLAG_NO_FLAG;
    
    follow = this.buf[this.pos];
    // A 0xFF first byte escapes, so the kind is read from the next byte, which must also lie
    // within both limits.
    if(follow == (byte)(0xFF))
    {
      if(this.available() <= 1 || this.currentDivePos+1 >= this.currentDiveSize)
        return FLAG_NO_FLAG;
      
      follow = this.buf[this.pos+1];
      // follow is promoted to a sign-extended int, so each mask is compared against a
      // sign-extended byte constant. Example: 0xF9 becomes -7, and -7 & ~3 gives -8, which equals
      // (byte)0xF8.
      if((follow & ~3) == (byte)0xF8)
      {
        // A kind is returned only if its whole record is available; otherwise decoding stops. An
        // absolute RBT record is 3 bytes, so more than 2 must remain. The other absolute records
        // are 4 bytes long.
        return this.available() > 2 ? FLAG_ABSOLUTE_RBT: FLAG_NO_FLAG;
      }
      else if((follow & ~7) == (byte)0xF0)
      {
        return this.available() > 3 ? FLAG_ABSOLUTE_TANK_D: FLAG_NO_FLAG;
      }
      else if((follow & ~15) == (byte)0xE0)
      {
        return this.available() > 3 ? FLAG_ABSOLUTE_TANK_2: FLAG_NO_FLAG;
      }
      else if((follow & ~31) == (byte)0xC0)
      {
        return this.available() > 3 ? FLAG_ABSOLUTE_TANK_1: FLAG_NO_FLAG;
      }
      else if((follow & ~63) == (byte)0x80)
      {
        return this.available() > 3 ? FLAG_ABSOLUTE_WATER_TEMP: FLAG_NO_FLAG;
      }
      else if((follow & ~127) == (byte)0x00)
      {
        return this.available() > 3 ? FLAG_ABSOLUTE_DEPTH: FLAG_NO_FLAG;
      }
      else
        return FLAG_NO_FLAG;
    }
    else if((follow & ~0) == (byte)0xFE)
    {
      return this.available() > 1 ? FLAG_TIME_INFO: FLAG_NO_FLAG;
    }
    else if((follow & ~1) == (byte)0xFC)
    {
      return this.available() > 1 ? FLAG_ALARMS_ATT: FLAG_NO_FLAG;
    }
    else if((follow & ~3) == (byte)0xF8)
    {
      return this.available() > 1 ? FLAG_LARGE_DELTA_WATER_TEMP: FLAG_NO_FLAG;
    }
    else if((follow & ~7) == (byte)0xF0)
    {
      return this.available() > 1 ? FLAG_LARGE_DELTA_DEPTH: FLAG_NO_FLAG;
    }
    else if((follow & ~15) == (byte)0xE0)
    {
      return this.available() > 1 ? FLAG_LARGE_DELTA_TANK: FLAG_NO_FLAG;
    }
    else if((follow & ~31) == (byte)0xC0)
    {
      // One-byte records need no length check beyond the byte already seen.
      return FLAG_DELTA_WATER_TEMP;
    }
    else if((follow & ~63) == (byte)0x80)
    {
      return FLAG_DELTA_RBT;
    }
    else if((follow & ~127) == (byte)0x00)
    {
      // Two-byte records need one more byte after the current one.
      return this.available() > 1 ? FLAG_DELTA_TANK_DEPTH: FLAG_NO_FLAG;
    }
    else
      return FLAG_NO_FLAG;
  }

  //flag 0
  private void readDeltaTankDepth()
  {
    this.read16();
    this.currentDivePos += 2;
    iv_depth += this.digitBuffer[1];
    iv_tank += ByteUtils.ByteToS7(this.digitBuffer[0]);
    logger.debug("DELTA_TANK_DEPTH: " + iv_tank + ", " + iv_depth + ", pos: " + (currentDivePos - 2));
    // Emits one sample. initTrendArrays counted one sample for this record kind, which keeps the
    // two passes in step.
    this.step(1);
  }

  //flag 1
  private void readDeltaRBT()
  {
    this.read8();
    this.currentDivePos += 1;
    // The -99 marker set by readAbsoluteRBT blocks deltas until the next absolute RBT record.
    if(iv_rbt != -99)
      iv_rbt += ByteUtils.ByteToS6(this.digitBuffer[0]);
    logger.debug("DELTA_RBT: " + iv_rbt);
  }

  //flag 2
  private void readDeltaTemp()
  {
    this.read8();
    this.currentDivePos += 1;
    // Temperature changes emit no sample, so the new value shows at the next step or in the last
    // slot.
    iv_temp += ByteUtils.ByteToS5(this.digitBuffer[0]);
    logger.debug("DELTA_TEMP: " + iv_temp);
  }

  //flag 3
  private void readLargeDeltaTank()
  {
    this.read16();
    this.currentDivePos += 2;
    // Tank changes also emit no sample.
    iv_tank += ByteUtils.ByteToS12(this.digitBuffer);
  }

  //flag 4
  private void readLargeDeltaDepth()
  {
    this.read16();
    this.currentDivePos += 2;
    iv_depth += ByteUtils.ByteToS11(new byte[]{this.digitBuffer[0], this.digitBuffer[1]});
    logger.debug("LARGE_DELTA_DEPTH: " + iv_depth);
    // Like the small delta, a depth change emits exactly one sample.
    this.step(1);
  }

  //flag 5
  private void readLargeDeltaTemp()
  {
    this.read16();
    this.currentDivePos += 2;
    iv_temp += ByteUtils.ByteToS10(new byte[]{this.digitBuffer[0], this.digitBuffer[1]});
    logger.debug("LARGE_DELTA_TEMP: " + iv_temp);
  }
    
  //flag 6
  private void readAlarmsAtt()
  {
    logger.debug("ALLARMS_ATT");
    this.read16();
    this.currentDivePos += 2;
    // Only the second byte is kept, and it replaces the previous alarm state instead of being
    // combined with it.
    iv_alarms = this.digitBuffer[1];
  }

  //flag 7
  private void readTimeInfo()
  {
    this.read16();
    this.currentDivePos += 2;
    int lv_int = ByteUtils.ByteToU8(this.digitBuffer[1]);
    logger.debug("TIME_INFO: " + lv_int);
    // Repeats the current state lv_int times, and a count of 0 adds nothing.
    this.step(lv_int);
  }

  //flag 8
  private void readAbsoluteDepth()
  {
    this.read32();
    this.currentDivePos += 4;
    // Bytes 3 and 2, in that order, form the signed value. Bytes 0 and 1 are the escape and kind
    // bytes.
    this.iv_depth = ByteUtils.ByteToS16(new byte[]{this.digitBuffer[3], this.digitBuffer[2]});
    logger.debug("ABSOLUTE_DEPTH: " + iv_depth);
    this.step(1);
  }

  //flag 9
  private void readAbsoluteTemp()
  {
    this.read32();
    this.currentDivePos += 4;
    this.iv_temp = ByteUtils.ByteToS16(new byte[]{this.digitBuffer[3], this.digitBuffer[2]});
    logger.debug("ABSOLUTE_TEMP: " + iv_temp);
  }

  //flag 10
  private void readAbsoluteTank1()
  {
    this.read32();
    this.currentDivePos += 4;
    this.iv_tank = ByteUtils.ByteToS16(new byte[]{this.digitBuffer[3], this.digitBuffer[2]});
    logger.info("ABSOLUTE_TANK: " + iv_tank);
    logger.debug("ABS 1: " + iv_tank + " pos: " + trend_count + " com: " + (this.digitBuffer[1] & 0x03));
    // Later samples are tagged with this tank, through getInfoZ, until another absolute tank
    // record arrives.
    this.currentTank = TANK_1;
  }

  //flag 11
  private void readAbsoluteTank2()
  {
    this.read32();
    this.currentDivePos += 4;
    this.iv_tank = ByteUtils.ByteToS16(new byte[]{this.digitBuffer[3], this.digitBuffer[2]});
    logger.info("ABSOLUTE_TANK: " + iv_tank);
    logger.debug("ABS 2: " + iv_tank + " pos: " + trend_count + " com: " + (this.digitBuffer[1] & 0x03));
    this.currentTank = TANK_2;
  }
  
  //flag 12
  private void readAbsoluteTankD()
  {
    this.read32();
    this.currentDivePos += 4;
    this.iv_tank = ByteUtils.ByteToS16(new byte[]{this.digitBuffer[3], this.digitBuffer[2]});
    logger.info("ABSOLUTE_TANK: " + iv_tank);
    logger.debug("ABS D: " + iv_tank + " pos: " + trend_count + " com: " + (this.digitBuffer[1] & 0x03));
    this.currentTank = TANK_D;
  }

  //flag 13
  private void readAbsoluteRBT()
  {
    this.read24();
    this.currentDivePos += 3;

    // Bit 0 of the kind byte selects the -99 marker; otherwise the third byte is the value.
    if(ByteUtils.getBit(this.digitBuffer[1], 0))
      iv_rbt = -99;
    else
      iv_rbt = ByteUtils.ByteToU8(this.digitBuffer[2]);

    logger.debug("ABSOLUTE_RBT: " + iv_rbt);
  }

  private byte getInfoZ()
  {
    byte lv_byte = currentTank;
    return lv_byte;
  }
  
  private void step(int pv)
  {
    // Stops at the array length, so any samples beyond the count from initTrendArrays are not
    // stored.
    for(int i = 0; i < pv && this.trend_count < this.depth_trend.length; i++)
    {
      this.depth_trend[this.trend_count]= iv_depth;
      this.temperature_trend[this.trend_count]= iv_temp;
      this.rbt_trend[this.trend_count]= iv_rbt;
      this.tank_trend[this.trend_count]= iv_tank;
      this.alarms_att_trend[this.trend_count]= iv_alarms;
      this.alarms_att_trend_2[this.trend_count]= getInfoZ();
      trend_count++;
    }
  }
  
  /**
   * Entry point for raw device data: each call creates a fresh parser and returns the dives that
   * DiveParser.parseDives collects.
   */
  static public Vector<Dive> executeParse(byte[] pv_data, long pv_ID, long pv_timecounter)
  {
    SmartTecDiveParser lv_parser = new SmartTecDiveParser(pv_data, pv_ID, pv_timecounter);
    return lv_parser.parseDives();
  }
  
  /**
   * Rebuilds the trends of an already parsed dive from its stored profile bytes. No header is read
   * and positions start at 0. readData writes into pvDive, which must be a SmartTecDive or the
   * cast fails.
   */
  static public void parseProfil(Dive pvDive)
  {
    SmartTecDiveParser lv_parser = new SmartTecDiveParser(pvDive.getProfilData(), pvDive.getDeviceID(), 0);
    lv_parser.currentDive = (SmartTecDive)pvDive;
    lv_parser.currentDivePos = 0;
    lv_parser.currentDiveSize = pvDive.getProfilData().length-1;
    lv_parser.readData();
  }
}
