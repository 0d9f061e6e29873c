/*
 * Reads the fields of a Galileo dive header out of one raw byte block, each at a fixed byte
 * offset. Every getter passes one offset constant to a typed accessor inherited from DiveDCReader:
 * getU8, getS8, getU16, getS16 or getU32. Each getter reads from the block loaded into the reader,
 * so setBinary must be called first. The gap between one offset and the next matches the width its
 * getter reads. For example, MAX_DEPTH at 0x16 is read with getU16, so the next field, AVG_DEPTH,
 * starts at 0x18.
 */
package de.dalsavik.jtrak.dc.divereaders.galileosol;

import de.dalsavik.jtrak.dc.divereaders.DiveDCReader;

import org.apache.log4j.Logger;

public class GalileoReader extends DiveDCReader
{
  private static Logger logger = Logger.getLogger(GalileoReader.class);

  /**
   * Byte offsets into the header block. SIZE is read as 32 bits and covers 0x04 to 0x07, which is
   * why IMMERSION starts at 0x08.
   */
  public final static short SIZE                 = 0x04;
  public final static short IMMERSION            = 0x08;
  public final static short UTC_DIFFERENCE       = 0x10;
  /**
   * From here the one-byte fields sit at consecutive offsets (0x11, 0x12, 0x13) because each is
   * read with getU8, and WARNINGS at 0x14 takes two bytes.
   */
  public final static short REPETITIVE_NO        = 0x11;
  public final static short MB_LEVEL             = 0x12;
  public final static short BATTEY_QUALITY       = 0x13;
  public final static short WARNINGS             = 0x14;
  public final static short MAX_DEPTH            = 0x16;
  public final static short AVG_DEPTH	           = 0x18;
  public final static short DIVE_TIME	           = 0x1a;
  public final static short MAX_TEMPERATURE      = 0x1c;
  public final static short MIN_TEMPERATURE      = 0x1e;
  public final static short AIR_TEMPERATURE	     = 0x20;
  public final static short AVG_HEARTRATE        = 0x22;
  public final static short MAX_HEARTRATE        = 0x23;
  public final static short MIN_HEARTRATE        = 0x24;
  public final static short FINAL_MB_LEVEL       = 0x25;
  public final static short INTERVAL             = 0x26;
  public final static short CNS_AFTER            = 0x28;
  public final static short ALTITUDE_CLASS       = 0x2a;
  public final static short GALILEO_TYPE         = 0x2b;
  public final static short O2_MIX_T1            = 0x2c;
  public final static short O2_MIX_T2            = 0x2e; // Galileo TMX.
  public final static short O2_MIX_T3            = 0x30; // Galileo TMX.
  public final static short END_PRESSURE_T1      = 0x32;
  public final static short END_PRESSURE_T2      = 0x34;
  public final static short END_PRESSURE_T3      = 0x36;
  public final static short START_PRESSURE_T1    = 0x38;
  public final static short START_PRESSURE_T2    = 0x3a;
  public final static short START_PRESSURE_T3    = 0x3c;
  public final static short SAFETY_STOP_TIMER    = 0x3e;
  public final static short ASCENT_SPEED         = 0x3f;
  public final static short HEARTRATE_MAX_SET    = 0x40;
  public final static short HEARTRATE_BASE_SET   = 0x41;
  public final static short PPO2_LIMIT_T1        = 0x42; // int
  public final static short PPO2_LIMIT_T2        = 0x44; // int
  public final static short PPO2_LIMIT_T3        = 0x46; // int
  public final static short PAIRING_ADDR_T1      = 0x48; // int
  public final static short PAIRING_ADDR_T2      = 0x4a; // int // Galileo TMX.
  public final static short PAIRING_ADDR_T3      = 0x4c; // int // Galileo TMX.
  public final static short DEPTH_LIMIT          = 0x4e; // int
  public final static short DIVE_TIME_LIMIT      = 0x50;
  public final static short TANK_WARNING         = 0x52; // int
  public final static short TANK_RESERVE         = 0x54; // int
  public final static short WORK_SENS            = 0x56; // int
  public final static short DESAT_BEFORE         = 0x58;
  public final static short NO_FLY_BEFORE        = 0x5a;
  /**
   * These three fields are read as 32-bit words, so they sit four bytes apart (0x5c, 0x60, 0x64),
   * and DECO_TEMPERATURE follows at 0x68.
   */
  public final static short SETTINGS_1           = 0x5c; // long
  public final static short SETTINGS_2           = 0x60; // long
  public final static short FEATURE_SET          = 0x64; // long
  public final static short DECO_TEMPERATURE     = 0x68;
  /**
   * VARIABLE_1 to VARIABLE_3 are two bytes apart and read with getU16. From VARIABLE_4 at 0x70
   * onward the step is four bytes, to match getU32.
   */
  public final static short VARIABLE_1           = 0x6a;
  public final static short VARIABLE_2           = 0x6c;
  public final static short VARIABLE_3           = 0x6e;
  public final static short VARIABLE_4           = 0x70;
  public final static short VARIABLE_5           = 0x74;
  public final static short VARIABLE_6           = 0x78;
  public final static short VARIABLE_7           = 0x7c;
  public final static short VARIABLE_8           = 0x80;
  public final static short VARIABLE_9           = 0x84;
  public final static short VARIABLE_10          = 0x88;
  public final static short VARIABLE_11          = 0x8c;
  public final static short VARIABLE_12          = 0x90;
  public final static short VARIABLE_13          = 0x94;


  /**
   * Returned as a long because an unsigned 32-bit value can exceed the int range.
   */
  public long getSize()
  {
    return getU32(SIZE);
  }

  public long getImmersion()
  {
    return getU32(IMMERSION);
  }

  /** Difference to UTC time zone (signed) */
  public byte getUTCDifference()
  {
    // Read signed, so a raw byte 0xFF comes back as -1, not 255.
    return getS8(UTC_DIFFERENCE);
  }

  /**
   * An unsigned byte (0 to 255) does not fit a Java byte, so it is returned as a short.
   */
  public short getRepetitiveNo()
  {
    return getU8(REPETITIVE_NO);
  }

  public short getMBLevel()
  {
    return getU8(MB_LEVEL);
  }

  public short getBatteryQuality()
  {
    return getU8(BATTEY_QUALITY);
  }

  public int getWarnings()
  {
    // The raw unsigned 16-bit word is returned unchanged, widened to int so values above 32767
    // stay positive.
    return getU16(WARNINGS);
  }

  public int getMaxDepth()
  {
    // Returns raw unsigned units with no scaling. The three getters below do the same.
    return getU16(MAX_DEPTH);
  }

  public int getAvgDepth()
  {
    return getU16(AVG_DEPTH);
  }

  public int getDiveTime()
  {
    return getU16(DIVE_TIME);
  }

  public short getMaxTemperature()
  {
    // Read as a signed 16-bit value, so a raw 0xFFFE gives -2. The minimum and air temperature
    // getters do the same.
    return getS16(MAX_TEMPERATURE);
  }

  public short getMinTemperature()
  {
    return getS16(MIN_TEMPERATURE);
  }

  public short getAirTemperature()
  {
    return getS16(AIR_TEMPERATURE);
  }

  public short getAvgHeartRate()
  {
    return getU8(AVG_HEARTRATE);
  }

  public short getMaxHeartRate()
  {
    return getU8(MAX_HEARTRATE);
  }

  public short getMinHeartRate()
  {
    return getU8(MIN_HEARTRATE);
  }

  public short getFinalMBLevel()
  {
    return getU8(FINAL_MB_LEVEL);
  }

  /** Dive Interval: SurfacetimeLastDive */
  public int getInterval()
  {
    return getU16(INTERVAL);
  }

  /** CNS oxygen concentration after the dive */
  public int getCnsO2After()
  {
    return getU16(CNS_AFTER);
  }

  /**
   * The unsigned byte is widened to int here, while the other one-byte getters return short.
   */
  public int getAltitudeClass()
  {
    return getU8(ALTITUDE_CLASS);
  }

  /**
   * This type byte is read signed, so raw values of 0x80 and above come back negative.
   */
  public byte getGalileoType()
  {
    return getS8(GALILEO_TYPE);
  }

  /** O2 Mixture for Tank 1 */
  public int getO2Mixture()
  {
    return getU16(O2_MIX_T1);
  }

  /** O2 Mixture for Tank 2 */
  public int getO2Mixture2()
  {
    return getU16(O2_MIX_T2);
  }

  /** O2 Mixture for Tank 3 */
  public int getO2Mixture3()
  {
    return getU16(O2_MIX_T3);
  }

  /** End Pressure for Tank 1 */
  public int getTankEndPressure()
  {
    return getU16(END_PRESSURE_T1);
  }

  /** End Pressure for Tank 2 */
  public int getTankEndPressure2()
  {
    return getU16(END_PRESSURE_T2);
  }

  /** End Pressure for Tank 3 */
  public int getTankEndPressure3()
  {
    return getU16(END_PRESSURE_T3);
  }

  /** Start Pressure for Tank 1 */
  public int getTankStartPressure()
  {
    return getU16(START_PRESSURE_T1);
  }

  /** Start Pressure for Tank 2 */
  public int getTankStartPressure2()
  {
    return getU16(START_PRESSURE_T2);
  }

  /** Start Pressure for Tank 3 */
  public int getTankStartPressure3()
  {
    return getU16(START_PRESSURE_T3);
  }

  public short getSafetyStopTimer()
  {
    return getU8(SAFETY_STOP_TIMER);
  }

  public short getAscentSpeed()
  {
    return getU8(ASCENT_SPEED);
  }

  public short getMaxHeartRateSetted()
  {
    return getU8(HEARTRATE_MAX_SET);
  }

  public short getBaseHeartRate()
  {
    return getU8(HEARTRATE_BASE_SET);
  }

  /**
   * The three PPO2 limits are two-byte fields at 0x42, 0x44 and 0x46, one per tank.
   */
  public int getPPO2UserLimit()
  {
    return getU16(PPO2_LIMIT_T1);
  }

  public int getPPO2UserLimit2()
  {
    return getU16(PPO2_LIMIT_T2);
  }

  public int getPPO2UserLimit3()
  {
    return getU16(PPO2_LIMIT_T3);
  }

  public int getPairingAddress()
  {
    return getU16(PAIRING_ADDR_T1);
  }

  public int getPairingAddress2()
  {
    return getU16(PAIRING_ADDR_T2);
  }

  public int getPairingAddress3()
  {
    return getU16(PAIRING_ADDR_T3);
  }

  public int getDepthLimit()
  {
    return getU16(DEPTH_LIMIT);
  }

  public int getDiveTimeLimit()
  {
    return getU16(DIVE_TIME_LIMIT);
  }

  public int getTankWarning()
  {
    return getU16(TANK_WARNING);
  }

  public int getTankReserve()
  {
    return getU16(TANK_RESERVE);
  }

  public int getWorkSensitivity()
  {
    return getU16(WORK_SENS);
  }

  public int getDesatBefore()
  {
    return getU16(DESAT_BEFORE);
  }

  public int getNoFlyBefore()
  {
    return getU16(NO_FLY_BEFORE);
  }

  /**
   * Each settings word is returned as an unsigned 32-bit value in a long, with no bits split out.
   */
  public long getDiveSettings()
  {
    return getU32(SETTINGS_1);
  }

  public long getDiveSettings2()
  {
    return getU32(SETTINGS_2);
  }

  public long getFeatureSet()
  {
    return getU32(FEATURE_SET);
  }

  /**
   * Signed, like the other temperature fields.
   */
  public short getDecoTemperature()
  {
    return getS16(DECO_TEMPERATURE);
  }

  public int getVariable1()
  {
    return getU16(VARIABLE_1);
  }

  public int getVariable2()
  {
    return getU16(VARIABLE_2);
  }

  public int getVariable3()
  {
    return getU16(VARIABLE_3);
  }

  /**
   * From here to the end, each variable is a 32-bit unsigned value returned as a long.
   */
  public long getVariable4()
  {
    return getU32(VARIABLE_4);
  }

  public long getVariable5()
  {
    return getU32(VARIABLE_5);
  }

  public long getVariable6()
  {
    return getU32(VARIABLE_6);
  }

  public long getVariable7()
  {
    return getU32(VARIABLE_7);
  }

  public long getVariable8()
  {
    return getU32(VARIABLE_8);
  }

  public long getVariable9()
  {
    return getU32(VARIABLE_9);
  }

  public long getVariable10()
  {
    return getU32(VARIABLE_10);
  }

  public long getVariable11()
  {
    return getU32(VARIABLE_11);
  }

  public long getVariable12()
  {
    return getU32(VARIABLE_12);
  }

  public long getVariable13()
  {
    return getU32(VARIABLE_13);
  }
}
