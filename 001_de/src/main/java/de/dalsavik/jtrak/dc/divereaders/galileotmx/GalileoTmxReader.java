/*
 * Exposes named fields of a Galileo TMX record as typed getters over data held by the inherited
 * DiveDCReader. Each constant is a byte offset, and each getter passes its offset to one of the
 * inherited readers (getU8, getS8, getU16, getS16, getU32). The reader chosen gives the field's
 * width and signedness. No getter keeps its own state, so results depend only on the data the base
 * class holds when it is called.
 */
package de.dalsavik.jtrak.dc.divereaders.galileotmx;

import de.dalsavik.jtrak.dc.divereaders.DiveDCReader;

import org.apache.log4j.Logger;

public class GalileoTmxReader extends DiveDCReader
{

    private static Logger    logger          = Logger.getLogger(GalileoTmxReader.class);

    /**
     * Offsets into the record; the gap to the next constant matches the field width, e.g. SIZE at
     * 4 and IMMERSION at 8 leave four bytes, which getSize reads with getU32.
     */
    public static final short SIZE           = 4;
    public static final short IMMERSION      = 8;
    public static final short UTC_DIFFERENCE = 16;
    /**
     * REPETITIVE_NO, MB_LEVEL and BATTEY_QUALITY are one-byte fields at 17, 18 and 19; WARNINGS at
     * 20 spans two bytes, up to MAX_DEPTH at 22.
     */
    public static final short REPETITIVE_NO  = 17;
    public static final short MB_LEVEL       = 18;
    public static final short BATTEY_QUALITY = 19;
    public static final short WARNINGS       = 20;
    public static final short MAX_DEPTH      = 22;
    public static final short AVG_DEPTH      = 24;
    public static final short DIVE_TIME      = 26;
    public static final short MAX_TEMPERATURE = 28;
    public static final short MIN_TEMPERATURE = 30;
    public static final short AIR_TEMPERATURE = 32;
    /**
     * The three heart-rate fields and FINAL_MB_LEVEL take one byte each (34 to 37), so INTERVAL
     * lands back on an even offset at 38.
     */
    public static final short AVG_HEARTRATE  = 34;
    public static final short MAX_HEARTRATE  = 35;
    public static final short MIN_HEARTRATE  = 36;
    public static final short FINAL_MB_LEVEL = 37;
    public static final short INTERVAL       = 38;
    public static final short CNS_AFTER      = 40;
    public static final short ALTITUDE_CLASS = 42;
    /**
     * A single byte, read signed by getGalileoType, unlike the unsigned one-byte fields around it.
     */
    public static final short GALILEO_TYPE   = 43;
    public static final short WARNINGS_2     = 44;
    public static final short OTU            = 46;
    public static final short SAFETY_STOP_TIMER = 48;
    public static final short ASCENT_SPEED   = 49;
    public static final short HEARTRATE_MAX_SET  = 50;
    public static final short HEARTRATE_BASE_SET = 51;
    public static final short DEPTH_LIMIT    = 52;
    public static final short DIVE_TIME_LIMIT= 54;
    public static final short TANK_WARNING   = 56;
    public static final short TANK_RESERVE   = 58;
    public static final short WORK_SENS      = 60;
    public static final short DESAT_BEFORE   = 62;
    public static final short NO_FLY_BEFORE  = 64;
    public static final short DECO_TEMPERATURE= 66;
    /**
     * SETTINGS_1, SETTINGS_2 and FEATURE_SET sit four bytes apart and are read with getU32.
     */
    public static final short SETTINGS_1     = 68;
    public static final short SETTINGS_2     = 72;
    public static final short SETTINGS_3     = 76;
    public static final short FEATURE_SET    = 80;
    
    
    /**
     * Each return type is wider than the field it reads: getU8 results come back as short, getU16
     * as int and getU32 as long. This leaves room for values above the signed range of a Java type
     * of the same width.
     */
    public long getSize() {return this.getU32(SIZE);}
    public long getImmersion() {return this.getU32(IMMERSION);}
    /**
     * Read with getS8, so a negative difference keeps its sign.
     */
    public byte getUTCDifference() { return this.getS8(UTC_DIFFERENCE);}
    public short getRepetitiveNo() { return this.getU8(REPETITIVE_NO);}
    public short getMBLevel() { return this.getU8(MB_LEVEL);}
    public short getBatteryQuality() { return this.getU8(BATTEY_QUALITY);}
    public int getWarnings() { return this.getU16(WARNINGS);}
    public int getMaxDepth() { return this.getU16(MAX_DEPTH);}
    public int getAvgDepth() { return this.getU16(AVG_DEPTH);}
    public int getDiveTime() { return this.getU16(DIVE_TIME);}
    /**
     * Temperatures are read with getS16, so readings below zero come back negative rather than as
     * large unsigned numbers.
     */
    public short getMaxTemperature() { return this.getS16(MAX_TEMPERATURE);}
    public short getMinTemperature() { return this.getS16(MIN_TEMPERATURE);}
    public short getAirTemperature() { return this.getS16(AIR_TEMPERATURE);}
    public short getAvgHeartRate() { return this.getU8(AVG_HEARTRATE); }
    public short getMaxHeartRate() { return this.getU8(MAX_HEARTRATE); }
    public short getMinHeartRate() { return this.getU8(MIN_HEARTRATE); }
    public short getFinalMBLevel() { return this.getU8(FINAL_MB_LEVEL); }
    public int getInterval() { return this.getU16(INTERVAL); }
    public int getCnsO2After() { return this.getU16(CNS_AFTER); }
    /**
     * The field is one byte, but the getter returns int instead of the short the other getU8
     * getters use.
     */
    public int getAltitudeClass() { return this.getU8(ALTITUDE_CLASS); }
    public byte getGalileoType() { return this.getS8(GALILEO_TYPE); }
    public int getWarnings2() { return this.getU16(WARNINGS_2); }
    public int getOTUs() { return this.getU16(OTU); }
    public short getSafetyStopTimer() { return this.getU8(SAFETY_STOP_TIMER); }
    public short getAscentSpeed() { return this.getU8(ASCENT_SPEED); }
    public short getMaxHeartRateSetted() { return this.getU8(HEARTRATE_MAX_SET); }
    public short getBaseHeartRate() { return this.getU8(HEARTRATE_BASE_SET); }
    public int getDepthLimit() { return this.getU16(DEPTH_LIMIT); }
    public int getDiveTimeLimit() { return this.getU16(DIVE_TIME_LIMIT); }
    public int getTankWarning() { return this.getU16(TANK_WARNING); }
    public int getTankReserve() { return this.getU16(TANK_RESERVE); }
    public int getWorkSensitivity() { return this.getU16(WORK_SENS); }
    public int getDesatBefore() { return this.getU16(DESAT_BEFORE); }
    public int getNoFlyBefore() { return this.getU16(NO_FLY_BEFORE); }
    public long getDiveSettings() { return this.getU32(SETTINGS_1); }
    public long getDiveSettings2() { return this.getU32(SETTINGS_2); }
    public long getFeatureSet() { return this.getU32(FEATURE_SET); }
    /**
     * DECO_TEMPERATURE at 66 lies between NO_FLY_BEFORE and SETTINGS_1, though its getter is
     * listed last.
     */
    public short getDecoTemperature() { return this.getS16(DECO_TEMPERATURE); }
    
}
