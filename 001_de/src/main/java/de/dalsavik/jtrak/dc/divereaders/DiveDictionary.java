/*
 * Gives callers one static API that reads values from any supported dive type by an integer
 * property key. Public getters and predicates check the dive's runtime type and send the key to
 * one private readFromX switch. They then cast the returned Object to the type they expect, such
 * as Number, a vector, an array or Apnea. A reader returns the entity's field boxed, a fixed zero
 * for some fields its type lacks, null for some unsupported series, or throws DictionaryException
 * for keys it has no case for. Sample series become Point3f vectors with x stepping by 4 per
 * sample, Boolean vectors from masked alarm bits, or MOD series built from the tank-used trend and
 * the bottle list. Some readers and all write methods change the dive itself: they append or
 * filter bottles, shift the immersion value or flip the water-type bit in SETTINGS_1.
 */
package de.dalsavik.jtrak.dc.divereaders;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.persistence.entities.Aladin13Dive;
import de.dalsavik.jtrak.persistence.entities.Aladin20Dive;
import de.dalsavik.jtrak.persistence.entities.Apnea;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.DiveDC;
import de.dalsavik.jtrak.persistence.entities.GalileoDive;
import de.dalsavik.jtrak.persistence.entities.GalileoTmxDive;
import de.dalsavik.jtrak.persistence.entities.SmartComDive;
import de.dalsavik.jtrak.persistence.entities.SmartProDive;
import de.dalsavik.jtrak.persistence.entities.SmartTecDive;
import de.dalsavik.jtrak.persistence.entities.SmartZDive;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.DateUtils;
import de.dalsavik.jtrak.util.TCUtils;
import de.dalsavik.jtrak.util.UnitUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Vector;

import javax.vecmath.Point3f;

import org.apache.log4j.Logger;

/**
 * Every member is static and the only field besides the constants is the logger, so the methods
 * read and change only the Dive objects handed to them.
 */
public class DiveDictionary {

    /**
     * Keys 0 to 86 name single header values of a dive. getPropertyFromDive hands them to the
     * reader for the dive's type, and each reader's switch decides which keys it answers; a key
     * without a case ends in that reader's default branch and throws DictionaryException, so key
     * values must stay distinct from each other and from the series keys.
     */
    public static final int IMMERSION = 0;
    public static final int TIME = 1;
    public static final int MAX_DEPTH = 2;
    public static final int INTERVAL = 3;
    public static final int DESAT_BEFORE = 4;
    public static final int AVG_DEPTH = 6;
    public static final int ALTITUDE_CLASS = 7;
    public static final int MB_LEVEL = 8;
    public static final int AIR_TEMP = 9;
    public static final int MIN_TEMP = 10;
    public static final int MAX_TEMP = 11;
    /**
     * Read as a Byte; toStringUTCTime multiplies it by 15 * 60 * 2 before converting, and the
     * SmartComDive, SmartProDive, SmartTecDive and SmartZDive readers return a fixed 0 for it.
     */
    public static final int UTC_DIFFERENCE = 20;
    public static final int REPETITIVE_NO = 21;
    public static final int BATTERY_QUALITY = 22;
    public static final int WARNINGS = 23;
    public static final int AVG_HEART_RT = 25;
    public static final int MAX_HEART_RT = 26;
    public static final int MIN_HEART_RT = 27;
    public static final int FINAL_MB_LEVEL = 28;
    public static final int CNS_AFTER = 29;
    public static final int SAFETY_STOP_TIMER = 30;
    public static final int ASCENT_SPEED = 31;
    public static final int SET_MAX_HEART_RT = 32;
    public static final int SET_BASE_HEART_RT = 33;
    public static final int DEPTH_LIMIT = 34;
    public static final int TIME_LIMIT = 35;
    public static final int TANK_WARNING = 36;
    public static final int TANK_RESERVE = 37;
    public static final int WORK_SENSTIVITY = 38;
    public static final int NO_FLY_BEFORE = 39;
    /**
     * A bit field read as a Long and cut to its low 32 bits by isFlagSet; writeWaterType sets or
     * clears its 0x100000 bit through the per-type write methods.
     */
    public static final int SETTINGS_1 = 40;
    /**
     * Only the GalileoDive and GalileoTmxDive readers have a case for this key; isFlag2Set and
     * isWLHeartrate read it.
     */
    public static final int SETTINGS_2 = 41;
    /**
     * Answered by the GalileoDive, GalileoTmxDive, Aladin13Dive and Aladin20Dive readers; the
     * Smart readers have no case for it.
     */
    public static final int FEATURE_SET = 42;
    public static final int DECO_TEMP = 43;
    /**
     * A byte of type bits tested by isGalileoTypeSet, where the value -1 counts as no bit set.
     */
    public static final int GALILEO_TYPE = 44;
    public static final int VARIABLE_1 = 45;
    public static final int VARIABLE_2 = 46;
    public static final int VARIABLE_3 = 47;
    public static final int VARIABLE_4 = 48;
    public static final int VARIABLE_5 = 49;
    public static final int VARIABLE_6 = 50;
    public static final int VARIABLE_7 = 51;
    public static final int VARIABLE_8 = 52;
    public static final int VARIABLE_9 = 53;
    public static final int VARIABLE_10 = 54;
    public static final int VARIABLE_11 = 55;
    public static final int VARIABLE_12 = 56;
    public static final int VARIABLE_13 = 57;
    /**
     * Both device keys return the entity's getter result unboxed by the switch itself;
     * getDeviceTypeNo casts the DEV_TYPE_NR result to Byte.
     */
    public static final int DEV_ID = 58;
    public static final int DEV_TYPE_NR = 59;
    public static final int SWIM_STROKES = 60;
    public static final int SWIM_DISTANCE = 61;
    public static final int SWIM_DURATION = 62;
    public static final int STEPS = 63;
    public static final int STEPS_PERHOUR = 64;
    public static final int SPORT_DURATION = 65;
    public static final int ASCENT = 66;
    public static final int DESCENT = 67;
    public static final int MAX_ALTITUDE = 68;
    public static final int MIN_ALTITUDE = 69;
    public static final int APNEA = 70;
    public static final int APNEA_WATERDENSITY = 71;
    public static final int APNEA_COUNTS = 72;
    public static final int APNEA_LONGEST = 73;
    /**
     * Filled by the GalileoDive and GalileoTmxDive readers from the length of the raw heart trend,
     * 0 when that trend is null; isApneaInvalid compares it with 180.
     */
    public static final int HEART_FREQ_COUNTS = 74; // Number of Heart Frequency Samples
    /**
     * Only the GalileoTmxDive reader has a case for SETTINGS_3, so every isFlag3Set predicate
     * depends on that type.
     */
    public static final int SETTINGS_3 = 75;
    /**
     * Both gradient factor keys exist only in the GalileoTmxDive reader; isGradientFactorDiveMode
     * treats either one at 0 as mode off.
     */
    public static final int GRADIENTFACTOR_LOW = 76;
    public static final int GRADIENTFACTOR_HIGH = 77;
    /**
     * The SKIN_* keys and the no-stop, deco and TAT keys below are also answered only by the
     * GalileoTmxDive reader.
     */
    public static final int SKIN_AVG = 78;
    public static final int SKIN_MAX = 79;
    public static final int SKIN_MIN = 80;
    public static final int NOSTOP_MIN = 81;
    public static final int NOSTOP_MB_MIN = 82;
    public static final int DECO_MAX = 83;
    public static final int DECO_MB_MAX = 84;
    public static final int TAT_MAX = 85;
    public static final int TAT_MB_MAX = 86;

    /**
     * Key for the raw data block; 999 lies between the header range 0 to 86 and the series range
     * from 1000, so it matches neither group.
     */
    public static final int DC_DATA = 999;

    /**
     * Keys from 1000 up name per-sample series. Depending on key and reader they come back as
     * Point3f vectors, Boolean vectors, raw arrays, a Short list or null, so the public getter
     * used must match what the reader returns for that key.
     */
    public static final int FREQ_DEPTH = 1000;
    public static final int FREQ_WATER = 1001;
    public static final int FREQ_RBT = 1002;
    public static final int FREQ_TANK_PRESSURE_1 = 1003;
    public static final int FREQ_TANK_PRESSURE_2 = 1004;
    public static final int FREQ_TANK_PRESSURE_3 = 1005;
    public static final int FREQ_HEART = 1006;
    public static final int FREQ_COMPASS = 1007;
    public static final int FREQ_SKIN = 1008;
    public static final int FREQ_ALTITUDE = 1009;
    /**
     * Returns the raw depth trend array; FREQ_DEPTH shifts the same data to start at 0 and
     * FREQ_ALTITUDE plots it unshifted.
     */
    public static final int FREQ_WATER_PRESSURE = 1010;
    public static final int FREQ_WORKLOAD = 1011;
    /**
     * Per-sample tank index bytes; the MOD builders map each one to a bottle through
     * seekTankIndexOfTankUsed.
     */
    public static final int FREQ_TANK_USED = 1012;
    /**
     * The raw short heart samples before createHeartTrend turns them into points;
     * isHeartrateNotZero scans this array.
     */
    public static final int FREQ_HEART_RAW = 1013;
    public static final int FREQ_ALARMS_2 = 1014;
    public static final int FREQ_ALARMS_3 = 1015;
    public static final int FREQ_ALARM_BOOKMARKS = 1016;
    public static final int FREQ_ALARM_BEEPS = 1017;
    public static final int FREQ_ALARM_ATTENTION = 1018;
    public static final int FREQ_ALARM_WORKLOAD = 1019;
    /**
     * The MOD key returns Point3f points, while FREQ_MAX_OPERATION_DEPTH_VALUES returns one
     * Integer per sample, mostly 0.
     */
    public static final int FREQ_MAX_OPERATION_DEPTH = 1020;
    public static final int FREQ_MAX_OPERATION_DEPTH_VALUES = 1021;
    public static final int FREQ_SKIN_RAW = 1022;
    /**
     * The first bottle's pressure trend as an int array; the readers that answer it append a
     * placeholder bottle when the bottle list is empty.
     */
    public static final int FREQ_TANK_PRESSURE_1_RAW = 1023;

    /**
     * Shared by all static methods here; only the debug and error levels are used.
     */
    private static Logger logger = Logger.getLogger(DiveDictionary.class);

    // ---- Convenience-Methods for displaying ----------------------

    public static String toString(Dive dive) {
        // DateUtils.getImmersionToTime turns the stored immersion value into the long that Date
        // takes, and the result is formatted as date and short time in the dive's own time zone,
        // joined by one space.
        Date date = new Date(DateUtils.getImmersionToTime(getPropertyFromDive(IMMERSION, dive).longValue()));
        // TimeZone.getTimeZone falls back to GMT for an ID it does not know, so an unrecognised
        // timezone string still formats, in GMT.
        return UnitUtils.formatDate(date, TimeZone.getTimeZone(dive.getTimezone())) + " "
                + UnitUtils.formatTimeShort(date, TimeZone.getTimeZone(dive.getTimezone()));
    }

    public static String toStringDate(Dive dive) {
        // Same immersion conversion and time zone as toString, date part only.
        Date date = new Date(DateUtils.getImmersionToTime(getPropertyFromDive(IMMERSION, dive).longValue())); 
        return UnitUtils.formatDate(date, TimeZone.getTimeZone(dive.getTimezone()));
    }

    public static String toStringUTCDate(Dive dive) {
        // Converts and formats with the dive's time zone exactly as toStringDate does.
        Date date = new Date(DateUtils.getImmersionToTime(getPropertyFromDive(IMMERSION, dive).longValue())); 
        return UnitUtils.formatDate(date, TimeZone.getTimeZone(dive.getTimezone()));
    }

    public static String toStringTime(Dive dive) {
        // Same conversion and zone as toString, short time part only.
        Date date = new Date(DateUtils.getImmersionToTime(getPropertyFromDive(IMMERSION, dive).longValue())); 
        return UnitUtils.formatTimeShort(date, TimeZone.getTimeZone(dive.getTimezone()));
    }

    /**
     * Returns the formatted String typed as Object.
     */
    public static Object toStringUTCTime(Dive dive) {
        // The UTC difference byte is multiplied by 15 * 60 * 2 = 1800 in int arithmetic, converted
        // by getImmersionToTime on its own and added to the converted immersion; e.g. a difference
        // of 4 becomes 7200 before conversion, and -2 becomes -3600.
        Date date = new Date(DateUtils.getImmersionToTime(getPropertyFromDive(IMMERSION, dive).longValue())
                + DateUtils.getImmersionToTime(getPropertyFromDive(UTC_DIFFERENCE, dive).byteValue() * 15 * 60 * 2)); 
        return UnitUtils.formatTimeShort(date, TimeZone.getTimeZone(dive.getTimezone()));
    }

    /**
     * Reads the device byte straight from DiveDC; any other Dive, including null, gives 0 instead
     * of the exception getDeviceID throws.
     */
    public static byte getDeviceNumber(Dive dive) throws DictionaryException {
        if (dive instanceof DiveDC) {
            DiveDC divedc = (DiveDC) dive;
            return divedc.getDevice();
        } else {
            return 0;
        }
    }

    /**
     * The device byte is written in decimal and those digits are parsed as base 16, e.g. device 17
     * becomes "17" and then 23, and device -5 becomes -5; a non-DiveDC gives 0.
     */
    public static long getDeviceNumberLong(Dive dive) throws DictionaryException {
        if (dive instanceof DiveDC) {
            DiveDC divedc = (DiveDC) dive;
            String hexstring = String.valueOf(divedc.getDevice());
            long res = Long.parseLong(hexstring, 16);
            return res;
        } else {
            return 0;
        }
    }

    /**
     * Unlike getDeviceNumber, a dive that is not a DiveDC is reported by throwing rather than by
     * returning 0.
     */
    public static long getDeviceID(Dive dive) throws DictionaryException {
        if (dive instanceof DiveDC) {
            DiveDC divedc = (DiveDC) dive;
            return divedc.getDeviceID();
        }
        throw new DictionaryException("Not supported by this type of dive");
    }

    /**
     * Same rule as getDeviceID: only DiveDC carries a software version, anything else throws.
     */
    public static byte getSoftwareVersion(Dive dive) throws DictionaryException {
        if (dive instanceof DiveDC) {
            DiveDC divedc = (DiveDC) dive;
            return divedc.getSoftwareVersion();
        } else{
            throw new DictionaryException("Not supported by this type of dive");
        }
    }

    /**
     * Only DiveDC dives are read, and the Long FEATURE_SET value is cut to its low 32 bits; a
     * DiveDC whose reader has no FEATURE_SET case throws DictionaryException.
     */
    public static int getFeatureSet(Dive dive)  throws DictionaryException{
        if (dive instanceof DiveDC) {
            return DiveDictionary.getPropertyFromDive(FEATURE_SET, dive).intValue();
        } else {
            return 0;
        }
    }

    /**
     * SETTINGS_1 is read as int, keeping its low 32 bits, and widened back to long with sign
     * extension before the mask, so every bit of flag must be present. For the mask -2147483648L
     * an int with bit 31 set widens to 0xFFFFFFFF80000000 and matches; a flag of 0 is true for any
     * DiveDC.
     */
    public static boolean isFlagSet(Dive dive, long flag) throws DictionaryException {
        if (dive instanceof DiveDC) {
            return (DiveDictionary.getPropertyFromDive(SETTINGS_1, dive).intValue() & flag) == flag;
        } else {
            return false;
        }
    }

    /**
     * Same test against SETTINGS_2, which only the GalileoDive and GalileoTmxDive readers answer;
     * other DiveDC types throw DictionaryException.
     */
    public static boolean isFlag2Set(Dive dive, long flag) throws DictionaryException {
        if (dive instanceof DiveDC) {
            return (DiveDictionary.getPropertyFromDive(SETTINGS_2, dive).intValue() & flag) == flag;
        } else {
            return false;
        }
    }

    /**
     * Same test against SETTINGS_3; only the GalileoTmxDive reader has that key, so other DiveDC
     * types throw DictionaryException while non-DiveDC dives give false.
     */
    public static boolean isFlag3Set(Dive dive, long flag) throws DictionaryException {
        if (dive instanceof DiveDC) {
            int set3 = DiveDictionary.getPropertyFromDive(SETTINGS_3, dive).intValue();
            return (set3 & flag) == flag;
        } else {
            return false;
        }
    }

    /**
     * Same masked test against the low 32 bits of FEATURE_SET.
     */
    public static boolean isFeatureSet(Dive dive, long flag) throws DictionaryException {
        if (dive instanceof DiveDC) {
            return (DiveDictionary.getPropertyFromDive(FEATURE_SET, dive).intValue() & flag) == flag;
        } else {
            return false;
        }
    }

    /**
     * Only GalileoDive and GalileoTmxDive are read. Both bytes widen to int with sign extension,
     * so flag (byte) -128 matches only a type with bit 7 set; e.g. type 0x14 with flag 0x10 gives
     * true.
     */
    public static boolean isGalileoTypeSet(Dive dive, byte flag) throws DictionaryException {
        if (dive instanceof GalileoDive || dive instanceof GalileoTmxDive) {
            byte type = getPropertyFromDive(GALILEO_TYPE, dive).byteValue();
            // A stored type of -1 would match every flag, so it is treated as no type and the
            // method falls through to false.
            if (type != -1) {
                return (type & flag) == flag;
            }
        }
        return false;
    }

    /**
     * 1048576L is 0x100000, bit 20 of SETTINGS_1, the same bit the SETTINGS_1 write branches set
     * or clear; a non-DiveDC dive never counts as salt water.
     */
    public static boolean isSaltWater(Dive dive) throws DictionaryException {
        return isFlagSet(dive, 1048576L); 
    }

    /**
     * Inside each group & does not short-circuit, so the isFlagSet calls run for every dive before
     * the instanceof results are combined. GalileoDive, Aladin20Dive and GalileoTmxDive need bits
     * 128 and 4096 of SETTINGS_1, Aladin13Dive needs bit 512, and the Smart types give false.
     * Since 4096 is the isGaugeMode bit, apnea mode on those three types implies gauge mode.
     */
    public static boolean isApneaMode(Dive dive) throws DictionaryException {
        return (dive instanceof GalileoDive & isFlagSet(dive, 128L) & isFlagSet(dive, 4096L))
                || (dive instanceof Aladin20Dive & isFlagSet(dive, 128L) & isFlagSet(dive, 4096L))
                || (dive instanceof Aladin13Dive & isFlagSet(dive, 512L))
                || (dive instanceof GalileoTmxDive & isFlagSet(dive, 128L) & isFlagSet(dive, 4096L));
    }

    /**
     * Bit 4096 of SETTINGS_1, one of the two bits isApneaMode requires on GalileoDive,
     * Aladin20Dive and GalileoTmxDive.
     */
    public static boolean isGaugeMode(Dive dive) throws DictionaryException {
        return isFlagSet(dive, 4096L);
    }

    /**
     * True if any one of the bits tested by isGalileoTypeTmx (0x04), isTrimix ((byte) -128, i.e.
     * 0x80) or is16Tissue (0x40) is set.
     */
    public static boolean isGalileo10Tanks(Dive dive) throws DictionaryException {
        return isGalileoTypeSet(dive, (byte) 4) || isGalileoTypeSet(dive, (byte) -128) || isGalileoTypeSet(dive, (byte) 64);
    }

    public static boolean isTrimix(Dive dive) throws DictionaryException {
        // (byte) -128 is the top bit 0x80; sign extension in isGalileoTypeSet keeps the match
        // exact.
        return isGalileoTypeSet(dive, (byte) -128);
    }

    public static boolean is16Tissue(Dive dive) throws DictionaryException {
        return isGalileoTypeSet(dive, (byte) 64);
    }

    public static boolean isGalileoTypeTmx(Dive dive) throws DictionaryException {
        return isGalileoTypeSet(dive, (byte) 4);
    }

    public static boolean isSwimMode(Dive dive) throws DictionaryException {
        // Bit 0x10 of GALILEO_TYPE; isScubaMode excludes Galileo-type dives with this bit.
        return isGalileoTypeSet(dive, (byte) 0x10);
    }

    public static boolean isSportMode(Dive dive) throws DictionaryException {
        // Bit 0x20 of GALILEO_TYPE; has4secSample accepts apnea dives that carry it.
        return isGalileoTypeSet(dive, (byte) 0x20);
    }

    public static boolean isGalileoConsole(Dive dive) throws DictionaryException {
        // The mask 0x3 needs both low bits, so a type of 0x01 or 0x02 alone gives false.
        return isGalileoTypeSet(dive, (byte) 0x3);
    }

    /**
     * Compares the device type number read through DEV_TYPE_NR with a fixed list of thirteen
     * values; the Byte is unboxed once per comparison and any reader exception propagates.
     */
    public static boolean hasDiveComputerRbt(Dive dive) throws DictionaryException {
        Byte dcType = getDeviceTypeNo(dive);
        return (dcType.byteValue() == 17) || (dcType.byteValue() == 38) || (dcType.byteValue() == 25)
        || (dcType.byteValue() == 20) || (dcType.byteValue() == 24) || (dcType.byteValue() == 28)
        || (dcType.byteValue() == 23) || (dcType.byteValue() == 50) || (dcType.byteValue() == 49)
        || (dcType.byteValue() == 54) || (dcType.byteValue() == 81) || (dcType.byteValue() == 80)
        || (dcType.byteValue() == 40);
    }

    /**
     * The four Smart types always count as scuba. GalileoDive and GalileoTmxDive also must be out
     * of apnea mode and have neither swim bit 0x10 nor sport bit 0x20 in GALILEO_TYPE, and both
     * Aladin types only need to be out of apnea mode. Within each group & evaluates every call, so
     * isApneaMode can run several times for one dive.
     */
    public static boolean isScubaMode(Dive dive) throws DictionaryException {
        return (dive instanceof GalileoDive & !isApneaMode(dive) & !isGalileoTypeSet(dive, (byte) 0x10) & !isGalileoTypeSet(dive, (byte) 0x20))
        || (dive instanceof Aladin20Dive & !isApneaMode(dive)) || (dive instanceof Aladin13Dive & !isApneaMode(dive))
        || (dive instanceof SmartZDive) || (dive instanceof SmartTecDive) || (dive instanceof SmartComDive) || (dive instanceof SmartProDive)
        || (dive instanceof GalileoTmxDive & !isApneaMode(dive) & !isGalileoTypeSet(dive, (byte) 0x10) & !isGalileoTypeSet(dive, (byte) 0x20));
    }

    /**
     * Bit 30 of SETTINGS_2, so only GalileoDive and GalileoTmxDive can answer; other DiveDC types
     * throw DictionaryException.
     */
    public static boolean isWLHeartrate(Dive dive) throws DictionaryException {
        return isFlag2Set(dive, 1073741824L);
    }

    public static boolean isWLRespiration(Dive dive) throws DictionaryException {
        // Bit 512 of SETTINGS_1, the same bit isApneaMode requires for Aladin13Dive.
        return isFlagSet(dive, 512L);
    }

    public static boolean isWLHighestLowest(Dive dive) throws DictionaryException {
        // Bit 256 of SETTINGS_1, read through isFlagSet like the other SETTINGS_1 predicates.
        return isFlagSet(dive, 256L);
    }

    public static boolean isHeartrateOn(Dive dive) throws DictionaryException {
        // The mask is bit 31 of the truncated SETTINGS_1 int; isFlagSet shows how the
        // sign-extended comparison still matches.
        return isFlagSet(dive, -2147483648L);
    }

    public static boolean isHeartrateMinLogged(Dive dive) throws DictionaryException {
        // Logged means a positive minimum. Only the GalileoDive and GalileoTmxDive readers have
        // MIN_HEART_RT, so other types throw DictionaryException here.
        return getPropertyFromDive(MIN_HEART_RT, dive).intValue() > 0;
    }

    public static boolean isHeartrateAvgLogged(Dive dive) throws DictionaryException {
        // Same positive test on AVG_HEART_RT, which also exists only in the two Galileo-type
        // readers.
        return getPropertyFromDive(AVG_HEART_RT, dive).intValue() > 0;
    }

    public static boolean isHeartrateMaxLogged(Dive dive) throws DictionaryException {
        // Same positive test on MAX_HEART_RT.
        return getPropertyFromDive(MAX_HEART_RT, dive).intValue() > 0;
    }

    public static boolean isHeartrateSwimOn(Dive dive) throws DictionaryException {
        // Bit 1024 of SETTINGS_3, so only GalileoTmxDive can answer it.
        return isFlag3Set(dive, 1024L);
    }

    public static boolean isHeartrateSportOn(Dive dive) throws DictionaryException {
        // Bit 32768 of SETTINGS_3, also answered only by GalileoTmxDive.
        return isFlag3Set(dive, 32768L);
    }

    /**
     * Scans the raw heart samples and stops at the first positive value; zero and negative samples
     * never count, and other dive types or a null trend give false.
     */
    public static boolean isHeartrateNotZero(Dive dive) throws DictionaryException {
        short[] values = null;
        if (dive instanceof GalileoDive) {
            values = (short[]) readFromGalileo(FREQ_HEART_RAW, (GalileoDive) dive);
        } else if (dive instanceof GalileoTmxDive) {
            values = (short[]) readFromGalileoTmx(FREQ_HEART_RAW, (GalileoTmxDive) dive);
        } 
        
        boolean result = false;
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] > 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
        
    }

    /**
     * Only GalileoTmxDive has a raw skin series; every other type gives false without reading
     * anything.
     */
    public static boolean isSkinNotZero(Dive dive) throws DictionaryException {
        short[] values = null;
        if (dive instanceof GalileoTmxDive) {
            values = (short[]) readFromGalileoTmx(FREQ_SKIN_RAW, (GalileoTmxDive) dive);
        } 
        
        boolean result = false;
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] > 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
        
    }

    /**
     * Uses the raw first-bottle pressure trend. Readers with FREQ_TANK_PRESSURE_1_RAW append a
     * placeholder bottle to an empty bottle list and return null, which gives false here; the
     * Aladin13Dive, Aladin20Dive and SmartProDive readers have no such key and throw.
     */
    public static boolean isTankPressureNotZero(Dive dive) throws DictionaryException {
        int[] values = getTrendRawFrequency(FREQ_TANK_PRESSURE_1_RAW, dive);
        boolean result = false;
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                if (values[i] > 0) {
                    result = true;
                    break;
                }
            }
        }
        return result;
        
    }

    /**
     * Needs at least two samples, no negative y anywhere and a nonzero y at index 1. E.g. y values
     * 5, 0, 3 give false because of index 1, and 5, 4, -1 give false because of the last sample.
     * Samples marked invalid by createRbtTrend carry 65535, which is positive and passes.
     */
    public static boolean isRbtNotZeroAndNotNegative(Dive dive) throws DictionaryException {
        Vector<Point3f> values = getTrendFrequency(FREQ_RBT, dive);
        boolean result = false;
        // The size test also keeps the get(1) below in range.
        if (values != null && values.size() > 1) {
            result = true;
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).y < 0) {
                    result = false;
                    break;
                }
            }
            // Checked after the loop, so a zero at index 1 overrides a series that had no negative
            // values.
            if(values.get(1).y == 0)
                result = false;
        }
        return result;
        
    }

    public static boolean isWorkloadOn(Dive dive)
    throws DictionaryException {
        // Evaluated left to right with short-circuit ||: the instanceof tests for SmartZDive,
        // SmartTecDive and SmartComDive run only when neither heart-rate work load nor respiration
        // work load holds.
        return (isHeartrateOn(dive) && isWLHeartrate(dive)) || isWLRespiration(dive) || (dive instanceof SmartZDive) || (dive instanceof SmartTecDive) || (dive instanceof SmartComDive);
    }

    /**
     * Device numbers 50 and 40 need only both gradient factors above 0. Any other device also
     * needs GalileoTmxDive and bit 1073741824 of SETTINGS_3 through isGradientFactor, and there &&
     * evaluates those tests first, so the gradient factor keys, answered only by GalileoTmxDive,
     * are read only after the type test passes.
     */
    public static boolean isGradientFactorDiveMode(Dive dive) throws DictionaryException {
        boolean result = false;
        if((getDeviceNumber(dive) == 50) || (getDeviceNumber(dive) == 40)) {

            // A zero in either factor means the mode is off, e.g. low 30 with high 0 gives false.
            if(  (getPropertyFromDive(GRADIENTFACTOR_LOW, dive).intValue() > 0) && (getPropertyFromDive(GRADIENTFACTOR_HIGH, dive).intValue() > 0) ) {
                result = true;
            }
        } else {
            if(  (dive instanceof GalileoTmxDive) && isGradientFactor(dive) && (getPropertyFromDive(GRADIENTFACTOR_LOW, dive).intValue() > 0) && (getPropertyFromDive(GRADIENTFACTOR_HIGH, dive).intValue() > 0) ) {
                result = true;
            }
        }
        return result;
    }
    
    /**
     * Bit 64 of SETTINGS_3, so it is answered only for GalileoTmxDive; other DiveDC types throw
     * DictionaryException.
     */
    public static boolean isSideMount(Dive dive)
    throws DictionaryException {
        // Specific type Side Mount
        return isFlag3Set(dive, 64L);
    }

    /**
     * Bit 16384 of SETTINGS_3, with the same type limit as the other isFlag3Set predicates.
     */
    public static boolean isMilitary(Dive dive)
    throws DictionaryException {
        return isFlag3Set(dive, 16384L);
    }

    /**
     * Bit 1073741824, i.e. bit 30, of SETTINGS_3; isGradientFactorDiveMode uses it outside the
     * device 50 and 40 cases.
     */
    public static boolean isGradientFactor(Dive dive)
    throws DictionaryException {
        // Specific type Gradient Factor Mode
        return isFlag3Set(dive, 1073741824L);
    }

    /**
     * Bit 16 of SETTINGS_3, read through isFlag3Set.
     */
    public static boolean isCCR(Dive dive)
    throws DictionaryException {
        return isFlag3Set(dive, 16L);
    }

    /**
     * Bit 4096 of SETTINGS_3, read through isFlag3Set.
     */
    public static boolean isSkinTempInModel(Dive dive)
    throws DictionaryException {
        // Specific type Skin Temperature in Model
        return isFlag3Set(dive, 4096L);
    }

    /**
     * True only for an apnea-mode dive with a maximum depth of 0, a time below 3 and fewer than
     * 180 heart samples. Only the HEART_FREQ_COUNTS read is inside the try; its
     * DictionaryException leaves isHrInvalid false, so a type without that key never counts as
     * invalid, while the other reads can still throw.
     */
    public static boolean isApneaInvalid(Dive dive) {
        boolean result = false;
        boolean isHrInvalid = false;
        try {
            isHrInvalid = getPropertyFromDive(HEART_FREQ_COUNTS, dive).intValue() < 180; // 180 Samples means 720 Sec = 12 min
            
        } catch (DictionaryException e) {
            isHrInvalid = false;
        }
        // && stops at the first false term, so for a non-apnea dive MAX_DEPTH and TIME are read
        // only by the debug lines below.
        result = (DiveDictionary.isApneaMode(dive)) 
        && (getPropertyFromDive(MAX_DEPTH, dive).longValue() == 0) 
        && (getPropertyFromDive(TIME, dive).longValue() < 3)
        && isHrInvalid;
        // These debug lines read MAX_DEPTH and TIME again whatever the result is.
        logger.debug("MAX_DEPTH: " + getPropertyFromDive(MAX_DEPTH, dive).longValue());
        logger.debug("TIME: " + getPropertyFromDive(TIME, dive).longValue());
        logger.debug("result: " + result);
        return result;
    }

    /**
     * Valid means SKIN_MAX above 0 and SKIN_MIN between 1 and 254; e.g. max 350 with min 255 gives
     * false. Only the GalileoTmxDive reader has these keys, and any DictionaryException from
     * another type is turned into false.
     */
    public static boolean isSkinMinMaxValid(Dive dive) {
        boolean result = false;
        try {
            result = (getPropertyFromDive(SKIN_MAX, dive).intValue() > 0) 
            && (getPropertyFromDive(SKIN_MIN, dive).intValue() < 255) 
            && (getPropertyFromDive(SKIN_MIN, dive).intValue() > 0);
        } catch (DictionaryException e) {
            result = false;
        }
        return result;
    }

    /**
     * Same range test on MAX_HEART_RT and MIN_HEART_RT, which the GalileoDive and GalileoTmxDive
     * readers answer; any other type gives false through the caught exception.
     */
    public static boolean isHeardrateMinMaxValid(Dive dive) {
        boolean result = false;
        try {
            result = (getPropertyFromDive(MAX_HEART_RT, dive).intValue() > 0) 
            && (getPropertyFromDive(MIN_HEART_RT, dive).intValue() < 255) 
            && (getPropertyFromDive(MIN_HEART_RT, dive).intValue() > 0);
        } catch (DictionaryException e) {
            result = false;
        }
        return result;
    }

    /**
     * Needs heart rate on or a positive minimum heart rate, at least one positive raw skin sample,
     * and, only when isGraphFiltered is true, valid skin minimum and maximum. The && chain means
     * isHeartrateMinLogged runs only when isHeartrateOn is false, and its DictionaryException is
     * not caught here.
     */
    public static boolean hasSkintemperatureProfile(Dive dive, boolean isGraphFiltered) {
        return 
        ((isHeartrateOn(dive)) || (isHeartrateMinLogged(dive)))
        && (isSkinNotZero(dive))
        && (!isGraphFiltered || isSkinMinMaxValid(dive));
    }

    /**
     * Same structure as hasSkintemperatureProfile with the raw heart samples and the heart-rate
     * minimum and maximum in place of the skin checks.
     */
    public static boolean hasHeartrateProfile(Dive dive, boolean isGraphFiltered) {
        return 
        ((isHeartrateOn(dive)) || (isHeartrateMinLogged(dive)))
        && (isHeartrateNotZero(dive))
        && (!isGraphFiltered || isHeardrateMinMaxValid(dive));
    }

    public static boolean has4secSample(Dive dive) throws DictionaryException {
        // False only for an apnea-mode dive without the sport bit 0x20; a non-apnea dive returns
        // true without reading GALILEO_TYPE.
        return !DiveDictionary.isApneaMode(dive) || DiveDictionary.isSportMode(dive);
    }

    @Deprecated
    public static boolean isSwimModeOn(Dive dive) throws DictionaryException {
        // & does not short-circuit, so bit 128 of SETTINGS_1 is read even when the dive is not a
        // GalileoDive; that bit is one of the two isApneaMode requires.
        return dive instanceof GalileoDive & isFlagSet(dive, 128L);
    }

    /**
     * Divides any numeric property by getSaltDensity; e.g. a stored 3075 in salt water gives 3075
     * / 1.025 = 3000.0, and in fresh water it stays 3075.0. depthKind can be any header key, it is
     * not checked to name a depth.
     */
    public static double getDepth_SaltDensityAdjusted(Dive dive, int depthKind) {
        return getPropertyFromDive(depthKind, dive).doubleValue() / getSaltDensity(dive);
    }

    /**
     * Apnea mode takes precedence over the salt-water bit. Otherwise salt water gives 1.025 and
     * anything else 1.0.
     */
    public static double getSaltDensity(Dive dive) {
        double density = 1.0d;
        if (DiveDictionary.isApneaMode(dive)) {
            // The apnea water density is added as thousandths to 1 in float arithmetic and then
            // widened, so 25 gives about 1.02499998 rather than the exact 1.025 of the salt-water
            // branch, and a dive without an apnea record reads 0 and gives 1.0.
            density = 1.0f + (getPropertyFromDive(APNEA_WATERDENSITY, dive).floatValue() / 1000f);
        } else if (DiveDictionary.isSaltWater(dive)) {
            density = 1.025d;
        }
        return density;
    }

    
    /**
     * Computes (AVG_DEPTH + 1000) / 1000 times the square root of TIME. E.g. average depth 1000
     * and time 36 give 2.0 * 6 = 12.0, and 500 with 10 give 1.5 * 3.1623 = 4.7434, shown as 4.7.
     * Types whose reader returns a fixed AVG_DEPTH of 0 get a factor of 1.
     */
    public static double getProotT(Dive dive) {
        double result = 0d;
        logger.debug("AVG_DEPTH: " + getPropertyFromDive(AVG_DEPTH, dive).longValue());
        logger.debug("TIME: " + getPropertyFromDive(TIME, dive).longValue());
        double pressure = (getPropertyFromDive(AVG_DEPTH, dive).doubleValue() + 1000) / 1000;
        result = pressure * Math.sqrt(getPropertyFromDive(TIME, dive).longValue());
        // Multiplying by ten, rounding to the nearest long and dividing by ten rounds half up to
        // one decimal.
        return ((double)Math.round(result * 10d)) / 10d;
    }
    
    /**
     * Two dives match when both are DiveDC, their depth series have the same length, IMMERSION,
     * TIME, DESAT_BEFORE, AVG_DEPTH and MAX_TEMP agree, and every depth and water sample has the
     * same y. Any argument that is not a DiveDC, null included, gives false.
     */
    public static boolean compareDives(Dive dive1, Dive dive2) {
        if (dive1 instanceof DiveDC && dive2 instanceof DiveDC) {
            Vector<Point3f> depth1 = getTrendFrequency(FREQ_DEPTH, dive1);
            Vector<Point3f> depth2 = getTrendFrequency(FREQ_DEPTH, dive2);
            Vector<Point3f> temp1 = getTrendFrequency(FREQ_WATER, dive1);
            Vector<Point3f> temp2 = getTrendFrequency(FREQ_WATER, dive2);
            // Each header value passes through the same DateUtils.getImmersionToTime conversion on
            // both sides before the comparison.
            if (depth1.size() == depth2.size() 
                    && DateUtils.getImmersionToTime(getPropertyFromDive(IMMERSION, dive1).longValue()) == DateUtils.getImmersionToTime(getPropertyFromDive(IMMERSION, dive2).longValue())
                    && DateUtils.getImmersionToTime(getPropertyFromDive(TIME, dive1).longValue()) == DateUtils.getImmersionToTime(getPropertyFromDive(TIME, dive2).longValue())
                    && DateUtils.getImmersionToTime(getPropertyFromDive(DESAT_BEFORE, dive1).longValue()) == DateUtils.getImmersionToTime(getPropertyFromDive(DESAT_BEFORE, dive2).longValue())
                    && DateUtils.getImmersionToTime(getPropertyFromDive(AVG_DEPTH, dive1).longValue()) == DateUtils.getImmersionToTime(getPropertyFromDive(AVG_DEPTH, dive2).longValue())
                    && DateUtils.getImmersionToTime(getPropertyFromDive(MAX_TEMP, dive1).longValue()) == DateUtils.getImmersionToTime(getPropertyFromDive(MAX_TEMP, dive2).longValue())
            ) {
                // Water samples are read at the depth index, so the water series must have at
                // least as many entries as the depth series; a shorter one makes Vector.get throw
                // ArrayIndexOutOfBoundsException.
                for (int i = 0; i < depth1.size(); i++) {
                    Point3f d1 = depth1.get(i);
                    Point3f d2 = depth2.get(i);
                    // Only the float y values are compared; x and z come from the sample index and
                    // a constant.
                    if (d1.y != d2.y)
                        return false;
                    Point3f t1 = temp1.get(i);
                    Point3f t2 = temp2.get(i);
                    if (t1.y != t2.y)
                        return false;
                }
            } else {
                return false;
            }
            // Logged only when the dives matched, right before returning true.
            logger.debug("ID: " + ((DiveDC)dive1).getDeviceID() + " vs " + ((DiveDC)dive2).getDeviceID());
            return true;
        } else { 
            return false; 
        }
    }


    /**
     * Starts from all existing dives, appends each non-null new dive that matches no existing dive
     * under compareDives, and sorts by the natural order of Dive. Copies inside newLog itself are
     * not compared with each other, so a dive listed twice there is added twice;
     * getNonDuplicatedImportDiveList also checks against dives already added.
     */
    public static List<Dive> getNonDuplicatedDiveList(List<Dive> existingLog, List<Dive> newLog) {
        // A new Vector, so the result is built apart from both input lists; duplicates already
        // inside existingLog are kept.
        List<Dive> newList = new Vector<Dive>(0);
        newList.addAll(existingLog);
        for (int i = 0; i < newLog.size(); i++) {
            boolean inList = false;
            Dive newD = newLog.get(i);
            for (int j = 0; j < existingLog.size(); j++) {
                Dive existingD = existingLog.get(j);
                // The assignment inside the condition stores the match and ends the scan at the
                // first one.
                if ((inList = compareDives(newD, existingD))) {
                    break;
                }
            }
            // compareDives(null, x) is false, so a null entry reaches this test and is dropped
            // here.
            if (!inList && newD != null) {
                newList.add(newD);
            }
        }
        // Collections.sort needs Dive to be Comparable; it is a stable sort, so equal dives keep
        // their insertion order.
        Collections.sort(newList);
        return newList;
    }
    
    /**
     * Like getNonDuplicatedDiveList, but also skips dives of the new log that are already contained in the growing result list.
     * 
     * @param existingLog Previous created list
     * @param newLog dives to be added
     * @return the sorted list of all dives without duplicates
     */
    public static List<Dive> getNonDuplicatedImportDiveList(List<Dive> existingLog, List<Dive> newLog) {
        // Existing dives are copied in first, so the second scan below sees them as well as the
        // new dives accepted so far.
        List<Dive> newList = new Vector<Dive>(0);
        newList.addAll(existingLog);
        for (int i = 0; i < newLog.size(); i++) {
            boolean inList = false;
            Dive newD = newLog.get(i);
            for (int j = 0; j < existingLog.size(); j++) {
                Dive existingD = existingLog.get(j);
                if ((inList = compareDives(newD, existingD))) {
                    break;
                }
            }
            // This scan covers existingLog again plus the dives already added from newLog, and its
            // result replaces inList; e.g. newLog [A, A] against an empty existingLog yields [A].
            for (int j = 0; j < newList.size(); j++) {
                Dive existingD = newList.get(j);
                if ((inList = compareDives(newD, existingD))) {
                    break;
                }
            }
            // A null new dive matches nothing under compareDives and is dropped by the null test.
            if (!inList && newD != null) {
                newList.add(newD);
            }
        }
        // Sorted with the same stable natural ordering as getNonDuplicatedDiveList.
        Collections.sort(newList);
        return newList;
    }
    
    /**
     * Property Reader Methods 
     */

    public static Number getPropertyFromDive(int property, Dive dive) throws DictionaryException, ProfileReaderException {
        // Dispatches on the runtime type, the first matching instanceof winning; an unknown type
        // throws with the Resources string under key mf.cb.computer.other. The reader's Object is
        // cast to Number, so a key whose reader returns an array, vector or Apnea throws
        // ClassCastException here, while a null result passes through.
        Number propertyObj = null;
        if (dive instanceof Aladin13Dive) {
            propertyObj = (Number) readFromAladin13(property, (Aladin13Dive) dive);
        } else if (dive instanceof Aladin20Dive) {
            propertyObj = (Number) readFromAladin20(property, (Aladin20Dive) dive);
        } else if (dive instanceof GalileoDive) {
            propertyObj = (Number) readFromGalileo(property, (GalileoDive) dive);
        } else if (dive instanceof GalileoTmxDive) {
            propertyObj = (Number) readFromGalileoTmx(property, (GalileoTmxDive) dive);
        } else if (dive instanceof SmartProDive) {
            propertyObj = (Number) readFromSmartPro(property, (SmartProDive) dive);
        } else if (dive instanceof SmartComDive) {
            propertyObj = (Number) readFromSmartCom(property, (SmartComDive) dive);
        } else if (dive instanceof SmartZDive) {
            propertyObj = (Number) readFromSmartZ(property, (SmartZDive) dive);
        } else if (dive instanceof SmartTecDive) {
            propertyObj = (Number) readFromSmartTec(property, (SmartTecDive) dive);
        } else
            throw new DictionaryException(Resources.getString("mf.cb.computer.other"));
        return propertyObj;
    }


    /**
     * Seven types get a fixed name, GalileoTmxDive asks TCUtils for a name by device number, and
     * an unknown type gets a Resources string instead of an exception.
     */
    public static String getDCName(Dive dive) throws DictionaryException, ProfileReaderException {
        String nameOfDC = null;
        if (dive instanceof Aladin13Dive) {
            nameOfDC = "Aladin 13";
        } else if (dive instanceof Aladin20Dive) {
            nameOfDC = "Aladin 20";
        } else if (dive instanceof GalileoDive) {
            nameOfDC = "Galileo";
        } else if (dive instanceof GalileoTmxDive) {
            nameOfDC = TCUtils.getDeviceName(getDeviceNumber(dive));
        } else if (dive instanceof SmartProDive) {
            nameOfDC = "Smart Pro";
        } else if (dive instanceof SmartComDive) {
            nameOfDC = "Smart Com";
        } else if (dive instanceof SmartZDive) {
            nameOfDC = "Smart Z";
        } else if (dive instanceof SmartTecDive) {
            nameOfDC = "Smart Tec";
        } else
            nameOfDC = Resources.getString("mf.txt.computer.other");
        return nameOfDC;
    }

    /**
     * This method returns the manufacturer of the DC according UDDF data
     * 
     * @param dive
     * @return SCUBAPRO-UWATEC or unknown
     * @throws DictionaryException
     * @throws ProfileReaderException
     */
    public static String getManufactor(Dive dive) throws DictionaryException, ProfileReaderException {
        // Each of the eight known types gets the same fixed string and every other dive gets
        // "unknown"; this body throws nothing.
        String manufactor = null;
        if (dive instanceof Aladin13Dive) {
            manufactor = "SCUBAPRO-UWATEC";
        } else if (dive instanceof Aladin20Dive) {
            manufactor = "SCUBAPRO-UWATEC";
        } else if (dive instanceof GalileoDive) {
            manufactor = "SCUBAPRO-UWATEC";
        } else if (dive instanceof GalileoTmxDive) {
            manufactor = "SCUBAPRO-UWATEC";
        } else if (dive instanceof SmartProDive) {
            manufactor = "SCUBAPRO-UWATEC";
        } else if (dive instanceof SmartComDive) {
            manufactor = "SCUBAPRO-UWATEC";
        } else if (dive instanceof SmartZDive) {
            manufactor = "SCUBAPRO-UWATEC";
        } else if (dive instanceof SmartTecDive) {
            manufactor = "SCUBAPRO-UWATEC";
        } else
            manufactor = "unknown";
        return manufactor;
    }


    /**
     * Reads DC_DATA through the reader for the dive's type and casts it to a boxed Byte array;
     * getBinary reads the same key as a primitive byte array.
     */
    public static Byte[] getDCData(Dive dive) throws DictionaryException, ProfileReaderException {
        Byte[] DCData;
        if (dive instanceof Aladin13Dive) {
            DCData = (Byte[]) readFromAladin13(DC_DATA, (Aladin13Dive) dive);
        } else if (dive instanceof Aladin20Dive) {
            DCData = (Byte[]) readFromAladin20(DC_DATA, (Aladin20Dive) dive);
        } else if (dive instanceof GalileoDive) {
            DCData = (Byte[]) readFromGalileo(DC_DATA, (GalileoDive) dive);
        } else if (dive instanceof GalileoTmxDive) {
            DCData = (Byte[]) readFromGalileoTmx(DC_DATA, (GalileoTmxDive) dive);
        } else if (dive instanceof SmartProDive) {
            DCData = (Byte[]) readFromSmartPro(DC_DATA, (SmartProDive) dive);
        } else if (dive instanceof SmartComDive) {
            DCData = (Byte[]) readFromSmartCom(DC_DATA, (SmartComDive) dive);
        } else if (dive instanceof SmartZDive) {
            DCData = (Byte[]) readFromSmartZ(DC_DATA, (SmartZDive) dive);
        } else if (dive instanceof SmartTecDive) {
            DCData = (Byte[]) readFromSmartTec(DC_DATA, (SmartTecDive) dive);
        } else {
            throw new DictionaryException(Resources.getString("mf.cb.computer.other"));
        }
        return DCData;
    }

    /**
     * Only the GalileoTmxDive, Aladin20Dive and GalileoDive readers have an APNEA case. The record
     * can be null, which the APNEA_* keys in those readers turn into 0.
     */
    public static Apnea getApnea(Dive dive) throws ProfileReaderException, DictionaryException {
        if (dive instanceof GalileoTmxDive) {
            return (Apnea)readFromGalileoTmx(APNEA, (GalileoTmxDive) dive);
        } else if (dive instanceof Aladin20Dive) {
            return (Apnea)readFromAladin20(APNEA, (Aladin20Dive) dive);
        } else if (dive instanceof GalileoDive) {
            return (Apnea)readFromGalileo(APNEA, (GalileoDive) dive);
        } else 
            throw new DictionaryException(Resources.getString("mf.cb.computer.other"));
    }


    /**
     * Same dispatch as getDCData, with the DC_DATA value cast to byte[].
     */
    public static byte[] getBinary(Dive dive) throws DictionaryException, ProfileReaderException {

        byte[] DCData;
        if (dive instanceof Aladin13Dive) {
            DCData = (byte[]) readFromAladin13(DC_DATA, (Aladin13Dive) dive);
        } else if (dive instanceof Aladin20Dive) {
            DCData = (byte[]) readFromAladin20(DC_DATA, (Aladin20Dive) dive);
        } else if (dive instanceof GalileoDive) {
            DCData = (byte[]) readFromGalileo(DC_DATA, (GalileoDive) dive);
        } else if (dive instanceof GalileoTmxDive) {
            DCData = (byte[]) readFromGalileoTmx(DC_DATA, (GalileoTmxDive) dive);
        } else if (dive instanceof SmartProDive) {
            DCData = (byte[]) readFromSmartPro(DC_DATA, (SmartProDive) dive);
        } else if (dive instanceof SmartComDive) {
            DCData = (byte[]) readFromSmartCom(DC_DATA, (SmartComDive) dive);
        } else if (dive instanceof SmartZDive) {
            DCData = (byte[]) readFromSmartZ(DC_DATA, (SmartZDive) dive);
        } else if (dive instanceof SmartTecDive) {
            DCData = (byte[]) readFromSmartTec(DC_DATA, (SmartTecDive) dive);
        } else {
            throw new DictionaryException(Resources.getString("mf.cb.computer.other"));
        }
        return DCData;
    
    }


    /**
     * DEV_TYPE_NR maps to each reader's getDevice(), the same getter getDeviceNumber reads, here
     * boxed as Byte; an unknown type throws.
     */
    public static Byte getDeviceTypeNo(Dive dive) throws DictionaryException, ProfileReaderException {
        Byte deviceTypeNo;
        if (dive instanceof Aladin13Dive) {
            deviceTypeNo = (Byte) readFromAladin13(DEV_TYPE_NR, (Aladin13Dive) dive);
        } else if (dive instanceof Aladin20Dive) {
            deviceTypeNo = (Byte) readFromAladin20(DEV_TYPE_NR, (Aladin20Dive) dive);
        } else if (dive instanceof GalileoDive) {
            deviceTypeNo = (Byte) readFromGalileo(DEV_TYPE_NR, (GalileoDive) dive);
        } else if (dive instanceof GalileoTmxDive) {
            deviceTypeNo = (Byte) readFromGalileoTmx(DEV_TYPE_NR, (GalileoTmxDive) dive);
        } else if (dive instanceof SmartProDive) {
            deviceTypeNo = (Byte) readFromSmartPro(DEV_TYPE_NR, (SmartProDive) dive);
        } else if (dive instanceof SmartComDive) {
            deviceTypeNo = (Byte) readFromSmartCom(DEV_TYPE_NR, (SmartComDive) dive);
        } else if (dive instanceof SmartZDive) {
            deviceTypeNo = (Byte) readFromSmartZ(DEV_TYPE_NR, (SmartZDive) dive);
        } else if (dive instanceof SmartTecDive) {
            deviceTypeNo = (Byte) readFromSmartTec(DEV_TYPE_NR, (SmartTecDive) dive);
        } else {
            throw new DictionaryException(Resources.getString("mf.cb.computer.other"));
        }
        return deviceTypeNo;
    }


    /**
     * The Point3f (x, y, z) vector containing the data points for the different dive profile frequencies
     * 
     * @param property supplied as defined DiveDictionary.FREQ_***
     * @param dive concrete dive for which the information is retrieved
     * @return
     * @throws ProfileReaderException
     * @throws DictionaryException
     */
    public static Vector<Point3f> getTrendFrequency(int property, Dive dive) throws ProfileReaderException, DictionaryException {
        // The cast to Vector<Point3f> is unchecked. A reader that returns null for an unsupported
        // series passes null through, and a key the reader has no case for throws
        // DictionaryException.
        if (dive instanceof Aladin13Dive) {
            return (Vector<Point3f>) readFromAladin13(property, (Aladin13Dive) dive);
        } else if (dive instanceof Aladin20Dive) {
            return (Vector<Point3f>) readFromAladin20(property, (Aladin20Dive) dive);
        } else if (dive instanceof GalileoDive) {
            return (Vector<Point3f>) readFromGalileo(property, (GalileoDive) dive);
        } else if (dive instanceof GalileoTmxDive) {
            return (Vector<Point3f>) readFromGalileoTmx(property, (GalileoTmxDive) dive);
        } else if (dive instanceof SmartProDive) {
            return (Vector<Point3f>) readFromSmartPro(property, (SmartProDive) dive);
        } else if (dive instanceof SmartComDive) {
            return (Vector<Point3f>) readFromSmartCom(property, (SmartComDive) dive);
        } else if (dive instanceof SmartZDive) {
            return (Vector<Point3f>) readFromSmartZ(property, (SmartZDive) dive);
        } else if (dive instanceof SmartTecDive) {
            return (Vector<Point3f>) readFromSmartTec(property, (SmartTecDive) dive);
        } else 
            throw new DictionaryException(Resources.getString("mf.cb.computer.other"));
    }


    /**
     * A Boolean vector is offered
     * 
     * @param property supplied as defined DiveDictionary.FREQ_***
     * @param dive concrete dive for which the information is retrieved
     * @return
     * @throws ProfileReaderException
     * @throws DictionaryException
     */
    public static Vector<Boolean> getAlarmTrend(int property, Dive dive) throws ProfileReaderException, DictionaryException {
        // Readers build these with Vector<Boolean>, so the runtime cast to Vector succeeds. The
        // four Smart readers return null for FREQ_ALARM_BOOKMARKS, and the Aladin readers take
        // bookmarks from a different bit than the Galileo readers.
        if (dive instanceof Aladin13Dive) {
            return (Vector<Boolean>) readFromAladin13(property, (Aladin13Dive) dive);
        } else if (dive instanceof Aladin20Dive) {
            return (Vector<Boolean>) readFromAladin20(property, (Aladin20Dive) dive);
        } else if (dive instanceof GalileoDive) {
            return (Vector<Boolean>) readFromGalileo(property, (GalileoDive) dive);
        } else if (dive instanceof GalileoTmxDive) {
            return (Vector<Boolean>) readFromGalileoTmx(property, (GalileoTmxDive) dive);
        } else if (dive instanceof SmartProDive) {
            return (Vector<Boolean>) readFromSmartPro(property, (SmartProDive) dive);
        } else if (dive instanceof SmartComDive) {
            return (Vector<Boolean>) readFromSmartCom(property, (SmartComDive) dive);
        } else if (dive instanceof SmartZDive) {
            return (Vector<Boolean>) readFromSmartZ(property, (SmartZDive) dive);
        } else if (dive instanceof SmartTecDive) {
            return (Vector<Boolean>) readFromSmartTec(property, (SmartTecDive) dive);
        } else 
            throw new DictionaryException(Resources.getString("mf.cb.computer.other"));
    }
    
    
    /**
     * Returns the compass bearings as a short array, 511 where no new bearing was taken.
     * 
     * @param dive
     * @return null for dives without compass data
     * @throws DictionaryException
     * @throws ProfileReaderException
     */
    public static short[] getCompassTrend(Dive dive) throws DictionaryException, ProfileReaderException {
        // Only the GalileoDive and GalileoTmxDive readers produce a compass list; other types
        // leave bearing null and get null back.
        List<Short> bearing = null;
        if (dive instanceof GalileoDive) {
            bearing = (List<Short>) readFromGalileo(FREQ_COMPASS, (GalileoDive) dive);
        } else if (dive instanceof GalileoTmxDive) {
            bearing = (List<Short>) readFromGalileoTmx(FREQ_COMPASS, (GalileoTmxDive) dive);
        }
        short[] result = null;
        // The Short list is copied element by element into a new array; an empty list gives an
        // empty array, not null.
        if (bearing != null) {
            result = new short[bearing.size()];
            for (int i = 0; i < bearing.size(); i++) {
                result[i] = bearing.get(i).shortValue();
            }
        } 
        return result;
    }

    /**
     * A delivered integer vector has to be interpreted depending on the used property (e.g. tank pressure).
     * 
     * @param property supplied as defined DiveDictionary.FREQ_***
     * @param dive concrete dive for which the information is retrieved
     * @return
     * @throws DictionaryException
     * @throws ProfileReaderException
     */
    public static int[] getTrendRawFrequency(int property, Dive dive) throws DictionaryException, ProfileReaderException {
        // Cast to int[], which holds for keys answered with an int array, such as
        // FREQ_WATER_PRESSURE and FREQ_TANK_PRESSURE_1_RAW. A key answered with a vector, a
        // short[] or a byte[] throws ClassCastException, and a null result passes through.
        int[] trend;
        if (dive instanceof Aladin13Dive) {
            trend = (int[]) readFromAladin13(property, (Aladin13Dive) dive);
        } else if (dive instanceof Aladin20Dive) {
            trend = (int[]) readFromAladin20(property, (Aladin20Dive) dive);
        } else if (dive instanceof GalileoDive) {
            trend = (int[]) readFromGalileo(property, (GalileoDive) dive);
        } else if (dive instanceof GalileoTmxDive) {
            trend = (int[]) readFromGalileoTmx(property, (GalileoTmxDive) dive);
        } else if (dive instanceof SmartProDive) {
            trend = (int[]) readFromSmartPro(property, (SmartProDive) dive);
        } else if (dive instanceof SmartComDive) {
            trend = (int[]) readFromSmartCom(property, (SmartComDive) dive);
        } else if (dive instanceof SmartZDive) {
            trend = (int[]) readFromSmartZ(property, (SmartZDive) dive);
        } else if (dive instanceof SmartTecDive) {
            trend = (int[]) readFromSmartTec(property, (SmartTecDive) dive);
        } else 
            throw new DictionaryException(Resources.getString("mf.cb.computer.other"));
        return trend;
    }

    /**
     * Returns the raw, unnormalized depth trend of the dive (FREQ_WATER_PRESSURE).
     * 
     * @param dive concrete dive for which the information is retrieved
     * @return
     * @throws DictionaryException
     * @throws ProfileReaderException
     */
    public static int[] getWaterPressure(Dive dive) throws DictionaryException, ProfileReaderException {
        // Every reader answers FREQ_WATER_PRESSURE with its raw depth trend, the values before
        // createDepthTrend subtracts the first sample.
        int[] pressure;
        if (dive instanceof Aladin13Dive) {
            pressure = (int[]) readFromAladin13(FREQ_WATER_PRESSURE, (Aladin13Dive) dive);
        } else if (dive instanceof Aladin20Dive) {
            pressure = (int[]) readFromAladin20(FREQ_WATER_PRESSURE, (Aladin20Dive) dive);
        } else if (dive instanceof GalileoDive) {
            pressure = (int[]) readFromGalileo(FREQ_WATER_PRESSURE, (GalileoDive) dive);
        } else if (dive instanceof GalileoTmxDive) {
            pressure = (int[]) readFromGalileoTmx(FREQ_WATER_PRESSURE, (GalileoTmxDive) dive);
        } else if (dive instanceof SmartProDive) {
            pressure = (int[]) readFromSmartPro(FREQ_WATER_PRESSURE, (SmartProDive) dive);
        } else if (dive instanceof SmartComDive) {
            pressure = (int[]) readFromSmartCom(FREQ_WATER_PRESSURE, (SmartComDive) dive);
        } else if (dive instanceof SmartZDive) {
            pressure = (int[]) readFromSmartZ(FREQ_WATER_PRESSURE, (SmartZDive) dive);
        } else if (dive instanceof SmartTecDive) {
            pressure = (int[]) readFromSmartTec(FREQ_WATER_PRESSURE, (SmartTecDive) dive);
        } else 
            throw new DictionaryException(Resources.getString("mf.cb.computer.other"));
        return pressure;
    }

    /**
     * index for used tank according tank log
     * 
     * @param dive concrete dive for which the information is retrieved
     * @return
     * @throws DictionaryException
     * @throws ProfileReaderException
     */
    public static byte[] getTankUsed(Dive dive) throws DictionaryException, ProfileReaderException {
        // Only GalileoDive, GalileoTmxDive, Aladin20Dive and SmartTecDive are accepted; other
        // types throw here without reaching a reader.
        byte[] trend;
        if (dive instanceof GalileoDive) {
            trend = (byte[]) readFromGalileo(FREQ_TANK_USED, (GalileoDive) dive);
        } else if (dive instanceof GalileoTmxDive) {
            trend = (byte[]) readFromGalileoTmx(FREQ_TANK_USED, (GalileoTmxDive) dive);
        } else if (dive instanceof Aladin20Dive) {
            trend = (byte[]) readFromAladin20(FREQ_TANK_USED, (Aladin20Dive) dive);
        } else if (dive instanceof SmartTecDive) {
            trend = (byte[]) readFromSmartTec(FREQ_TANK_USED, (SmartTecDive) dive);
        } else 
            throw new DictionaryException(Resources.getString("mf.cb.computer.other"));
        return trend;
    }

    /**
     * Accepts the same four types as getTankUsed. The readers build it with createModTrend, which
     * gives null for an empty bottle list or a failed lookup, and getModPointsTrend also gives
     * null for an empty depth trend.
     */
    public static Vector<Point3f> getModTrend(Dive dive) throws DictionaryException, ProfileReaderException {
        Vector<Point3f> trend;
        if (dive instanceof GalileoDive) {
            trend = (Vector<Point3f>) readFromGalileo(FREQ_MAX_OPERATION_DEPTH, (GalileoDive) dive);
        } else if (dive instanceof GalileoTmxDive) {
            trend = (Vector<Point3f>) readFromGalileoTmx(FREQ_MAX_OPERATION_DEPTH, (GalileoTmxDive) dive);
        } else if (dive instanceof Aladin20Dive) {
            trend = (Vector<Point3f>) readFromAladin20(FREQ_MAX_OPERATION_DEPTH, (Aladin20Dive) dive);
        } else if (dive instanceof SmartTecDive) {
            trend = (Vector<Point3f>) readFromSmartTec(FREQ_MAX_OPERATION_DEPTH, (SmartTecDive) dive);
        } else 
            throw new DictionaryException(Resources.getString("mf.cb.computer.other"));
        return trend;
    }

    /**
     * One Integer per tank-used sample, mostly 0 with a MOD value where a tank stayed in use long
     * enough; null for an empty depth trend or any failure inside createModValueTrend.
     */
    public static Vector<Integer> getModValueTrend(Dive dive) throws DictionaryException, ProfileReaderException {
        Vector<Integer> trend;
        if (dive instanceof GalileoDive) {
            trend = (Vector<Integer>) readFromGalileo(FREQ_MAX_OPERATION_DEPTH_VALUES, (GalileoDive) dive);
        } else if (dive instanceof GalileoTmxDive) {
            trend = (Vector<Integer>) readFromGalileoTmx(FREQ_MAX_OPERATION_DEPTH_VALUES, (GalileoTmxDive) dive);
        } else if (dive instanceof Aladin20Dive) {
            trend = (Vector<Integer>) readFromAladin20(FREQ_MAX_OPERATION_DEPTH_VALUES, (Aladin20Dive) dive);
        } else if (dive instanceof SmartTecDive) {
            trend = (Vector<Integer>) readFromSmartTec(FREQ_MAX_OPERATION_DEPTH_VALUES, (SmartTecDive) dive);
        } else 
            throw new DictionaryException(Resources.getString("mf.cb.computer.other"));
        return trend;
    }
    
    @Deprecated
    public static Vector<String> getModTextTrend(Dive dive) throws DictionaryException, ProfileReaderException {
        Vector<String> trend;
        if (dive instanceof GalileoDive) {
            trend = (Vector<String>) readFromGalileo(FREQ_MAX_OPERATION_DEPTH_VALUES, (GalileoDive) dive);
        } else if (dive instanceof GalileoTmxDive) {
            trend = (Vector<String>) readFromGalileoTmx(FREQ_MAX_OPERATION_DEPTH_VALUES, (GalileoTmxDive) dive);
        } else if (dive instanceof Aladin20Dive) {
            trend = (Vector<String>) readFromAladin20(FREQ_MAX_OPERATION_DEPTH_VALUES, (Aladin20Dive) dive);
        } else if (dive instanceof SmartTecDive) {
            trend = (Vector<String>) readFromSmartTec(FREQ_MAX_OPERATION_DEPTH_VALUES, (SmartTecDive) dive);
        } else 
            throw new DictionaryException(Resources.getString("mf.cb.computer.other"));
        return trend;
    }


    /**
     * Raw per-sample alarm bytes for five types; the Galileo-type readers also read bit value 8 of
     * these bytes in createRbtTrend to mark RBT samples invalid.
     */
    public static byte[] getAlarmTrend3(Dive dive) throws DictionaryException, ProfileReaderException {
        byte[] trend;
        if (dive instanceof GalileoDive) {
            trend = (byte[]) readFromGalileo(FREQ_ALARMS_3, (GalileoDive) dive);
        } else if (dive instanceof GalileoTmxDive) {
            trend = (byte[]) readFromGalileoTmx(FREQ_ALARMS_3, (GalileoTmxDive) dive);
        } else if (dive instanceof Aladin20Dive) {
            trend = (byte[]) readFromAladin20(FREQ_ALARMS_3, (Aladin20Dive) dive);
        } else if (dive instanceof SmartTecDive) {
            trend = (byte[]) readFromSmartTec(FREQ_ALARMS_3, (SmartTecDive) dive);
        } else if (dive instanceof SmartZDive) {
            trend = (byte[]) readFromSmartZ(FREQ_ALARMS_3, (SmartZDive) dive);
        } else 
            throw new DictionaryException(Resources.getString("mf.cb.computer.other"));
        return trend;
    }

    /**
     * Maps each key to a GalileoDive getter and boxes primitives as Integer, Short, Long or Byte.
     * The box type varies per key, so callers go through Number instead of casting to one wrapper.
     * Series keys return Point3f or Boolean vectors, raw arrays, a compass list or MOD series;
     * SETTINGS_3, FREQ_SKIN_RAW and any other key without a case throw DictionaryException.
     */
    private static Object readFromGalileo(int property, GalileoDive reader) throws DictionaryException {
        switch (property) {
        case IMMERSION:
            // Boxed as Long; toString and compareDives convert it with
            // DateUtils.getImmersionToTime.
            return new Long(reader.getImmersion());
        case TIME:
            return new Integer(reader.getDiveTime());
        case MAX_DEPTH:
            return new Integer(reader.getMaxDepth());
        case INTERVAL:
            return new Integer(reader.getInterval());
        case DESAT_BEFORE:
            return new Integer(reader.getDesatBefore());
        case AVG_DEPTH:
            return new Integer(reader.getAvgDepth());
        case ALTITUDE_CLASS:
            return new Integer(reader.getAltitudeClass());
        case MB_LEVEL:
            return new Short(reader.getMbLevel());
        case AIR_TEMP:
            return new Short(reader.getAirTemp());
        case MIN_TEMP:
            return new Short(reader.getMinTemp());
        case MAX_TEMP:
            return new Short(reader.getMaxTemp());
        case UTC_DIFFERENCE:
            return new Byte(reader.getUtcDifference());
        case REPETITIVE_NO:
            return new Short(reader.getRepetitiveNo());
        case BATTERY_QUALITY:
            return new Short(reader.getBatteryQuality());
        case WARNINGS:
            return new Integer(reader.getWarnings());
        case AVG_HEART_RT:
            return new Short(reader.getAvgHeartRt());
        case MAX_HEART_RT:
            return new Short(reader.getMaxHeartRt());
        case MIN_HEART_RT:
            return new Short(reader.getMinHeartRt());
        case FINAL_MB_LEVEL:
            return new Short(reader.getFinalMBLevel());
        case CNS_AFTER:
            return new Integer(reader.getCnsAfter());
        case SAFETY_STOP_TIMER:
            return new Short(reader.getSafetyStopTimer());
        case ASCENT_SPEED:
            return new Short(reader.getAscentSpeed());
        case SET_MAX_HEART_RT:
            return new Short(reader.getSetMaxHeartRt());
        case SET_BASE_HEART_RT:
            return new Short(reader.getBaseHeartRt());
        case DEPTH_LIMIT:
            return new Integer(reader.getDepthLimit());
        case TIME_LIMIT:
            return new Integer(reader.getTimeLimit());
        case TANK_WARNING:
            return new Integer(reader.getTankWarning());
        case TANK_RESERVE:
            return new Integer(reader.getTankReserve());
        case WORK_SENSTIVITY:
            return new Integer(reader.getWorkSensitivity());
        case NO_FLY_BEFORE:
            return new Integer(reader.getNoFlyBefore());
        case SETTINGS_1:
            // Boxed as Long; isFlagSet then keeps only its low 32 bits.
            return new Long(reader.getSettings1());
        case SETTINGS_2:
            return new Long(reader.getSettings2());
        case FEATURE_SET:
            return new Long(reader.getFeatureSet());
        case DECO_TEMP:
            return new Integer(reader.getDecoTemp());
        case GALILEO_TYPE:
            // Boxed as Byte so isGalileoTypeSet can take byteValue without loss.
            return new Byte(reader.getGalileoType());
        case DEV_ID:
            // Returned as the entity gives it, without boxing by the switch.
            return reader.getDeviceID();
        case DEV_TYPE_NR:
            return reader.getDevice();
        case DC_DATA:
            return reader.getDcData();
        case SWIM_STROKES:
            return new Short(reader.getSwimStrokes());
        case SWIM_DISTANCE:
            return new Integer(reader.getSwimDistance());
        case SWIM_DURATION:
            return new Long(reader.getSwimDuration());
        case STEPS:
            return new Long(reader.getSportSteps());
        case STEPS_PERHOUR:
            return new Long(reader.getSportAvgSteps());
        case SPORT_DURATION:
            return new Long(reader.getSportDuration());
        case ASCENT:
            return new Long(reader.getSportAscent());
        case DESCENT:
            return new Long(reader.getSportDescent());
        case MAX_ALTITUDE:
            return new Integer(reader.getSportMaxAltitude());
        case MIN_ALTITUDE:
            return new Integer(reader.getSportMinAltitude());
        case VARIABLE_1:
            return new Integer(reader.getVariable1());
        case VARIABLE_2:
            return new Integer(reader.getVariable2());
        case VARIABLE_3:
            return new Integer(reader.getVariable3());
        case VARIABLE_4:
            return new Long(reader.getVariable4());
        case VARIABLE_5:
            return new Long(reader.getVariable5());
        case VARIABLE_6:
            return new Long(reader.getVariable6());
        case VARIABLE_7:
            return new Long(reader.getVariable7());
        case VARIABLE_8:
            return new Long(reader.getVariable8());
        case VARIABLE_9:
            return new Long(reader.getVariable9());
        case VARIABLE_10:
            return new Long(reader.getVariable10());
        case VARIABLE_11:
            return new Long(reader.getVariable11());
        case VARIABLE_12:
            return new Long(reader.getVariable12());
        case VARIABLE_13:
            return new Long(reader.getVariable13());
        case APNEA:
            return reader.getApnea();
        // The apnea-derived keys return 0 when the dive has no apnea record; the local short or
        // int is autoboxed on return.
        case APNEA_WATERDENSITY: {
            short result = 0;
            if (reader.getApnea() != null)
                result = reader.getApnea().getWaterDensity();
            return result;
        }
        case APNEA_COUNTS: {
            int counts = 0;
            if (reader.getApnea() != null)
                counts = reader.getApnea().getCounts();
            return counts;
        }
        case APNEA_LONGEST: {
            int longest = 0;
            if (reader.getApnea() != null)
                longest = reader.getApnea().getLongest();
            return longest;
        }
        // Counts raw heart samples, 0 for a null trend.
        case HEART_FREQ_COUNTS: {
            int heartTrendLength = 0;
            if (reader.getHeartTrend() != null)
                heartTrendLength = reader.getHeartTrend().length;
            return heartTrendLength;
        }
        case FREQ_DEPTH:
            // FREQ_DEPTH needs a non-null depth trend; createDepthTrend has no null check.
            return createDepthTrend(reader.getDepthTrend());
        case FREQ_WATER:
            return createWaterTrend(reader.getWaterTrend());
        case FREQ_RBT:
            // Alarm trend 3 is passed along so samples with its bit value 8 are marked invalid.
            return createRbtTrend(reader.getRbtTrend(), reader.getAlarmTrend3());
        case FREQ_TANK_PRESSURE_1:
            try {
                // Only the first bottle's pressure trend is used; an empty bottle list makes
                // get(0) throw and the series becomes null.
                return createTankTrend(reader.getEquipment().getBottles().get(0).getPressureTrend());
            } catch (IndexOutOfBoundsException e) {
                logger.debug("Bottle info null");
                return null;
            }
        case FREQ_TANK_PRESSURE_1_RAW:
            try {
                // Returns the first bottle's int trend. On an empty list a placeholder bottle is
                // appended to the list getBottles returns before null is returned, so a later call
                // finds a bottle 0.
                return reader.getEquipment().getBottles().get(0).getPressureTrend();
            } catch (IndexOutOfBoundsException e) {
                if(reader.getEquipment().getBottles().size() == 0)
                    reader.getEquipment().getBottles().add( addMissingBottle() );
                return null;
            }
        case FREQ_HEART:
            return createHeartTrend(reader.getHeartTrend());
        case FREQ_COMPASS:
            return createCompassTrend(reader.getCompassTrend());
        case FREQ_SKIN:
            return createSkinTrend(reader.getSkinTrend());
        case FREQ_ALTITUDE:
            // The altitude series plots the depth trend values without the start offset used for
            // FREQ_DEPTH.
            return createAltitudeTrend(reader.getDepthTrend());
        case FREQ_WATER_PRESSURE:
            // The raw depth trend array as stored, for getWaterPressure and getTrendRawFrequency.
            return reader.getDepthTrend();
        case FREQ_WORKLOAD:
            // Work load taken from the low three bits of alarm trend 2, scaled by 10.
            return createWorkloadTrend(reader.getAlarmTrend2());
        case FREQ_TANK_USED:
            return reader.getTankUsedTrend();
        case FREQ_HEART_RAW:
            return reader.getHeartTrend();
        case FREQ_ALARMS_3:
            return reader.getAlarmTrend3();
        case FREQ_ALARM_BOOKMARKS:
            // The four alarm series all come from getAlarmTrend, each masking a different bit of
            // the low nibble.
            return createBookmarkTrend(reader.getAlarmTrend());
        case FREQ_ALARM_BEEPS:
            return createAlarmBeepTrend(reader.getAlarmTrend());
        case FREQ_ALARM_ATTENTION:
            return createAttentionBeepTrend(reader.getAlarmTrend());
        case FREQ_ALARM_WORKLOAD:
            return createWorkloadAlarmTrend(reader.getAlarmTrend());
        case FREQ_MAX_OPERATION_DEPTH:
            // MOD series combine the tank-used trend, the bottle list and twice the first depth
            // sample as ambient value.
            return getModPointsTrend(reader.getTankUsedTrend(), reader.getEquipment().getBottles(), reader.getDepthTrend());
        case FREQ_MAX_OPERATION_DEPTH_VALUES:
            return getModIntegerTrend(reader.getTankUsedTrend(), reader.getEquipment().getBottles(), reader.getDepthTrend());
        default:
            // Unknown keys end here with the numeric key at the start of the message.
            throw new DictionaryException( property + " not supported by this Dive Computer");
        }
    }

    /**
     * Same mapping as readFromGalileo plus SETTINGS_3, the gradient factor, skin, no-stop, deco
     * and TAT header keys and the raw skin series; no other reader in this class answers those
     * keys.
     */
    private static Object readFromGalileoTmx(int property, GalileoTmxDive reader) throws DictionaryException {
        switch (property) {
        case IMMERSION:
            return new Long(reader.getImmersion());
        case TIME:
            return new Integer(reader.getDiveTime());
        case MAX_DEPTH:
            return new Integer(reader.getMaxDepth());
        case INTERVAL:
            return new Integer(reader.getInterval());
        case DESAT_BEFORE:
            return new Integer(reader.getDesatBefore());
        case AVG_DEPTH:
            return new Integer(reader.getAvgDepth());
        case ALTITUDE_CLASS:
            return new Integer(reader.getAltitudeClass());
        case MB_LEVEL:
            return new Short(reader.getMbLevel());
        case AIR_TEMP:
            return new Short(reader.getAirTemp());
        case MIN_TEMP:
            return new Short(reader.getMinTemp());
        case MAX_TEMP:
            return new Short(reader.getMaxTemp());
        case UTC_DIFFERENCE:
            return new Byte(reader.getUtcDifference());
        case REPETITIVE_NO:
            return new Short(reader.getRepetitiveNo());
        case BATTERY_QUALITY:
            return new Short(reader.getBatteryQuality());
        case WARNINGS:
            return new Integer(reader.getWarnings());
        case AVG_HEART_RT:
            return new Short(reader.getAvgHeartRt());
        case MAX_HEART_RT:
            return new Short(reader.getMaxHeartRt());
        case MIN_HEART_RT:
            return new Short(reader.getMinHeartRt());
        case FINAL_MB_LEVEL:
            return new Short(reader.getFinalMBLevel());
        case CNS_AFTER:
            return new Integer(reader.getCnsAfter());
        case SAFETY_STOP_TIMER:
            return new Short(reader.getSafetyStopTimer());
        case ASCENT_SPEED:
            return new Short(reader.getAscentSpeed());
        case SET_MAX_HEART_RT:
            return new Short(reader.getSetMaxHeartRt());
        case SET_BASE_HEART_RT:
            return new Short(reader.getBaseHeartRt());
        case DEPTH_LIMIT:
            return new Integer(reader.getDepthLimit());
        case TIME_LIMIT:
            return new Integer(reader.getTimeLimit());
        case TANK_WARNING:
            return new Integer(reader.getTankWarning());
        case TANK_RESERVE:
            return new Integer(reader.getTankReserve());
        case WORK_SENSTIVITY:
            return new Integer(reader.getWorkSensitivity());
        case NO_FLY_BEFORE:
            return new Integer(reader.getNoFlyBefore());
        case SETTINGS_1:
            return new Long(reader.getSettings1());
        case SETTINGS_2:
            return new Long(reader.getSettings2());
        // The only SETTINGS_3 case in this class, so every isFlag3Set predicate depends on this
        // reader.
        case SETTINGS_3:
            return new Long(reader.getSettings3());
        case FEATURE_SET:
            return new Long(reader.getFeatureSet());
        case DECO_TEMP:
            return new Integer(reader.getDecoTemp());
        case GALILEO_TYPE:
            return new Byte(reader.getGalileoType());
        case DEV_ID:
            return reader.getDeviceID();
        case DEV_TYPE_NR:
            return reader.getDevice();
        case DC_DATA:
            return reader.getDcData();
        case SWIM_STROKES:
            return new Short(reader.getSwimStrokes());
        case SWIM_DISTANCE:
            return new Integer(reader.getSwimDistance());
        case SWIM_DURATION:
            return new Long(reader.getSwimDuration());
        case STEPS:
            return new Long(reader.getSportSteps());
        case STEPS_PERHOUR:
            return new Long(reader.getSportAvgSteps());
        case SPORT_DURATION:
            return new Long(reader.getSportDuration());
        case ASCENT:
            return new Long(reader.getSportAscent());
        case DESCENT:
            return new Long(reader.getSportDescent());
        case MAX_ALTITUDE:
            return new Integer(reader.getSportMaxAltitude());
        case MIN_ALTITUDE:
            return new Integer(reader.getSportMinAltitude());
        case VARIABLE_1:
            return new Integer(reader.getVariable1());
        case VARIABLE_2:
            return new Integer(reader.getVariable2());
        case VARIABLE_3:
            return new Integer(reader.getVariable3());
        case VARIABLE_4:
            return new Long(reader.getVariable4());
        case VARIABLE_5:
            return new Long(reader.getVariable5());
        case VARIABLE_6:
            return new Long(reader.getVariable6());
        case VARIABLE_7:
            return new Long(reader.getVariable7());
        case VARIABLE_8:
            return new Long(reader.getVariable8());
        case VARIABLE_9:
            return new Long(reader.getVariable9());
        case VARIABLE_10:
            return new Long(reader.getVariable10());
        case VARIABLE_11:
            return new Long(reader.getVariable11());
        case VARIABLE_12:
            return new Long(reader.getVariable12());
        case VARIABLE_13:
            return new Long(reader.getVariable13());
        case APNEA:
            return reader.getApnea();
        case APNEA_WATERDENSITY: {
            short result = 0;
            if (reader.getApnea() != null)
                result = reader.getApnea().getWaterDensity();
            return result;
        }
        case APNEA_COUNTS: {
            int counts = 0;
            if (reader.getApnea() != null)
                counts = reader.getApnea().getCounts();
            return counts;
        }
        case APNEA_LONGEST: {
            int longest = 0;
            if (reader.getApnea() != null)
                longest = reader.getApnea().getLongest();
            return longest;
        }
        case HEART_FREQ_COUNTS: {
            int heartTrendLength = 0;
            if (reader.getHeartTrend() != null)
                heartTrendLength = reader.getHeartTrend().length;
            return heartTrendLength;
        }
        // Both factors feed isGradientFactorDiveMode, where either at 0 turns the mode off.
        case GRADIENTFACTOR_LOW:
            return new Integer(reader.getGradientFactorLow());
        case GRADIENTFACTOR_HIGH:
            return new Integer(reader.getGradientFactorHigh());
        case SKIN_AVG:
            return new Integer(reader.getSkinAvg());
        case SKIN_MAX:
            return new Integer(reader.getSkinMax());
        case SKIN_MIN:
            return new Integer(reader.getSkinMin());
        case NOSTOP_MIN:
            return new Integer(reader.getNoStopMin());
        case NOSTOP_MB_MIN:
            return new Integer(reader.getNoStopMbMin());
        case DECO_MAX:
            return new Integer(reader.getDecoMax());
        case DECO_MB_MAX:
            return new Integer(reader.getDecoMbMax());
        case TAT_MAX:
            return new Integer(reader.getTatMax());
        case TAT_MB_MAX:
            return new Integer(reader.getTatMbMax());
        case FREQ_DEPTH:
            return createDepthTrend(reader.getDepthTrend());
        case FREQ_WATER:
            return createWaterTrend(reader.getWaterTrend());
        case FREQ_RBT:
            return createRbtTrend(reader.getRbtTrend(), reader.getAlarmTrend3());
        // Null bottles are removed and the filtered copy is stored back into the equipment before
        // bottle 0 is read, so this call also changes the dive.
        case FREQ_TANK_PRESSURE_1: try {
            List<Bottle> bottles = filterNullBottles( reader.getEquipment().getBottles() );
            reader.getEquipment().setBottles( bottles );
            // After filtering, an empty list still makes get(0) throw, and the series becomes
            // null.
            return createTankTrend(reader.getEquipment().getBottles().get(0).getPressureTrend());
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
        // Unlike the other readers this also catches NullPointerException, e.g. when the first
        // bottle entry is null. A placeholder is appended only to an empty list, so a list whose
        // first entry is null stays as it is and null comes back; reading FREQ_TANK_PRESSURE_1
        // first removes such entries.
        case FREQ_TANK_PRESSURE_1_RAW: try {
            return reader.getEquipment().getBottles().get(0).getPressureTrend();
        } catch (IndexOutOfBoundsException e) {
            if(reader.getEquipment().getBottles().size() == 0)
                reader.getEquipment().getBottles().add( addMissingBottle() );
            return null;
        } catch (NullPointerException e) {
            if(reader.getEquipment().getBottles().size() == 0)
                reader.getEquipment().getBottles().add( addMissingBottle() );
            return null;
        }
        case FREQ_HEART:
            return createHeartTrend(reader.getHeartTrend());
        case FREQ_COMPASS:
            return createCompassTrend(reader.getCompassTrend());
        case FREQ_SKIN:
            return createSkinTrend(reader.getSkinTrend());
        // The raw short skin samples that isSkinNotZero scans.
        case FREQ_SKIN_RAW:
            return reader.getSkinTrend();
        case FREQ_ALTITUDE:
            return createAltitudeTrend(reader.getDepthTrend());
        case FREQ_WATER_PRESSURE:
            return reader.getDepthTrend();
        case FREQ_WORKLOAD:
            return createWorkloadTrend(reader.getAlarmTrend2());
        case FREQ_TANK_USED:
            return reader.getTankUsedTrend();
        case FREQ_HEART_RAW:
            return reader.getHeartTrend();
        case FREQ_ALARMS_3:
            return reader.getAlarmTrend3();
        case FREQ_ALARM_BOOKMARKS:
            return createBookmarkTrend(reader.getAlarmTrend());
        case FREQ_ALARM_BEEPS:
            return createAlarmBeepTrend(reader.getAlarmTrend());
        case FREQ_ALARM_ATTENTION:
            return createAttentionBeepTrend(reader.getAlarmTrend());
        case FREQ_ALARM_WORKLOAD:
            return createWorkloadAlarmTrend(reader.getAlarmTrend());
        case FREQ_MAX_OPERATION_DEPTH:
            return getModPointsTrend(reader.getTankUsedTrend(), reader.getEquipment().getBottles(), reader.getDepthTrend());
        case FREQ_MAX_OPERATION_DEPTH_VALUES:
            return getModIntegerTrend(reader.getTankUsedTrend(), reader.getEquipment().getBottles(), reader.getDepthTrend());
        default:
            throw new DictionaryException( property + " not supported by this Dive Computer");
        }
    }


    /**
     * Returns a copy of the given bottle list without null entries.
     * 
     * @param bottles
     * @return
     */
    public static List<Bottle> filterNullBottles(List<Bottle> bottles) {
        // Builds a new ArrayList in the original order and logs each dropped null; the given list
        // is not changed, and a null list throws NullPointerException at size().
        List<Bottle> res = new ArrayList<>();
        for (int i = 0; i < bottles.size(); i++) {
            if(bottles.get(i) != null)
                res.add(bottles.get(i));
            else
                logger.debug("Null entry removed in bottles");
        }
        return res;
    }
    
    /**
     * A placeholder with tank number 1 and zero O2 mixture, start pressure and end pressure; other
     * Bottle fields keep their defaults. Readers add it only when the bottle list is empty.
     */
    private static Bottle addMissingBottle() {
        Bottle bottle = new Bottle();
        bottle.setTankNo(1);
        bottle.setO2mixture(0);
        bottle.setStartPressure(0);
        bottle.setEndPressure(0); 
        return bottle;
    }

    /**
     * Header keys this type lacks return fixed zeros (AVG_DEPTH, MAX_TEMP, APNEA_WATERDENSITY),
     * the work-load alarm and both MOD series return null, and other keys without a case, such as
     * FREQ_RBT, FREQ_TANK_USED and the tank pressure keys, throw.
     */
    private static Object readFromAladin13(int property, Aladin13Dive reader) throws DictionaryException {
        switch (property) {
        case IMMERSION:
            return new Long(reader.getImmersion());
        case TIME: 
            return new Integer(reader.getDiveTime());
        case MAX_DEPTH: 
            return new Integer(reader.getMaxDepth());
        case INTERVAL: 
            return new Integer(reader.getInterval());
        case DESAT_BEFORE: 
            return new Integer(reader.getDesatBefore());
        case AVG_DEPTH: 
            // A fixed 0 lets compareDives and getProotT read AVG_DEPTH for this type without an
            // exception.
            return new Integer(0);
        case ALTITUDE_CLASS:
            return new Integer(reader.getAltitudeClass());
        case MB_LEVEL: 
            return new Short(reader.getMbLevel());
        case AIR_TEMP: 
            return new Short(reader.getAirTemp());
        case MIN_TEMP:
            return new Short(reader.getMinTemp());   
        case MAX_TEMP:
            // Built from the string "0", giving the same Short zero as the other fixed values.
            return new Short("0");   
        case UTC_DIFFERENCE:
            return new Byte(reader.getUtcDifference());   
        case WARNINGS: 
            return new Integer(reader.getWarnings());
        case CNS_AFTER:
            return new Integer(reader.getCnsAfter());      
        case SETTINGS_1:
            return new Long(reader.getSettings1());
        case FEATURE_SET:
            return new Long(reader.getFeatureSet());
        case APNEA_WATERDENSITY:
            // Returning 0 makes getSaltDensity fall back to 1.0 when this type is in apnea mode.
            return new Short((short) 0);
        case DEV_ID:
            return reader.getDeviceID();
        case DEV_TYPE_NR:
            return reader.getDevice();
        case DC_DATA:
            return reader.getDcData();
        case FREQ_DEPTH:
            return createDepthTrend(reader.getDepthTrend());
        case FREQ_WATER:
            return createWaterTrend(reader.getWaterTrend());
        case FREQ_WATER_PRESSURE:
            return reader.getDepthTrend();
        case FREQ_ALARM_BOOKMARKS:
            // Bookmarks here come from bit value 4 of the alarm byte, not bit value 8 as in the
            // Galileo-type readers.
            return createAladinBookmarkTrend(reader.getAlarmTrend());
        case FREQ_ALARM_BEEPS:
            return createAlarmBeepTrend(reader.getAlarmTrend());
        case FREQ_ALARM_ATTENTION:
            return createAttentionBeepTrend(reader.getAlarmTrend());
        case FREQ_ALARM_WORKLOAD: 
            // Not supported DC specific
            return null;
        case FREQ_MAX_OPERATION_DEPTH:
            // Not supported DC specific
            return null;
        case FREQ_MAX_OPERATION_DEPTH_VALUES:
            // Not supported DC specific
            return null;
        default:
            throw new DictionaryException( property + " not supported by this Dive Computer");
        }
    }


    /**
     * Like readFromAladin13 but with a real AVG_DEPTH and MAX_TEMP, DECO_TEMP boxed as Short, the
     * tank-used trend, MOD series from its bottles and the apnea record. Unknown keys are logged
     * at debug level before the exception.
     */
    private static Object readFromAladin20(int property, Aladin20Dive reader) throws DictionaryException {
        switch (property) {
        case IMMERSION:
            return new Long(reader.getImmersion());
        case TIME: 
            return new Integer(reader.getDiveTime());
        case MAX_DEPTH: 
            return new Integer(reader.getMaxDepth());
        case INTERVAL: 
            return new Integer(reader.getInterval());
        case DESAT_BEFORE: 
            return new Integer(reader.getDesatBefore());
        case AVG_DEPTH: 
            return new Integer(reader.getAvgDepth());
        case ALTITUDE_CLASS:
            return new Integer(reader.getAltitudeClass());
        case MB_LEVEL: 
            return new Short(reader.getMbLevel());
        case AIR_TEMP: 
            return new Short(reader.getAirTemp());
        case MIN_TEMP:
            return new Short(reader.getMinTemp());   
        case MAX_TEMP:
            return new Short(reader.getMaxTemp());   
        case UTC_DIFFERENCE:
            return new Byte(reader.getUtcDifference());   
        case WARNINGS: 
            return new Integer(reader.getWarnings());
        case CNS_AFTER:
            return new Integer(reader.getCnsAfter());      
        case SETTINGS_1:
            return new Long(reader.getSettings1());
        case FEATURE_SET:
            return new Long(reader.getFeatureSet());
        case DECO_TEMP:
            return new Short(reader.getDecoTemp());
        case DEV_ID:
            return reader.getDeviceID();
        case DEV_TYPE_NR:
            return reader.getDevice();
        case DC_DATA:
            return reader.getDcData();
        case FREQ_DEPTH:
            return createDepthTrend(reader.getDepthTrend());
        case FREQ_WATER:
            return createWaterTrend(reader.getWaterTrend());
        case FREQ_TANK_USED:
            return reader.getTankUsedTrend();
        case FREQ_WATER_PRESSURE:
            return reader.getDepthTrend();
        case FREQ_ALARM_BOOKMARKS:
            // Same bit value 4 bookmark rule as readFromAladin13.
            return createAladinBookmarkTrend(reader.getAlarmTrend());
        case FREQ_ALARM_BEEPS:
            return createAlarmBeepTrend(reader.getAlarmTrend());
        case FREQ_ALARM_ATTENTION:
            return createAttentionBeepTrend(reader.getAlarmTrend());
        case FREQ_ALARM_WORKLOAD:
            // Not supported DC specific
            return null;
        case FREQ_MAX_OPERATION_DEPTH:
            // MOD series need this dive's equipment and bottle list; a failure inside the builders
            // gives null.
            return getModPointsTrend(reader.getTankUsedTrend(), reader.getEquipment().getBottles(), reader.getDepthTrend());
        case FREQ_MAX_OPERATION_DEPTH_VALUES:
            return getModIntegerTrend(reader.getTankUsedTrend(), reader.getEquipment().getBottles(), reader.getDepthTrend());
        case APNEA:
            return reader.getApnea(); 
        case APNEA_WATERDENSITY: {
            short result = 0;
            if (reader.getApnea() != null)
                result = new Short(reader.getApnea().getWaterDensity());
            return result;
        }
        default:
            logger.debug( property + " not supported by this Dive Computer");
            throw new DictionaryException( property + " not supported by this Dive Computer");
        }
    }
    
    
    /**
     * AVG_DEPTH, AIR_TEMP, MAX_TEMP and UTC_DIFFERENCE are fixed zeros for this type. RBT uses the
     * one-argument createRbtTrend, which marks no sample invalid, and bookmarks come back null.
     */
    private static Object readFromSmartCom(int property, SmartComDive reader) throws DictionaryException {
        switch (property) {
        case IMMERSION:
            return new Long(reader.getImmersion());
        case TIME:
            return new Integer(reader.getDiveTime());
        case MAX_DEPTH:
            return new Integer(reader.getMaxDepth());
        case INTERVAL:
            return new Integer(reader.getInterval());
        case DESAT_BEFORE:
            return new Integer(reader.getDesatBefore());
        case AVG_DEPTH:
            return new Integer(0);
        case ALTITUDE_CLASS:
            return new Integer(reader.getAltitudeClass());
        case MB_LEVEL:
            return new Short(reader.getMbLevel());
        case AIR_TEMP:
            return new Short("0");
        case MIN_TEMP:
            return new Short(reader.getMinTemp());
        case MAX_TEMP:
            return new Short("0");
        case UTC_DIFFERENCE:
            return new Byte("0");
        case WARNINGS:
            return new Integer(reader.getWarnings());
        case CNS_AFTER:
            return new Integer(reader.getCnsAfter());
        case TANK_WARNING:
            return new Integer(reader.getTankWarning());
        case TANK_RESERVE:
            return new Integer(reader.getTankReserve());
        case WORK_SENSTIVITY:
            return new Integer(reader.getWorkSensitivity());
        case SETTINGS_1:
            return new Long(reader.getSettings1());
        case DEV_ID:
            return reader.getDeviceID();
        case DEV_TYPE_NR:
            return reader.getDevice();
        case DC_DATA:
            return reader.getDcData();
        case FREQ_DEPTH:
            return createDepthTrend(reader.getDepthTrend());
        case FREQ_WATER:
            return createWaterTrend(reader.getWaterTrend());
        case FREQ_RBT:
            // No alarm trend 3 is used here, so every stored RBT value is plotted as is.
            return createRbtTrend(reader.getRbtTrend());
        case FREQ_TANK_PRESSURE_1:
            try {
                return createTankTrend(reader.getEquipment().getBottles().get(0).getPressureTrend());
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        case FREQ_WATER_PRESSURE:
            return reader.getDepthTrend();
        case FREQ_WORKLOAD:
            // The alarm trend is passed as bytes directly, while SmartTecDive and SmartZDive
            // convert a short trend with ByteUtils.shortsTobytes first.
            return createSmartWorkloadTrend(reader.getAlarmTrend());
        case FREQ_ALARM_BOOKMARKS:
            return null;
        case FREQ_ALARM_BEEPS:
            return createAlarmBeepTrend(reader.getAlarmTrend());
        case FREQ_ALARM_ATTENTION:
            return createAttentionBeepTrend(reader.getAlarmTrend());
        case FREQ_ALARM_WORKLOAD:
            // Not supported DC specific
            return null;
        case FREQ_MAX_OPERATION_DEPTH:
            // Not supported DC specific
            return null;
        case FREQ_MAX_OPERATION_DEPTH_VALUES:
            // Not supported DC specific
            return null;
        // Same placeholder rule as the other FREQ_TANK_PRESSURE_1_RAW cases: an empty bottle list
        // gets one appended and null is returned.
        case FREQ_TANK_PRESSURE_1_RAW: try {
            return reader.getEquipment().getBottles().get(0).getPressureTrend();
        } catch (IndexOutOfBoundsException e) {
            if(reader.getEquipment().getBottles().size() == 0)
                reader.getEquipment().getBottles().add( addMissingBottle() );
            return null;
        }
        default:
            throw new DictionaryException( property + " not supported by this Dive Computer");
        }
    }
    

    /**
     * The smallest mapping: no RBT, tank, work-load or alarm-3 keys, and null for bookmarks, the
     * work-load alarm and both MOD series. isTankPressureNotZero and isRbtNotZeroAndNotNegative
     * therefore throw DictionaryException for this type.
     */
    private static Object readFromSmartPro(int property, SmartProDive reader) throws DictionaryException {
        switch (property) {
        case IMMERSION:
            return new Long(reader.getImmersion());
        case TIME: 
            return new Integer(reader.getDiveTime());
        case MAX_DEPTH: 
            return new Integer(reader.getMaxDepth());
        case INTERVAL: 
            return new Integer(reader.getInterval());
        case DESAT_BEFORE: 
            return new Integer(reader.getDesatBefore());
        case AVG_DEPTH: 
            // Fixed 0 for the average depth, as in the Aladin13Dive and other Smart readers.
            return new Integer(0);
        case ALTITUDE_CLASS:
            return new Integer(reader.getAltitudeClass());
        case MB_LEVEL: 
            return new Short(reader.getMbLevel());
        case AIR_TEMP: 
            return new Short("0");
        case MIN_TEMP:
            return new Short(reader.getMinTemp());   
        case MAX_TEMP:
            return new Short("0");   
        case UTC_DIFFERENCE:
            return new Byte("0");
        case WARNINGS: 
            return new Integer(reader.getWarnings());
        case CNS_AFTER:
            return new Integer(reader.getCnsAfter());      
        case SETTINGS_1:
            return new Long(reader.getSettings1());
        case DEV_ID:
            return reader.getDeviceID();
        case DEV_TYPE_NR:
            return reader.getDevice();
        case DC_DATA:
            return reader.getDcData();
        case FREQ_DEPTH:
            return createDepthTrend(reader.getDepthTrend());
        case FREQ_WATER:
            return createWaterTrend(reader.getWaterTrend());
        case FREQ_WATER_PRESSURE:
            return reader.getDepthTrend();
        case FREQ_ALARM_BOOKMARKS:
            // Not supported
            return null;
        case FREQ_ALARM_BEEPS:
            return createAlarmBeepTrend(reader.getAlarmTrend());
        case FREQ_ALARM_ATTENTION:
            return createAttentionBeepTrend(reader.getAlarmTrend());
        case FREQ_ALARM_WORKLOAD:
            // Not supported DC specific
            return null;
        case FREQ_MAX_OPERATION_DEPTH:
            // Not supported DC specific
            return null;
        case FREQ_MAX_OPERATION_DEPTH_VALUES:
            // Not supported DC specific
            return null;
        default:
            throw new DictionaryException( property + " not supported by this Dive Computer");
        }
    }


    /**
     * Adds tank warning, tank reserve and work sensitivity, the tank-used trend, alarm trend 3 and
     * MOD series to the common keys. Its alarm trend is held as shorts and narrowed with
     * ByteUtils.shortsTobytes before any bit is masked.
     */
    private static Object readFromSmartTec(int property, SmartTecDive reader) throws DictionaryException {
        switch (property) {
        case IMMERSION:
            return new Long(reader.getImmersion());
        case TIME: 
            return new Integer(reader.getDiveTime());
        case MAX_DEPTH: 
            return new Integer(reader.getMaxDepth());
        case INTERVAL: 
            return new Integer(reader.getInterval());
        case DESAT_BEFORE: 
            return new Integer(reader.getDesatBefore());
        case AVG_DEPTH: 
            return new Integer(0);
        case ALTITUDE_CLASS:
            return new Integer(reader.getAltitudeClass());
        case MB_LEVEL: 
            return new Short(reader.getMbLevel());
        case AIR_TEMP: 
            return new Short("0");
        case MIN_TEMP:
            return new Short(reader.getMinTemp());   
        case MAX_TEMP:
            return new Short("0");   
        case UTC_DIFFERENCE:
            return new Byte("0");   
        case WARNINGS: 
            return new Integer(reader.getWarnings());
        case CNS_AFTER:
            return new Integer(reader.getCnsAfter());      
        case TANK_WARNING:
            return new Integer(reader.getTankWarning());      
        case TANK_RESERVE:
            return new Integer(reader.getTankReserve());      
        case WORK_SENSTIVITY:
            return new Integer(reader.getWorkSensitivity());
        case SETTINGS_1:
            return new Long(reader.getSettings1());
        case DEV_ID:
            return reader.getDeviceID();
        case DEV_TYPE_NR:
            return reader.getDevice();
        case DC_DATA:
            return reader.getDcData();
        case FREQ_DEPTH:
            return createDepthTrend(reader.getDepthTrend());
        case FREQ_WATER:
            return createWaterTrend(reader.getWaterTrend());
        case FREQ_RBT:
            // Plain RBT series without invalid marking, although FREQ_ALARMS_3 is available for
            // this type.
            return createRbtTrend(reader.getRbtTrend());
        case FREQ_TANK_PRESSURE_1:
            try {
                return createTankTrend(reader.getEquipment().getBottles().get(0).getPressureTrend());
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        case FREQ_WATER_PRESSURE:
            return reader.getDepthTrend();
        case FREQ_WORKLOAD:
            // Work load is read from bits 3 to 5 of the narrowed alarm bytes, not the low bits
            // used by the Galileo-type readers.
            return createSmartWorkloadTrend(ByteUtils.shortsTobytes(reader.getAlarmTrend()));
        case FREQ_TANK_USED:
            return reader.getTankUsedTrend();
        case FREQ_ALARMS_3:
            return reader.getAlarmTrend3();
        case FREQ_ALARM_BOOKMARKS:
            return null;
        case FREQ_ALARM_BEEPS:
            return createAlarmBeepTrend(ByteUtils.shortsTobytes(reader.getAlarmTrend()));
        case FREQ_ALARM_ATTENTION:
            return createAttentionBeepTrend(ByteUtils.shortsTobytes(reader.getAlarmTrend()));
        case FREQ_ALARM_WORKLOAD:
            // Not supported DC specific
            return null;
        case FREQ_MAX_OPERATION_DEPTH:
            // MOD series for this type come from its own tank-used trend and bottles, as in the
            // Galileo-type readers.
            return getModPointsTrend(reader.getTankUsedTrend(), reader.getEquipment().getBottles(), reader.getDepthTrend());
        case FREQ_MAX_OPERATION_DEPTH_VALUES:
            return getModIntegerTrend(reader.getTankUsedTrend(), reader.getEquipment().getBottles(), reader.getDepthTrend());
        // An empty bottle list gets a placeholder appended and null is returned.
        case FREQ_TANK_PRESSURE_1_RAW: try {
            return reader.getEquipment().getBottles().get(0).getPressureTrend();
        } catch (IndexOutOfBoundsException e) {
            if(reader.getEquipment().getBottles().size() == 0)
                reader.getEquipment().getBottles().add( addMissingBottle() );
            return null;
        }
        default:
            throw new DictionaryException( property + " not supported by this Dive Computer");
        }
    }


    /**
     * Like readFromSmartTec but without FREQ_TANK_USED and with null for both MOD series, so
     * getTankUsed and getModTrend reject this type while getAlarmTrend3 accepts it.
     */
    private static Object readFromSmartZ(int property, SmartZDive reader) throws DictionaryException {
        switch (property) {
        case IMMERSION:
            return new Long(reader.getImmersion());
        case TIME: 
            return new Integer(reader.getDiveTime());
        case MAX_DEPTH: 
            return new Integer(reader.getMaxDepth());
        case INTERVAL: 
            return new Integer(reader.getInterval());
        case DESAT_BEFORE: 
            return new Integer(reader.getDesatBefore());
        case AVG_DEPTH: 
            return new Integer(0);
        case ALTITUDE_CLASS:
            return new Integer(reader.getAltitudeClass());
        case MB_LEVEL: 
            return new Short(reader.getMbLevel());
        case AIR_TEMP:
            return new Short("0");   
        case MIN_TEMP:
            return new Short(reader.getMinTemp());   
        case MAX_TEMP:
            return new Short("0");   
        case UTC_DIFFERENCE:
            return new Byte("0");   
        case WARNINGS: 
            return new Integer(reader.getWarnings());
        case CNS_AFTER:
            return new Integer(reader.getCnsAfter());      
        case TANK_WARNING:
            return new Integer(reader.getTankWarning());      
        case TANK_RESERVE:
            return new Integer(reader.getTankReserve());      
        case WORK_SENSTIVITY:
            return new Integer(reader.getWorkSensitivity());
        case SETTINGS_1:
            return new Long(reader.getSettings1());
        case DEV_ID:
            return reader.getDeviceID();
        case DEV_TYPE_NR:
            return reader.getDevice();
        case DC_DATA:
            return reader.getDcData();
        case FREQ_DEPTH:
            return createDepthTrend(reader.getDepthTrend());
        case FREQ_WATER:
            return createWaterTrend(reader.getWaterTrend());
        case FREQ_RBT:
            return createRbtTrend(reader.getRbtTrend());
        case FREQ_TANK_PRESSURE_1:
            try {
                return createTankTrend(reader.getEquipment().getBottles().get(0).getPressureTrend());
            } catch (IndexOutOfBoundsException e) {
                return null;
            }
        case FREQ_WATER_PRESSURE:
            return reader.getDepthTrend();
        case FREQ_WORKLOAD:
            // Same short-to-byte narrowing and bits 3 to 5 work-load extraction as
            // readFromSmartTec.
            return createSmartWorkloadTrend(ByteUtils.shortsTobytes(reader.getAlarmTrend()));
        case FREQ_ALARMS_3:
            return reader.getAlarmTrend3();
        case FREQ_ALARM_BOOKMARKS:
            // Not supported
            return null;
        case FREQ_ALARM_BEEPS:
            return createAlarmBeepTrend(ByteUtils.shortsTobytes(reader.getAlarmTrend()));
        case FREQ_ALARM_ATTENTION:
            return createAttentionBeepTrend(ByteUtils.shortsTobytes(reader.getAlarmTrend()));
        case FREQ_ALARM_WORKLOAD:
            // Not supported DC specific
            return null;
        case FREQ_MAX_OPERATION_DEPTH:
            // Not supported DC specific
            return null;
        case FREQ_MAX_OPERATION_DEPTH_VALUES:
            // Not supported DC specific
            return null;
        // An empty bottle list gets a placeholder appended before null is returned.
        case FREQ_TANK_PRESSURE_1_RAW: try {
            return reader.getEquipment().getBottles().get(0).getPressureTrend();
        } catch (IndexOutOfBoundsException e) {
            if(reader.getEquipment().getBottles().size() == 0)
                reader.getEquipment().getBottles().add( addMissingBottle() );
            return null;
        }
        default:
            throw new DictionaryException( property + " not supported by this Dive Computer");
        }
    }


    /**
     * x is the sample index times 4 and z is fixed at 1. E.g. raw 1000, 1500, 3000 give y 0, 500,
     * 2000. An empty array gives an empty vector because trend[0] is read only inside the loop; a
     * null array throws NullPointerException.
     */
    private static Vector<Point3f> createDepthTrend(int[] trend) {
        Vector<Point3f> points = new Vector<Point3f>();
        // Starting depth is always 0 => subtraction of first entry
        for (int i = 0; i < trend.length; i++) {
            points.add(new Point3f(i * 4f, (trend[i] - trend[0]), 1f));
        }
        return points;

    }

    /**
     * Same x and z as createDepthTrend, with the raw values unshifted as y.
     */
    private static Vector<Point3f> createAltitudeTrend(int[] trend) {
        Vector<Point3f> points = new Vector<Point3f>();
        for (int i = 0; i < trend.length; i++) {
            points.add(new Point3f(i * 4f, (trend[i]), 1f));
        }
        return points;
    }

    /**
     * Divides each raw value by 10 in float, e.g. 215 becomes 21.5 and -3 becomes -0.3.
     */
    private static Vector<Point3f> createWaterTrend(int[] trend) {
        Vector<Point3f> points = new Vector<Point3f>();
        for (int i = 0; i < trend.length; i++) {
            points.add(new Point3f(i * 4f, (trend[i] / 10f), 1f));
        }
        return points;
    }

    /**
     * No null check, so a null heart trend throws NullPointerException; createSkinTrend and
     * createTankTrend return an empty vector instead.
     */
    private static Vector<Point3f> createHeartTrend(short[] trend) {
        Vector<Point3f> points = new Vector<Point3f>();
        for (int i = 0; i < trend.length; i++) {
            points.add(new Point3f(i * 4f, (trend[i]), 1f));
        }
        return points;
    }

    private static Vector<Point3f> createSkinTrend(short[] trend) {
        Vector<Point3f> points = new Vector<Point3f>();
        // A null or empty skin trend yields an empty vector.
        if(trend != null && trend.length > 0) {
            for (int i = 0; i < trend.length; i++) {
                points.add(new Point3f(i * 4f, (trend[i]), 1f));
            }
        }
        return points;
    }

    
    private static Vector<Point3f> createTankTrend(int[] trend) {
        Vector<Point3f> points = new Vector<Point3f>();
        // A null or empty pressure trend yields an empty vector, which getTrendFrequency callers
        // then see as a series with no samples.
        if(trend != null && trend.length > 0) {
            for (int i = 0; i < trend.length; i++) {
                points.add(new Point3f(i * 4f, (trend[i]), 1f));
            }
        }
        return points;
    }

    /**
     * Plain RBT series for the Smart readers: one point per stored value with no invalid marking.
     */
    private static Vector<Point3f> createRbtTrend(short[] trend) {
        Vector<Point3f> points = new Vector<Point3f>();
        for (int i = 0; i < trend.length; i++) {
            points.add(new Point3f(i * 4f, (trend[i]), 1f));
        }
        return points;
    }

    
    /**
     * Samples whose alarm-3 byte has bit value 8 get y = 65535 instead of the stored RBT; e.g.
     * alarm 0x0C marks the sample and 0x04 does not. alarmTrend3 must be at least as long as
     * rbtTrend or indexing throws, and the Vector is returned typed as Object.
     */
    private static Object createRbtTrend(short[] rbtTrend, byte[] alarmTrend3) {
        Vector<Point3f> points = new Vector<Point3f>();
        int RBT_INVALID = 0xFFFF;
        for (int i = 0; i < rbtTrend.length; i++) {
            if((alarmTrend3[i] & 8) == 8)     // RBT of this sample flagged as invalid
                points.add(new Point3f(i * 4f, (RBT_INVALID), 1f));
            else
                points.add(new Point3f(i * 4f, (rbtTrend[i]), 1f));
        }
        return points;
    }

    /**
     * Keeps the low three bits and scales by 10, giving 0 to 70; e.g. 0x0D gives 5 * 10 = 50.
     */
    private static Vector<Point3f> createWorkloadTrend(byte[] trend) {
        Vector<Point3f> points = new Vector<Point3f>();
        for (int i = 0; i < trend.length; i++) {
            points.add(new Point3f(i * 4f, (10 * (trend[i] & 0x07)), 1f));
        }
        return points;
    }

    /**
     * One entry per input sample, either a bearing or 0x1FF. E.g. 90, 90, 90, 100, 100, 100, 100
     * gives 90, 511, 511, 511, 511, 100, 511: a taken bearing sets the counter to 5, every other
     * sample lowers it by one, and a different bearing is taken only once the counter is at 1 or
     * below.
     */
    private static List<Short> createCompassTrend(short[] trend) {
        List<Short> points = new ArrayList<Short>();
        int prevBearing = 0x1FF; // 0x1FF marks a sample without a new bearing
        int currBearing = 0x00;
        // The counter keeps falling below zero while the bearing stays the same, so after a steady
        // stretch a new bearing is taken on its first sample.
        int wait5Samples = 0;
        // A null trend yields an empty list, so getCompassTrend returns an empty array rather than
        // null.
        if(trend != null) {
            for (int i = 0; i < trend.length; i++) {
                // a changed bearing is only taken after the previous one has been kept for a few samples
                if(prevBearing != trend[i] && wait5Samples <= 1) {
                    wait5Samples = 5;
                    currBearing = trend[i];
                    points.add(trend[i]);
                    prevBearing = currBearing;
                } else {
                    wait5Samples--;
                    points.add((short) 0x1FF);
                }
            }
        }
        return points;
    }

    /**
     * Masking with 0x0F and 8 keeps only bit value 8; e.g. 0x19 gives true and 0x17 gives false.
     */
    private static List<Boolean> createBookmarkTrend(byte[] trend) {
        Vector<Boolean> points = new Vector<Boolean>();
        for (int i = 0; i < trend.length; i++) {
            points.add(new Boolean((trend[i] & 0x0F & 8) > 0));
        }
        return points;
    }
    
    /**
     * Bit value 4 of the low nibble; e.g. 0x06 gives true and 0x09 gives false.
     */
    private static List<Boolean> createAladinBookmarkTrend(byte[] trend) {
        Vector<Boolean> points = new Vector<Boolean>();
        for (int i = 0; i < trend.length; i++) {
            points.add(new Boolean((trend[i] & 0x0F & 4) > 0));
        }
        return points;
    }

    /**
     * Tests the same bit value 4 that the Aladin bookmark rule uses, here for the Galileo-type
     * work-load alarm.
     */
    private static List<Boolean> createWorkloadAlarmTrend(byte[] trend) {
        Vector<Boolean> points = new Vector<Boolean>();
        for (int i = 0; i < trend.length; i++) {
            points.add(new Boolean((trend[i] & 0x0F & 4) > 0));
        }
        return points;
    }

    /**
     * Bit value 2 of the low nibble; e.g. 0x03 gives true and 0x05 gives false.
     */
    private static List<Boolean> createAlarmBeepTrend(byte[] trend) {
        Vector<Boolean> points = new Vector<Boolean>();
        for (int i = 0; i < trend.length; i++) {
            points.add(new Boolean((trend[i] & 0x0F & 2) > 0));
        }
        return points;
    }

    /**
     * Bit value 1 of the low nibble; e.g. 0x11 gives true and 0x10 gives false.
     */
    private static List<Boolean> createAttentionBeepTrend(byte[] trend) {
        Vector<Boolean> points = new Vector<Boolean>();
        for (int i = 0; i < trend.length; i++) {
            points.add(new Boolean((trend[i] & 0x0F & 1) > 0));
        }
        return points;
    }

    /**
     * E.g. 0x28 masked with 0x38 stays 0x28, shifted right by 3 gives 5 and scaled gives 50, while
     * 0x07 gives 0 because it has none of bits 3 to 5.
     */
    private static Vector<Point3f> createSmartWorkloadTrend(byte[] trend) {
        Vector<Point3f> points = new Vector<Point3f>();
        for (int i = 0; i < trend.length; i++) {
            points.add(new Point3f(i * 4f, (10 * ((trend[i] & 0x38) >>> 3)), 1f));
        }                                                   //  bits 3..5 hold the work load 0..7
        return points;
    }

    /**
     * Same bit value 1 test as createAttentionBeepTrend.
     */
    private static List<Boolean> createSmartAscentAlarmTrend(byte[] trend) {
        Vector<Boolean> points = new Vector<Boolean>();
        for (int i = 0; i < trend.length; i++) {
            points.add(new Boolean((trend[i] & 0x0F & 1) > 0));
        }
        return points;
    }

    private static int ppo2RangeCheck(int ppo2) {
        return ppo2;
    }

    /**
     * One point per tank-used sample at x = i * 4. seekTankIndexOfTankUsed finds the bottle, and
     * its getPpo2Limit and getO2mixture values go to UnitUtils.getMODmbar with the given ambient
     * value. Any exception, such as an empty bottle list or a tank index outside the list, is
     * logged and turns the whole result into null.
     */
    private static Vector<Point3f> createModTrend(byte[] tankUsed, List<Bottle> tanks, int ambientPressure) {

        Vector<Point3f> points = new Vector<Point3f>();
        try {

            // fails (and yields null) when no tank is present
            tanks.get(0).getPpo2MinLimit();
            tanks.get(0).getO2mixture();

            byte mixO2 = 0;
            int pPO2 = 0;
            byte idx=0;
            for (int i = 0; i < tankUsed.length; i++) {
                byte tankUsed_ = tankUsed[i];
                logger.debug("tankUsed :" + tankUsed_);

                // The stored byte is a tank index that seekTankIndexOfTankUsed maps to a list
                // position through the bottle's tank number.
                idx = DiveDictionary.seekTankIndexOfTankUsed(tankUsed_, tanks);

                pPO2 = tanks.get(idx).getPpo2Limit();
                mixO2 = (byte) tanks.get(idx).getO2mixture();

                // A limit above 1600 plots a fixed 12000 instead of a computed MOD, e.g. 1800
                // gives y = 12000 and 1400 goes to getMODmbar.
                if(pPO2 > 1600) {
                    points.add(new Point3f(i * 4f, 12000, 1f));
                } else {
                    points.add(new Point3f(i * 4f, UnitUtils.getMODmbar(ppo2RangeCheck(pPO2), mixO2, ambientPressure), 1f));
                }
            }
        } catch (Exception e) {
            points = null;
            logger.error("Exception: " + e.getMessage());
        }
        return points;
    }

    /**
     * when Exception occurs, null is returned from this method.<br>
     * Valid result is the integer List [] containing mod value in mbar corresponding bottle.
     *  
     * @param tankUsed
     * @param tanks
     * @param ambientPressure
     * @return returns null when Exception occurs
     */
    private static List<Integer> createModValueTrend(byte[] tankUsed, List<Bottle> tanks, int ambientPressure) {
        // Every sample adds exactly one entry, so the result has tankUsed.length entries. With 30
        // samples all on tank 0, samples 0 to 25 each append 0 and raise timeElapsed up to 26. At
        // sample 26 the count exceeds 25, index 26 - 26 = 0 gets the MOD, a 0 is appended and tank
        // 0 becomes meaningfulTank, so samples 27 to 29 append 0.
        Vector<Integer> points = new Vector<Integer>();
        try {
            // a tank has to be in use for more than this number of samples before its MOD is shown
            final short BOTTLE_USE_SECONDS_THRESHOLD_GENERAL = 25;
            short bottleUseSecondsThreshold = BOTTLE_USE_SECONDS_THRESHOLD_GENERAL;
            
            int pPO2 = 0;
            byte mixO2 = 0;
            // -1 means no tank accepted yet; a sample whose byte is -1 is treated as that tank and
            // appends 0.
            byte meaningfulTank=-1;
            int timeElapsed = 0;
            byte tankUsed_ = -1;
            byte idx = -1;
            
            for (int i = 0; i < tankUsed.length; i++) {
                // While the accepted tank stays in use nothing new is shown and the count resets,
                // so coming back to it after a short switch shows no MOD until another tank has
                // been accepted in between.
                if(tankUsed[i]==meaningfulTank) {
                    points.add(0);
                    timeElapsed=0;
                }
                else {
                    // A change of tank restarts the count, so only consecutive samples on one tank
                    // add up.
                    if(tankUsed[i]!=tankUsed_) timeElapsed=0;
                    tankUsed_ = tankUsed[i];
                    logger.debug("tankUsed: " + tankUsed_ + " at " + i);
                    
                    // use threshold filter to insert meaningful MODs
                    if(timeElapsed>bottleUseSecondsThreshold) {
                        meaningfulTank = tankUsed_;
                        // caculate MOD value
                        idx = DiveDictionary.seekTankIndexOfTankUsed(tankUsed_, tanks);
                        pPO2 = tanks.get(idx).getPpo2Limit();
                        mixO2 = (byte) tanks.get(idx).getO2mixture();
                        // remove the 0 at (i-timeElapsed);add meaningful mod value at (i-timeElapsed)
                        int backwardPos = i-timeElapsed;
                        points.remove(backwardPos);
                        points.add(backwardPos, UnitUtils.getMODmbar(ppo2RangeCheck(pPO2), mixO2, ambientPressure));
                        logger.debug("add tankUsed: " + tankUsed_ + " at " + backwardPos);
                        // append 0 to right-end
                        points.add(0);
                        timeElapsed=0;
                    }
                    else {
                        // append 0 to right-end
                        points.add(0);
                        timeElapsed++;
                    }
                }
            }
        } catch (Exception e) {
            // An exception, e.g. a tank number with no bottle and an index outside the list,
            // discards all entries and returns null.
            points = null;
            logger.error("Exception: " + e.getMessage());
        }
        return points;
    }
    
    /**
     * The ambient value is twice the first raw depth sample, e.g. 500 gives 1000; an empty depth
     * trend returns null without reading the tanks, and a null one throws NullPointerException.
     */
    private static List<Integer> getModIntegerTrend(byte[] tankUsed, List<Bottle> bottles, int [] depthTrend) {
        if(depthTrend.length > 0) {
            int ambientPressure = 0;
            ambientPressure = 2*depthTrend[0];
            return createModValueTrend(tankUsed, bottles, ambientPressure);
        } else
            return null;
    }
    
    /**
     * Same ambient value rule as getModIntegerTrend, handed to createModTrend for the Point3f
     * series.
     */
    private static List<Point3f> getModPointsTrend(byte[] tankUsed, List<Bottle> bottles, int [] depthTrend) {
        if(depthTrend.length > 0) {
            int ambientPressure = 0;
            ambientPressure = depthTrend.length > 0 ? 2 * depthTrend[0] : 0;
            return createModTrend(tankUsed, bottles, ambientPressure);
        } else
            return null;
    }

    /**
     * Returns the list index of the first bottle whose tank number equals tankUsed + 1; e.g. tank
     * numbers 1, 3, 2 with tankUsed 1 give index 2. Without a match tankUsed itself is returned,
     * and the callers use it as a list index directly. tankUsed + 1 is int arithmetic, so 127
     * looks for tank 128.
     */
    public static byte seekTankIndexOfTankUsed(byte tankUsed, List<Bottle> tanks){
        for(int j = 0; j < tanks.size(); j++){
            if(tanks.get(j).getTankNo() == tankUsed+1){
                tankUsed = (byte)j;
                logger.debug("getTankNo: " + tankUsed);
                break;
            }
        }
        return tankUsed;
    }

    @Deprecated
    private static Vector<String> createModTextTrend(byte[] tankUsed, List<Bottle> tanks, long settings1, int ambientPressure) {

        Vector<String> points = new Vector<String>();
        try {

            // fails (and yields null) when no tank is present
            tanks.get(0).getPpo2Limit();
            tanks.get(0).getO2mixture();
            tanks.get(0).getPpo2MinLimit();
            tanks.get(0).getO2mixture();

            byte mixO2 = 0;
            int pPO2 =0;
            int bottleCount = tanks.size();
            String mod = "";
            byte currentTank = -1;
            byte tankUsed_ = -1;
            for (int i = 0; i < tankUsed.length; i++) {
                if(tankUsed[i] != currentTank) {
                    tankUsed_ = tankUsed[i];

                    logger.debug("tankUsed :" + tankUsed_ );
                    
                    currentTank = tankUsed_;

                    if (tankUsed_ > bottleCount - 1) {
                        tankUsed_ = (byte) (tankUsed_ - 1);
                    }
                    pPO2 = tanks.get(tankUsed_).getPpo2Limit();
                    mixO2 = (byte) tanks.get(tankUsed_).getO2mixture();
                    mod = "MOD " + UnitUtils.getMod(pPO2, mixO2, settings1, ambientPressure);
                    points.add(mod+" O2  "+ mixO2+"%");
                } else {
                    points.add(null);
                }
            }
        } catch (Exception e) {
            points = null;
            logger.error("Exception: " + e.getMessage());
        }
        return points;
    }
    

    // Methods to overwrite values in dive - basically to allow for water type correction offline
    /**
     * Shifts the immersion time of the dive by the given value.
     * 
     * @param dive
     * @param value
     * @throws DictionaryException
     * @throws ProfileReaderException
     */
    public static void writeDiveImmersion(Dive dive, long value ) throws DictionaryException, ProfileReaderException {
        // Adds value to the stored immersion rather than setting it; value is boxed to Long for
        // the per-type writers. Aladin13Dive and SmartProDive have no writer and throw like any
        // unknown type.
        if (dive instanceof GalileoDive) {
            writeGalileoDiveProperties(IMMERSION, (GalileoDive) dive, value);
        } else if (dive instanceof GalileoTmxDive) {
            writeGalileoTmxDiveProperties(IMMERSION, (GalileoTmxDive) dive, value);
        } else if (dive instanceof Aladin20Dive) {
            writeAladin20DiveProperties(IMMERSION, (Aladin20Dive) dive, value);
        } else if (dive instanceof SmartTecDive) {
            writeSmartTecDiveProperties(IMMERSION, (SmartTecDive) dive, value);
        } else if (dive instanceof SmartZDive) {
            writeSmartZDiveProperties(IMMERSION, (SmartZDive) dive, value);
        } else if (dive instanceof SmartComDive) {
            writeSmartComDiveProperties(IMMERSION, (SmartComDive) dive, value);
        } else 
            throw new DictionaryException(Resources.getString("mf.cb.computer.other"));
    }

    /**
     * Passes the boolean boxed as Boolean to the SETTINGS_1 branch of the writer for the same six
     * types as writeDiveImmersion; that branch changes the 0x100000 bit only when the current
     * state differs.
     */
    public static void writeWaterType(Dive dive, boolean value ) throws DictionaryException, ProfileReaderException {
        if (dive instanceof GalileoDive) {
            writeGalileoDiveProperties(SETTINGS_1, (GalileoDive) dive, value);
        } else if (dive instanceof GalileoTmxDive) {
            writeGalileoTmxDiveProperties(SETTINGS_1, (GalileoTmxDive) dive, value);
        } else if (dive instanceof Aladin20Dive) {
            writeAladin20DiveProperties(SETTINGS_1, (Aladin20Dive) dive, value);
        } else if (dive instanceof SmartTecDive) {
            writeSmartTecDiveProperties(SETTINGS_1, (SmartTecDive) dive, value);
        } else if (dive instanceof SmartZDive) {
            writeSmartZDiveProperties(SETTINGS_1, (SmartZDive) dive, value);
        } else if (dive instanceof SmartComDive) {
            writeSmartComDiveProperties(SETTINGS_1, (SmartComDive) dive, value);
        } else 
            throw new DictionaryException(Resources.getString("mf.cb.computer.other"));
    }
    
    
    /**
     * value is untyped: IMMERSION needs a Long and SETTINGS_1 a Boolean, or the cast throws
     * ClassCastException; every other key is ignored without error.
     */
    public static void writeGalileoTmxDiveProperties(int property, GalileoTmxDive writer, Object value) {
        switch (property) {
            case IMMERSION:
                // A shift, not an assignment: the Long is added to the current immersion.
                writer.setImmersion(writer.getImmersion() + (Long)value);
                break;
            case SETTINGS_1:
                boolean isSaltWaterNew = (Boolean)value;
                long settings1 = writer.getSettings1();
                // TCUtils.isSaltWater decides the current state, so repeating a request that
                // matches it leaves settings1 unwritten.
                boolean isSaltWaterOld = TCUtils.isSaltWater(settings1);
                if( !(isSaltWaterNew == isSaltWaterOld) ) { //only when water type changed
                    // Setting ORs in 0x100000L and clearing ANDs with its complement, so every
                    // other bit of settings1 is kept; e.g. 0x12 set becomes 0x100012.
                    if(isSaltWaterNew)
                        settings1 |= 0x100000L;
                    else
                        settings1 &= ~0x100000L;
                    writer.setSettings1( settings1);
                }
                break;
                default:
                    break;
        }
    }
    
    
    /**
     * Same IMMERSION shift and SETTINGS_1 water-type bit as the GalileoTmxDive writer, applied to
     * a GalileoDive; other keys are ignored.
     */
    public static void writeGalileoDiveProperties(int property, GalileoDive writer, Object value) {
        switch (property) {
            case IMMERSION:
                writer.setImmersion(writer.getImmersion() + (Long)value);
                break;
            case SETTINGS_1:
                boolean isSaltWaterNew = (Boolean)value;
                long settings1 = writer.getSettings1();
                // The new bit is written only when TCUtils reports a different water type than
                // requested.
                boolean isSaltWaterOld = TCUtils.isSaltWater(settings1);
                if( !(isSaltWaterNew == isSaltWaterOld) ) { //only when water type changed
                    if(isSaltWaterNew)
                        settings1 |= 0x100000L;
                    else
                        settings1 &= ~0x100000L;
                    writer.setSettings1( settings1);
                }
                break;
                default:
                    break;
        }
    }
    
    
    /**
     * Public writer for Aladin20Dive with the same two keys and casts; writeDiveImmersion and
     * writeWaterType route Aladin20Dive here.
     */
    public static void writeAladin20DiveProperties(int property, Aladin20Dive writer, Object value) {
        switch (property) {
            case IMMERSION:
                writer.setImmersion(writer.getImmersion() + (Long)value);
                break;
            case SETTINGS_1:
                boolean isSaltWaterNew = (Boolean)value;
                long settings1 = writer.getSettings1();
                // Only a change of water type reaches setSettings1; the other SETTINGS_1 bits pass
                // through unchanged.
                boolean isSaltWaterOld = TCUtils.isSaltWater(settings1);
                if( !(isSaltWaterNew == isSaltWaterOld) ) { //only when water type changed
                    if(isSaltWaterNew)
                        settings1 |= 0x100000L;
                    else
                        settings1 &= ~0x100000L;
                    writer.setSettings1( settings1);
                }
                break;
                default:
                    break;
        }
    }
    
    
    /**
     * Private writer reached only through writeDiveImmersion and writeWaterType for SmartTecDive;
     * same immersion shift and water-type bit handling.
     */
    private static void writeSmartTecDiveProperties(int property, SmartTecDive writer, Object value) {
        switch (property) {
            case IMMERSION:
                writer.setImmersion(writer.getImmersion() + (Long)value);
                break;
            case SETTINGS_1:
                boolean isSaltWaterNew = (Boolean)value;
                long settings1 = writer.getSettings1();
                // Compares the requested water type with the state TCUtils reads from the current
                // SETTINGS_1 before touching bit 0x100000.
                boolean isSaltWaterOld = TCUtils.isSaltWater(settings1);
                if( !(isSaltWaterNew == isSaltWaterOld) ) { //only when water type changed
                    if(isSaltWaterNew)
                        settings1 |= 0x100000L;
                    else
                        settings1 &= ~0x100000L;
                    writer.setSettings1( settings1);
                }
                break;
                default:
                    break;
        }
    }
    
    
    /**
     * Private writer for SmartZDive with the same two keys; any other key falls to the default
     * branch and changes nothing.
     */
    private static void writeSmartZDiveProperties(int property, SmartZDive writer, Object value) {
        switch (property) {
            case IMMERSION:
                writer.setImmersion(writer.getImmersion() + (Long)value);
                break;
            case SETTINGS_1:
                boolean isSaltWaterNew = (Boolean)value;
                long settings1 = writer.getSettings1();
                // As in the other writers, settings1 is written back only when the requested water
                // type differs from the stored one.
                boolean isSaltWaterOld = TCUtils.isSaltWater(settings1);
                if( !(isSaltWaterNew == isSaltWaterOld) ) { //only when water type changed
                    if(isSaltWaterNew)
                        settings1 |= 0x100000L;
                    else
                        settings1 &= ~0x100000L;
                    writer.setSettings1( settings1);
                }
                break;
                default:
                    break;
        }
    }
    
    
    /**
     * Private writer for SmartComDive: IMMERSION adds a Long offset and SETTINGS_1 toggles bit
     * 0x100000 from a Boolean.
     */
    private static void writeSmartComDiveProperties(int property, SmartComDive writer, Object value) {
        switch (property) {
            case IMMERSION:
                writer.setImmersion(writer.getImmersion() + (Long)value);
                break;
            case SETTINGS_1:
                boolean isSaltWaterNew = (Boolean)value;
                long settings1 = writer.getSettings1();
                // The OR and AND-NOT below keep every bit of settings1 other than 0x100000.
                boolean isSaltWaterOld = TCUtils.isSaltWater(settings1);
                if( !(isSaltWaterNew == isSaltWaterOld) ) { //only when water type changed
                    if(isSaltWaterNew)
                        settings1 |= 0x100000L;
                    else
                        settings1 &= ~0x100000L;
                    writer.setSettings1( settings1);
                }
                break;
                default:
                    break;
        }
    }
}
