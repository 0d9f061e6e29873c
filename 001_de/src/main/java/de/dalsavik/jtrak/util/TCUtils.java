/*
 * Static helpers and constant tables for talking to dive computers and for preparing their dive
 * data for display and statistics. Command builders put one- or two-byte command codes in front of
 * argument bytes produced by ByteUtils. The device-code constants feed getDeviceName,
 * getDcHeaderSize and the predicates built on it. Device clock values are half-second ticks
 * counted from TIME_REF, which the static initializer computes when the class loads. Three lookup
 * tables are built lazily on first lookup and shared by all callers, the vector helpers rescale
 * graph points in place or return smoothed copies, and the air-consumption methods combine
 * DiveDictionary trends with Bottle data.
 */
package de.dalsavik.jtrak.util;

import de.dalsavik.jtrak.dc.divereaders.DictionaryException;
import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.SmartComDive;
import de.dalsavik.jtrak.persistence.entities.SmartTecDive;
import de.dalsavik.jtrak.persistence.entities.SmartZDive;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.List;
import java.util.TimeZone;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.vecmath.Point3f;

import org.apache.log4j.Logger;

/**
 * DiveComputer ueber Irda Parameter
 */
public class TCUtils {

    /**
     * One-byte device codes: getDeviceName narrows any code whose magnitude is at most 0xFF to a
     * byte and switches on these, and getDcHeaderSize maps them to header lengths.
     */
    public static final byte DEVICE_TYPE_GALILEO_SOL = 0x11;

    public static final byte DEVICE_TYPE_MERIDIAN = 0x20;

    public static final byte DEVICE_TYPE_SQUARE = 0x22;

    public static final byte DEVICE_TYPE_CHROMIS = 0x24;

    public static final byte DEVICE_TYPE_MERIDIAN_2 = 0x26;

    public static final byte DEVICE_TYPE_GALILEO_TMX = 0x19;

    public static final byte DEVICE_TYPE_SMART_PRO = 0x10;

    public static final byte DEVICE_TYPE_SMART_COM = 0x14;

    public static final byte DEVICE_TYPE_SMART_TEC = 0x18;

    public static final byte DEVICE_TYPE_SMART_Z = 0x1C;

    public static final byte DEVICE_TYPE_ALADIN_13 = 0x12;

    public static final byte DEVICE_TYPE_ALADIN_20 = 0x13;

    public static final byte DEVICE_TYPE_ALADIN_SL = 0x15;

    public static final byte DEVICE_TYPE_ALADIN_MATRIX = 0x17;

    public static final byte DEVICE_TYPE_GALILEO_SPORT = 0x32;

    public static final byte DEVICE_TYPE_MERIDIAN_4 = 0x34;

    public static final byte DEVICE_TYPE_S1 = 0x41;

    public static final byte DEVICE_TYPE_HUDC = 0x42;
    
    public static final byte DEVICE_TYPE_X_TEK = 0x43;

    public static final byte DEVICE_TYPE_OTHER = 0x1E;

    /**
     * -0x01 is the byte 0xFF, so getDeviceName maps both -1 and 255 to this entry.
     */
    public static final byte DEVICE_TYPE_ALADIN_NITROX = -0x01;

    public static final byte DEVICE_TYPE_ALADIN_AIR_X = 0x44;

    /**
     * Type values for a separate query from the device codes; getDeviceName shares its byte switch
     * with GALILEO_TYPE_ORBIT (3), the value getG2Type can return.
     */
    public static final byte GALILEO_TYPE_SOL = 0;

    public static final byte GALILEO_TYPE_LUNA = 1;

    public static final byte GALILEO_TYPE_TERRA = 2;

    public static final byte GALILEO_TYPE_ORBIT = 3;

    /**
     * Bit 2 of the type value; it equals GALILEO_TYPE_TMX_SOL, and TMX_LUNA (5) and TMX_TERRA (6)
     * are the plain values 1 and 2 with this bit set.
     */
    public static final byte GALILEO_TYPE_TMX_BIT = 4;

    public static final byte GALILEO_TYPE_TMX_SOL = 4;

    public static final byte GALILEO_TYPE_TMX_LUNA = 5;

    public static final byte GALILEO_TYPE_TMX_TERRA = 6;

    /**
     * 8, 16 and 32 are the single bits 3, 4 and 5 of the type byte.
     */
    public static final byte GALILEO_TYPE_APNEA = 8;

    public static final byte GALILEO_TYPE_SWIM = 16;

    public static final byte GALILEO_TYPE_SPORT = 32;

    public static final byte GALILEO_TYPE_UNKOWN = -1;

    /**
     * 64 is bit 6, and -128 is the byte 0x80, bit 7.
     */
    public static final byte GALILEO_MODEL_16TISS = 64;

    public static final byte GALILEO_MODEL_TRIMIX = -128;

    /**
     * Four-byte model identifiers: getDeviceName recognises them because their magnitude exceeds
     * 0xFF, and getFeaturedDeviceNumber returns them in place of the one-byte device code.
     */
    public static final int DEVICE_TYPE_ONE_20 = 0x0640F038;

    public static final int DEVICE_TYPE_TEC = 0x3C6F7FFE;

    public static final int DEVICE_TYPE_TEC2G = 0x3D6F7FFE;

    public static final int DEVICE_TYPE_PRIME_13 = 0x0440793E;

    public static final int DEVICE_TYPE_PRIME_20 = 0x0448793E;

    public static final int DEVICE_TYPE_MANTIS = 0x3DCB7FFE;

    public static final int DEVICE_TYPE_MATRIX_SPORT = 0x3DFF7FF6;

    /**
     * Negative as an int because bit 31 is set; Math.abs still puts it above 0xFF in
     * getDeviceName.
     */
    public static final int DEVICE_TYPE_MATRIX_H = -0x4200800A;

    public static final int DEVICE_TYPE_MATRIX_ONE = 0x245F7B36;

    // ********************************************************
    //
    //
    // Bit /Flags constants for functions to read each dive profile information
    //
    // ********************************************************

    public static final long G2_WRIST_CONST_CLR = 0xC800000L;

    public static final long G2_HOSE_CONST_CLR = 0x4C8008FFL;

    /**
     * Divisors for depths: adjustDepthVector, adjustDepth and adjustDepthDouble divide the
     * pressure-derived depth by the density, so 10.25 in salt water becomes 10.0.
     */
    public static final int FreshWaterDensity = 1;

    public static final double SaltWaterDensity = 1.025;

    /**
     * Masks tested against the dive-settings words: getGaugeOnDS tests GAUGE, and isSaltWater and
     * adjustSaltwater test SALTWATERCALIBRATION.
     */
    public static final long GAUGE = 0x1000;// /< Bit 12: Gauge Mode

    public static final long SALTWATERCALIBRATION = 0x100000;// /< Bit 20: S.W.C.

    public static final long MULTIGAS = 0x40000000; // /< Bit 30: Multi Gas

    public static final long HEARTRATEMONITOR = 0x80000000; // /< Bit 31:

    // Heart Rate

    public static final long APNEAMODE = 0x00000080; // /< Bit 7:

    public static final long APNEAMODE_V13 = 0x00000200;// /< Bit 9:

    // Apnoe Mode

    public static final long WL_HIGHESTLOWEST = 0x00000100;

    public static final long WL_RESPIRATION = 0x00000200;

    public static final long WL_HEARTRATE = 0x40000000;

    public static final long MOD_AUDVIS = 0x000000C0;

    public static final long CNSO2AUD = 0x00000200;

    public static final long NOSTOPENDAUD = 0x00000800;

    public static final long MBSTOPSTARTAUD = 0x00002000;

    public static final long DECOSTARTAUD = 0x00008000;

    public static final long MBNOSTOPENDAUD = 0x00020000;

    public static final long DECOMBSTARTAUD = 0x00080000;

    public static final long MBSTOPMISSEDAUD = 0x00200000;

    public static final long REDUCEMBAUD = 0x00800000;

    public static final long SIDEMOUNT_MODE = 0x00000032;

    public static final long MILITARY_MODE = 0x00004000;

    public static final long SKINTEMP_MODEL = 0x00001000;

    // ****************** Profile- Alarm Flags *****************

    public static final long DECOIGNORED = 0x0001;

    /**
     * Profile alarm flags are single bits, so several can be combined with OR and tested one by
     * one with AND.
     */
    public static final long FASTASCENT = 0x0002;

    public static final long SOSMODE = 0x0004;

    public static final long LEVELREDUCED = 0x0008;

    public static final long WORKLOAD = 0x0010;

    public static final long RBT = 0x0020;

    public static final long MOD = 0x0040;

    public static final long DESATRESET = 0x0200;

    public static final long LOWBATTERY = 0x0400;

    public static final long MICROBUBBLES = 0x0800;

    /**
     * Byte masks for the per-sample alarm bytes; ALARM3_TX_WARN is the one
     * getAverageAirConsumption tests in alarm trend 3.
     */
    public static final byte ALARM1_BOOKMARK = 0x10;

    public static final byte ALARM2_WORKLOAD = 0x07;

    public static final byte GALILEO_ALARM2_TANKUSED = 0x60;

    public static final byte ALARM2_T2_USED = 0x10;

    public static final byte ALARM2_T3_USED = 0x20;

    public static final byte SMART_ALARM_WORKLOAD = 0x38;

    public static final byte ALADIN_ALARM2_TANKUSED = 0x18;

    /**
     * 0xF0 covers the upper four bits of the alarm-3 byte.
     */
    public static final byte ALARM3_TANKUSED = (byte) 0xF0;

    public static final byte ALARM3_RBT = 0x08;

    public static final byte ALARM3_TX_NO = 0x04;

    public static final byte ALARM3_TX_WARN = 0x02;

    /**
     * 0xF7 is the complement of ALARM3_RBT (0x08), so ANDing an alarm byte with it clears only
     * that bit, e.g. 0x0A & 0xF7 = 0x02; ALARM3_TX_WARN_CLEAR does the same for 0x02.
     */
    public static final byte ALARM3_RBT_CLEAR = (byte) 0xF7;

    public static final byte ALARM3_TX_WARN_CLEAR = (byte) 0xFD;

    /**
     * Header lengths in bytes returned by getDcHeaderSize: 0x5C is 92, 0x64 is 100, 0x84 is 132,
     * 0x6C is 108, 0x74 is 116, 0x98 is 152 and 0x54 is 84.
     */
    public static final int SMART_PRO_HEADER = 0x5C;

    public static final int SMART_COM_HEADER = 0x64;

    public static final int SMART_Z_TEC_HEADER = 0x84;

    public static final int ALADIN_HEADER_13 = 0x6C;

    public static final int ALADIN_HEADER_20 = 0x74;

    public static final int GALILEO_HEADER = 0x98;

    public static final int GALILEO_TMX_HEADER = 0x54;

    /**
     * Built with new String, so each is a distinct object and must be compared with equals, not
     * ==.
     */
    public static final String NAME_MERIDIAN = new String("MERIDIAN");

    public static final String NAME_MERIDIAN_2 = new String("MERIDIAN 2");

    public static final String NAME_CHROMIS = new String("CHROMIS");

    public static final String NAME_SQUARE = new String("ALADIN [2]");

    public static final String NAME_GALILEO = new String("GALILEO");

    public static final String NAME_GALILEO_TMX = new String("GALILEO TRIMIX");

    public static final String NAME_GALILEO_SPORT = new String("GALILEO SPORT");

    public static final String NAME_ALADIN_MATRIX = new String("ALADIN MATRIX");

    public static final String NAME_OTHER = new String("UNKNOWN");

    public static final byte GET_DEVICE_TYPE = 0x10;

    /**
     * Written as -64 plus an offset: -60 is the unsigned byte 0xC4 and -58 is 0xC6.
     */
    public static final byte READ_DIVE_DATA = -64 + 4;

    public static final byte READ_DIVE_DATA_LENGTH = -64 + 6;

    public static final byte PHASE_I_ALLOWED = 27;

    public static final byte PHASE_II_ALLOWED = 28;

    public static final byte READ_SOS_OK = -12;

    public static final byte GET_INTERN_TIME_COUNTER = 26;

    public static final byte GET_ID_NUMBER = 20;

    public static final byte GET_SOFTWARE_VER = 19;

    public static final byte GET_HARDWARE_VER = 17;

    public static final byte GET_TOTAL_DIVE_TIME = 24;

    public static final byte GET_TOTAL_NUMBER_OF_DIVES = 25;

    public static final byte GET_AMBIENT_PRESSURE = -15;

    public static final byte GET_BATTERY = 52;

    public static final byte GET_RBT_BUZZER_OFF = 61;

    public static final byte GET_DIVE_SETTINGS = 49;

    public static final byte GET_MAXIMUM_DEPTH_LIMIT = 55;

    public static final byte GET_MAXIMUM_PPO2_TANK1 = 48;

    public static final byte GET_MAXIMUM_PPO2_TANK2 = 67;

    public static final byte GET_MAXIMUM_PPO2_TANKD = 68;

    public static final byte GET_BACKLIGHT_DURATION = 56;

    public static final byte GET_RESET_O2_MIX_INTERVAL = 50;

    public static final byte GET_TANK_RESERVE_PRESSURE = 63;

    public static final byte GET_TANK_WARNING_PRESSURE = 62;

    public static final byte GET_WORK_SENSITIVITY = 60;

    public static final byte GET_O2_MIXTURE_TANK1 = 70;

    public static final byte GET_O2_MIXTURE_TANK2 = 71;

    public static final byte GET_O2_MIXTURE_TANKD = 72;

    public static final byte GET_PAIRING_ADRESS_TANK1 = 73;

    public static final byte GET_PAIRING_ADRESS_TANK2 = 74;

    public static final byte GET_PAIRING_ADRESS_TANKD = 75;

    /**
     * Multi-byte command sequences. The two-byte ones start with -1 (0xFF) and are the prefixes
     * that the getFull2BytesCommand builders copy before appending arguments.
     */
    public static final byte GET_CHECKSUM[] = { -11, 0 };

    public static final byte READ_RAM[] = { -64, -104, 13, 0, 0x20, 1, 0, 0, 0 };

    public static final byte SET_IRDA_ACCESS[] = { -1, -29, -5, 73, 24, -118, 46, 5, -108, -85, -80, -36, -127, 120, 34, 15, -112, -92 };

    public static final byte WRITE_RAM[] = { -48, -104, 13, 0, 32, 1, 0, 0, 0, 0 };

    public static final byte GET_FEATURE_SET[] = { -1, 16 };

    public static final byte GET_DIVE_SETTINGS2[] = { -1, 59 };

    public static final byte GET_CONSTSET_SET2[] = { -1, 25 };

    public static final byte GET_CONSTCLR_SET2[] = { -1, 26 };

    public static final byte GET_CONSTCLR_SET1[] = { -1, 20 };

    public static final byte GET_UTC_OFFSET[] = { -1, 50 };

    public static final byte GET_GALILEO_TYPE[] = { -1, 28 };

    public static final byte GET_OWNERINFO[] = { -1, -58 };

    public static final byte GET_EMERGENCY[] = { -1, -57 };

    public static final byte SET_DIVE_SETTINGS = 81;

    public static final byte SET_MAXIMUM_DEPTH_LIMIT = 87;

    public static final byte SET_MAXIMUM_PPO2_TANK1 = 80;

    public static final byte SET_MAXIMUM_PPO2_TANK2 = 99;

    public static final byte SET_MAXIMUM_PPO2_TANKD = 100;

    public static final byte SET_BACKLIGHT_DURATION = 88;

    public static final byte SET_RESET_O2_MIX_INTERVAL = 82;

    public static final byte SET_TANK_RESERVE_PRESSURE = 95;

    public static final byte SET_TANK_WARNING_PRESSURE = 94;

    public static final byte SET_WORK_SENSITIVITY = 92;

    public static final byte SET_O2_MIXTURE_TANK1 = 102;

    public static final byte SET_O2_MIXTURE_TANK2 = 103;

    public static final byte SET_O2_MIXTURE_TANKD = 104;

    public static final byte SET_PAIRING_ADRESS_TANK1 = 105;

    public static final byte SET_PAIRING_ADRESS_TANK2 = 106;

    public static final byte SET_PAIRING_ADRESS_TANKD = 107;

    public static final byte SET_INTERN_TIME_COUNTER = 42;

    public static final byte SET_BUZZER_ON_500MILLI = -32;

    public static final byte SET_DIVE_SETTINGS2[] = { -1, 0x5B };

    public static final byte SET_OWNERINFO[] = { -1, -42 };

    public static final byte SET_EMERGENCY[] = { -1, -41 };

    public static final byte WRITE_FILE[] = { -1, -46 };

    public static final byte GALILEO_TYPE_VERS = 20;

    /**
     * Sentinel value -99 marking an RBT reading as not valid.
     */
    public static final int RBT_INVALID = -99;

    public static final byte NOT_ACKNOWLEDGE = 102;

    public static final byte ACKNOWLEDGE = 17;

    // USB stuff

    public static final int VENDOR_ID_TEST = 0xC251;

    public static final int VENDOR_ID_RELEASE = 0x2E6C;// Produktion

    /**
     * isUwatecHidProductID accepts exactly these six product IDs.
     */
    public static final int PRODUCT_ID_SQUARE = 0x2006;

    public static final int PRODUCT_ID_CURIE = 0x2007;

    public static final int PRODUCT_ID_G2 = 0x3201;

    public static final int PRODUCT_ID_G2_C = 0x3211;

    public static final int PRODUCT_ID_M4 = 0x3401;

    public static final int PRODUCT_ID_HUDC = 0x4201;

    public static final byte HID_HEADER = 0x00;

    public static final byte HID_DATA = 0x01;

    public static final byte HID_END = 0x02;

    public static final byte HID_FILENAME = 0x03;

    public static final int HID_BUFSIZE_WRD = 28;

    public static final int HID_BUFSIZE_HEADER = 40;

    public static final int HID_BUFSIZE_RD = 65;

    public static final long HID_READ_UPDATE_DELAY_MS = 1;

    public static final byte G2_VERSION_LATEST = 0x12;

    public static final byte G2_VERSION_1V0 = 0x10;

    public static final String G2_CHECKSUM_1V0 = "79 24 28 9";

    /**
     * Placeholder strings: isStringEntryMeaningful trims its input and rejects NIL, NONE, NONE_ST
     * and NO_IDEA, so EMPTY, a single space, is rejected too. getTankVolumeString returns NONE
     * when no size matches.
     */
    public static final String NONE_ST = new String("---");

    public static final String NONE = new String("-");

    public static final String EMPTY = new String(" ");

    public static final String NIL = new String("");
    
    public static final String NO_IDEA = new String("???");

    public static final String TAB = new String("          ");

    public static final short ZOOM = 11;

    public static final String TANK = "T";

    // **********************************************************************//
    // ************* maps to logically convert values to another
    // ************
    // **********************************************************************//
    private static Hashtable<Integer, Integer> htSensitivity;

    /**
     * Each lookup table stays null until its first getter calls the matching init method; the
     * getters check for null on every call.
     */
    private static Hashtable<Integer, Integer> htSkinTemperature;

    private static Hashtable<String, Integer> htTankTable;
    
    public static final int MAX_INITIAL_DIVE_NUMBER = 100000;
    
    public static final int KELVIN_37DEGREE_BODY = 310;
    public static final int KELVIN_20DEGREE = 293;

    /**
     * Device times are half-second ticks after this instant. The static initializer sets it when
     * the class loads, before any conversion method can run.
     */
    private static long TIME_REF = initTimeRef();

    private static Logger logger = Logger.getLogger(TCUtils.class);

    /**
     * Builds the instant in GMT and sets every field from year down to milliseconds, so the result
     * depends neither on the PC's time zone nor on the moment the class loads.
     */
    private static long initTimeRef() {
	long lv_result = 0;

	GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
	cal.set(Calendar.YEAR, 2000);
	cal.set(Calendar.MONTH, 0); // MONTH starts with 0 !!!!!!
	cal.set(Calendar.DAY_OF_MONTH, 1);
	cal.set(Calendar.HOUR_OF_DAY, 0);
	cal.set(Calendar.MINUTE, 0);
	cal.set(Calendar.SECOND, 0);
	cal.set(Calendar.MILLISECOND, 0);

	lv_result = cal.getTimeInMillis();

	return lv_result;
    }

    /**
     * Creates from a 1 Byte command and a array of bytes a full command
     * 
     * @param pv_command
     *                the command
     * @param pv_data
     *                the data
     */
    public static byte[] createFullCommand(byte pv_command, byte pv_data[]) {
	// The result is one byte longer than the data: the command byte first, then the data in order.
	// Empty data gives a one-byte command.
	byte fullcommand[] = new byte[pv_data.length + 1];
	fullcommand[0] = pv_command;
	for (int i = 0; i < pv_data.length; i++) {
	    fullcommand[i + 1] = pv_data[i];
	}
	return fullcommand;
    }

    /**
     * Creates a full command to the DiveComputer, 2 U32bit arguments
     * 
     * @param pv_command
     * @param pv_arg1
     * @param pv_arg2
     * @return
     */
    public static byte[] getFullCommand(byte pv_command, long pv_arg1, long pv_arg2) {
	// Layout is the command byte plus two four-byte values. The copy takes 8 bytes from U32toByte,
	// so it relies on that method producing four bytes per value, in whatever byte order ByteUtils
	// uses.
	byte[] res = new byte[1 + 8];

	byte args[] = ByteUtils.U32toByte(new long[] { pv_arg1, pv_arg2 });

	res[0] = pv_command;
	System.arraycopy(args, 0, res, 1, 8);

	return res;
    }

    /**
     * Creates a full 2Byte (cmd-prefix ?) command to the DiveComputer, 1 Byte U8 argument
     * 
     * @param pv_command
     * @param pv_arg1
     * @return
     */
    public static byte[] getFull2BytesCommandU8(byte[] pv_command, byte pv_arg1) {
	// The result is three bytes: the first two bytes of pv_command, then the argument. A command
	// array shorter than two bytes makes arraycopy throw, and a longer one is cut to two bytes.
	byte[] res = new byte[2 + 1];

	byte args = pv_arg1;

	System.arraycopy(pv_command, 0, res, 0, 2);
	res[2] = pv_arg1;

	return res;
    }

    /**
     * Creates a full 2Byte (cmd-prefix ?) command to the DiveComputer, 4 Byte U32 arguments
     * 
     * @param pv_command
     * @param pv_arg1
     * @return
     */
    public static byte[] getFull2BytesCommandU32(byte[] pv_command, long pv_arg1) {
	// Six bytes: two command bytes and the four bytes U32toByte produces for the argument.
	byte[] res = new byte[2 + 4];

	byte args[] = ByteUtils.U32toByte(new long[] { pv_arg1 });

	System.arraycopy(pv_command, 0, res, 0, 2);
	System.arraycopy(args, 0, res, 2, 4);

	return res;
    }

    /**
     * Creates a full 2Byte (cmd-prefix ?) command to the DiveComputer, 2 byte command, 1:Byte FlagData arguments,
     * followed by the packet
     * 
     * @param pv_command
     * @param pv_arg1byte
     * @param packet
     * @return
     */
    public static byte[] getFull2BytesCommandFlagData(byte[] pv_command, byte pv_arg1byte, byte[] packet) {
	// Length grows with the packet: two command bytes, the flag byte at index 2, then the packet
	// from index 3, so a 5-byte packet gives an 8-byte command.
	byte[] res = new byte[2 + 1 + packet.length];

	byte args[] = packet;

	System.arraycopy(pv_command, 0, res, 0, 2);

	res[2] = pv_arg1byte;

	System.arraycopy(args, 0, res, 3, args.length);

	logger.debug("cmd: " + ByteUtils.bytesToString(res));

	return res;
    }

    /**
     * Creates a full 2Byte (cmd-prefix ?) command to the DiveComputer, 2 byte command, 1:Byte FlagData, 2Byte Headersize,
     * 2Byte packet size
     * 
     * @param pv_command
     * @param pv_arg1
     * @param packet
     * @return
     */
    public static byte[] getFull3BytesCommandHeaderSize(byte[] pv_command, byte pv_arg1, byte[] packet) {
	// Fixed seven-byte layout: two command bytes, the flag at index 2, then up to four packet
	// bytes from index 3. A longer packet makes arraycopy throw, and a shorter one leaves trailing
	// zeros.
	byte[] res = new byte[2 + 1 + 2 + 2];

	byte args[] = packet;

	System.arraycopy(pv_command, 0, res, 0, 2);
	res[2] = pv_arg1;

	System.arraycopy(args, 0, res, 3, args.length);

	logger.debug("cmd: " + ByteUtils.bytesToString(res));

	return res;
    }

    /**
     * 36-byte buffer: two command bytes, then the data from index 2. Data of up to 34 bytes fits,
     * and unfilled bytes stay zero.
     */
    public static byte[] getFull2BytesCommand32xU8(byte[] pv_command, byte[] pv_data) {
	byte[] res = new byte[2 + 32 + 2];

	byte args[] = pv_data;

	System.arraycopy(pv_command, 0, res, 0, 2);
	System.arraycopy(args, 0, res, 2, args.length);

	return res;
    }

    /**
     * 31 bytes: two command bytes followed by at most 29 data bytes; shorter data leaves zeros at
     * the end.
     */
    public static byte[] getFull2BytesCommand29xU8(byte[] pv_command, byte[] pv_data) {
	byte[] res = new byte[2 + 29];

	byte args[] = pv_data;

	System.arraycopy(pv_command, 0, res, 0, 2);
	System.arraycopy(args, 0, res, 2, args.length);

	return res;
    }

    /**
     * Five bytes: the command and the four bytes of one U32 argument.
     */
    public static byte[] getFullCommandU32(byte pv_command, long pv_arg1) {
	byte[] res = new byte[1 + 4];

	byte args[] = ByteUtils.U32toByte(new long[] { pv_arg1 });

	res[0] = pv_command;
	System.arraycopy(args, 0, res, 1, 4);

	return res;
    }

    /**
     * Creates a full command to the DiveComputer, 1 S16bit argument
     * 
     * @param pv_command
     * @param pv_arg
     * @return
     */
    public static byte[] getFullCommandS16(byte pv_command, short pv_arg) {
	// Three bytes: the command and the two bytes S16toBytes yields for the signed argument.
	byte[] res = new byte[1 + 2];

	byte args[] = ByteUtils.S16toBytes(new short[] { pv_arg });

	res[0] = pv_command;
	System.arraycopy(args, 0, res, 1, 2);

	return res;
    }

    /**
     * Same layout as getFullCommandS16, but for an unsigned 16-bit value held in an int.
     */
    public static byte[] getFullCommandU16(byte pv_command, int pv_arg) {
	byte[] res = new byte[1 + 2];

	byte args[] = ByteUtils.U16toBytes(new int[] { pv_arg });

	res[0] = pv_command;
	System.arraycopy(args, 0, res, 1, 2);

	return res;
    }

    /**
     * Ticks are multiplied by 500 to get milliseconds and added to TIME_REF; 7200 ticks give
     * TIME_REF plus 3,600,000 ms, one hour later.
     */
    public static long getImmersionToTime(long lv_immersion) {

	long lv_times = 0;

	long lv_immersion_ms = lv_immersion * 500;

	lv_times = TCUtils.TIME_REF + lv_immersion_ms;

	return lv_times;

    }

    /**
     * Inverse of getImmersionToTime. Integer division drops any remainder below half a second, so
     * 3,600,499 ms after TIME_REF still gives 7200, and times before TIME_REF give negative counts
     * truncated toward zero.
     */
    public static long getTimeToImmersion(long lv_times) {

	long lv_imm = 0;

	long lv_immersion_ms = lv_times - TCUtils.TIME_REF;

	lv_imm = lv_immersion_ms / 500L;

	return lv_imm;
    }

    /**
     * Current PC time in the same half-second ticks since TIME_REF, so it can be compared with
     * device counters.
     */
    public static long getDate() {

	long lv_date = 0;

	lv_date = System.currentTimeMillis() - TIME_REF;

	return (lv_date / 500L);
    }

    /**
     * 
     * @return UTC-Offset value in units of 0.5 seconds of the PC-Clock
     * 
     */
    public static int getPCsUTC() {
	 // The raw zone offset excludes daylight saving, so the saving is added when today falls in
	 // it; the check uses the current date, not a dive date. A zone one hour east of UTC in summer
	 // gives 3,600,000 + 3,600,000 ms and returns 14400.
	 Calendar c = Calendar.getInstance();
	 TimeZone z = c.getTimeZone();
	 int offset_ms = z.getRawOffset(); 

	 if (z.inDaylightTime(new Date())){ 
	     offset_ms = offset_ms + z.getDSTSavings(); 
	 }

	 logger.debug("offset_ms->" + offset_ms);

	return offset_ms / 500;
    }

    /**
     * Bestimmt die Quersumme.
     * 
     * @param pv_id
     *                long
     * @return long
     */
    public static long getSumDeviceID(long pv_id) {

	// Sums the decimal digits, where p - (p/10)*10 is the last digit: for 1234 the loop adds 4, 3,
	// 2 and 1 and returns 10. An input of 0 runs the loop once and returns 0. A negative id yields
	// negative digits because Java division truncates toward zero, so -123 gives -6.
	long inc = 0;
	long p = pv_id;

	do {

	    inc = inc + (p - ((p / 10) * 10));
	    p = p / 10;
	} while (p != 0);

	return inc;
    }

    /**
     * Maps a raw sensitivity value to its step from -12 to 12. Only exact table keys match, and
     * any other value returns 0, the same result as 6656.
     */
    public static int getWorkSensStep(int pv_value) {

	Object lv_res;

	if (htSensitivity == null) {
	    initWsHT();
	}

	lv_res = htSensitivity.get(new Integer(pv_value));

	return (lv_res != null) ? ((Integer) lv_res).intValue() : 0;
    }

    /**
     * Reverse lookup that scans the table for the entry whose step equals pv_step, e.g. -12 gives
     * 3200. Steps are unique, so at most one key matches, and a step outside -12..12 returns 0.
     */
    public static int getWorkSensValue(int pv_step) {

	int lvRes = 0;
	Integer lvInt = new Integer(pv_step);

	if (htSensitivity == null) {
	    initWsHT();
	}

	Enumeration<Integer> e = htSensitivity.keys();

	while (e.hasMoreElements()) {

	    Integer next = (Integer) e.nextElement();

	    if (htSensitivity.get(next).equals(lvInt)) {
		lvRes = next.intValue();
		break;
	    }
	}

	return lvRes;

    }

    /**
     * Keys rise with the step, and 6656 maps to step 0.
     */
    private static void initWsHT() {

	htSensitivity = new Hashtable<Integer, Integer>();

	htSensitivity.put(new Integer(3200), new Integer(-12));

	htSensitivity.put(new Integer(3456), new Integer(-11));
	htSensitivity.put(new Integer(3712), new Integer(-10));
	htSensitivity.put(new Integer(3968), new Integer(-9));
	htSensitivity.put(new Integer(4224), new Integer(-8));
	htSensitivity.put(new Integer(4480), new Integer(-7));
	htSensitivity.put(new Integer(4736), new Integer(-6));
	htSensitivity.put(new Integer(4992), new Integer(-5));
	htSensitivity.put(new Integer(5276), new Integer(-4));
	htSensitivity.put(new Integer(5632), new Integer(-3));
	htSensitivity.put(new Integer(6016), new Integer(-2));
	htSensitivity.put(new Integer(6272), new Integer(-1));
	htSensitivity.put(new Integer(6656), new Integer(0));
	htSensitivity.put(new Integer(7040), new Integer(1));
	htSensitivity.put(new Integer(7424), new Integer(2));
	htSensitivity.put(new Integer(7808), new Integer(3));
	htSensitivity.put(new Integer(8320), new Integer(4));
	htSensitivity.put(new Integer(8704), new Integer(5));
	htSensitivity.put(new Integer(9216), new Integer(6));
	htSensitivity.put(new Integer(9728), new Integer(7));
	htSensitivity.put(new Integer(10240), new Integer(8));
	htSensitivity.put(new Integer(10752), new Integer(9));
	htSensitivity.put(new Integer(11264), new Integer(10));
	htSensitivity.put(new Integer(11776), new Integer(11));
	htSensitivity.put(new Integer(12416), new Integer(12));
    }

    /**
     * Maps a size label such as "12 l" to millilitres, here 12000. Labels must match exactly,
     * including the space and unit, and unknown labels give 0.
     */
    public static Integer getTankVolumeMilliliter(String pv_value) {

	Object lv_res;

	if (htTankTable == null) {
	    initTankTable();
	}

	lv_res = htTankTable.get(new String(pv_value));

	return (lv_res != null) ? ((Integer) lv_res) : 0;
    }

    /**
     * Reverse lookup that returns the first label whose millilitres equal value, or NONE if none
     * does. 9000 belongs to both "63 cft" and "72 cft", so which label comes back depends on the
     * hashtable's enumeration order.
     */
    public static String getTankVolumeString(int value) {

	String lvRes = TCUtils.NONE;
	Integer lvInt = new Integer(value);

	if (htTankTable == null) {
	    initTankTable();
	}

	Enumeration<String> e = htTankTable.keys();

	while (e.hasMoreElements()) {

	    String next = e.nextElement();

	    if (htTankTable.get(next).equals(lvInt)) {
		lvRes = next.toString();
		break;
	    }
	}

	return lvRes;
    }

    /**
     * Metric labels store litres times 1000. The entries 10001, 15001 and 20001 differ from the
     * metric 10000, 15000 and 20000, so reverse lookups of those three metric volumes return only
     * metric labels.
     */
    private static void initTankTable() {

	htTankTable = new Hashtable<String, Integer>();

	htTankTable.put(new String("5 l"), new Integer(5000));
	htTankTable.put(new String("8 l"), new Integer(8000));
	htTankTable.put(new String("10 l"), new Integer(10000));
	htTankTable.put(new String("11 l"), new Integer(11000));
	htTankTable.put(new String("12 l"), new Integer(12000));
	htTankTable.put(new String("13 l"), new Integer(13000));
	htTankTable.put(new String("15 l"), new Integer(15000));
	htTankTable.put(new String("18 l"), new Integer(18000));

	htTankTable.put(new String("2*7 l"), new Integer(14000));
	htTankTable.put(new String("2*10 l"), new Integer(20000));
	htTankTable.put(new String("2*12 l"), new Integer(24000));
	htTankTable.put(new String("2*15 l"), new Integer(30000));

	htTankTable.put(new String("19 cft"), new Integer(3000));
	htTankTable.put(new String("30 cft"), new Integer(4000));
	htTankTable.put(new String("40 cft"), new Integer(5800));
	htTankTable.put(new String("50 cft"), new Integer(7800));
	htTankTable.put(new String("63 cft"), new Integer(9000));

	htTankTable.put(new String("65 cft"), new Integer(10001));
	htTankTable.put(new String("72 cft"), new Integer(9000));
	htTankTable.put(new String("80 cft"), new Integer(9500));
	htTankTable.put(new String("95 cft"), new Integer(15001));
	htTankTable.put(new String("104 cft"), new Integer(16600));
	htTankTable.put(new String("120 cft"), new Integer(19000));

	htTankTable.put(new String("2*65 cft"), new Integer(20001));
    }

    /**
     * Maps a skin temperature step to tenths, e.g. step 3 to 310, which adjustSkinTemp turns into
     * 31 for unit 0. Unknown steps fall back to 270, the same value as steps -1 and 7.
     */
    public static int getSkinTemperatureStep(int pv_value) {

	Object lv_res;

	if (htSkinTemperature == null) {
	    initSkinHT();
	}

	lv_res = htSkinTemperature.get(new Integer(pv_value));

	return (lv_res != null) ? ((Integer) lv_res).intValue() : 270;
    }

    /**
     * Temperatures fall as the step rises, from 360 at step 0 to 180 at step 15.
     */
    private static void initSkinHT() {

	htSkinTemperature = new Hashtable<Integer, Integer>();

	htSkinTemperature.put(new Integer(-1), new Integer(270));
	htSkinTemperature.put(new Integer(0), new Integer(360));
	htSkinTemperature.put(new Integer(1), new Integer(340));
	htSkinTemperature.put(new Integer(2), new Integer(320));
	htSkinTemperature.put(new Integer(3), new Integer(310));
	htSkinTemperature.put(new Integer(4), new Integer(300));
	htSkinTemperature.put(new Integer(5), new Integer(290));
	htSkinTemperature.put(new Integer(6), new Integer(280));
	htSkinTemperature.put(new Integer(7), new Integer(270));
	htSkinTemperature.put(new Integer(8), new Integer(260));
	htSkinTemperature.put(new Integer(9), new Integer(250));
	htSkinTemperature.put(new Integer(10), new Integer(240));
	htSkinTemperature.put(new Integer(11), new Integer(230));
	htSkinTemperature.put(new Integer(12), new Integer(220));
	htSkinTemperature.put(new Integer(13), new Integer(210));
	htSkinTemperature.put(new Integer(14), new Integer(200));
	htSkinTemperature.put(new Integer(15), new Integer(180));
    }

    /**
     * Tests bit 2 (0x04). The byte is widened to int before masking, but the single-bit result is
     * either 0 or 4, so the > 0 test is exact.
     */
    public static boolean isLungSymbol(byte pv_byte) {

	// [bool; uint8:1] #0-Bit 2 Lung Symbol

	if ((pv_byte & 0x04) > 0) {
	    return true;

	} else {
	    return false;
	}
    }

    /**
     * Tests bit 4 (0x10) the same way isLungSymbol tests bit 2.
     */
    public static boolean isLowBatSymbol(byte pv_byte) {

	// [bool; uint8:1] #0-Bit 4 BatterySymbol

	if ((pv_byte & 0x10) > 0) {
	    return true;

	} else {
	    return false;
	}
    }

    /**
     * The short is widened to long before the AND with GAUGE (bit 12). That bit lies inside the 16
     * bits, so sign extension does not change the result.
     */
    public static boolean getGaugeOnDS(short pv_settings) {

	if ((pv_settings & GAUGE) == 0) {
	    return false;

	} else {
	    return true;
	}
    }

    /**
     * checks known Uwatec DiveComputer ProductIDs of USB devices
     * 
     * @param id
     * @return
     */
    public static boolean isUwatecHidProductID(int id) {
	// Exact match against all six PRODUCT_ID constants; the vendor ID is not part of the check.
	return id == TCUtils.PRODUCT_ID_G2 || id == TCUtils.PRODUCT_ID_G2_C || id == TCUtils.PRODUCT_ID_CURIE || id == TCUtils.PRODUCT_ID_SQUARE
		|| id == TCUtils.PRODUCT_ID_HUDC || id == TCUtils.PRODUCT_ID_M4;
    }

    /**
     * simple string contains match for bluetooth device names
     * 
     * @param name
     * @return
     */
    public static boolean isUwatecBluetoothDevice(String name) {
	// Upper-cases the name and the five search terms, so the match ignores case and hits anywhere
	// in the name. A null name throws NullPointerException.
	return name.toUpperCase().contains("Uwatec".toUpperCase()) || name.toUpperCase().contains("Aladin".toUpperCase())
		|| name.toUpperCase().contains("G2".toUpperCase())
		|| name.toUpperCase().contains("Scubapro".toUpperCase()) 
		|| name.toUpperCase().contains("M4".toUpperCase());
    }

    /**
     * The frame needs at least two bytes, or indexing throws. Two accept rules are ORed: a second
     * byte of 0x00 with a first byte among eight one-byte device codes, or a second byte of 0x01
     * with a first byte among fifteen listed values. For example, {0x10, 0x00} passes and {0x10,
     * 0x01} fails.
     */
    public static boolean isValidDC(byte[] frame) {
	boolean result = false;

	// valid responses for first byte (general)
	result |= frame[1] == 0x00 // ack
		&& (frame[0] == 0x10 || frame[0] == 0x14 || frame[0] == 0x18 || frame[0] == 0x1C || frame[0] == 0x12 || frame[0] == 0x13 || frame[0] == 0x11 || frame[0] == 0x26);
	// valid responses for first byte (data)
	// frame[1] can be length or data for meridian
	result |= frame[1] == 0x01 // data
		&& (frame[0] == 0x1C || frame[0] == 0x00 || frame[0] == 0x1D || frame[0] == 0x1E || frame[0] == 0x1F || frame[0] == 0x34 || frame[0] == 0x3D || frame[0] == 0x3E
			|| frame[0] == 0x3F || frame[0] == 0x40 || frame[0] == 0x44 || frame[0] == 0x48 || frame[0] == (byte) 0xA4 || frame[0] == (byte) 0xF4 || frame[0] == -1);

	return result;
    }

    public static String getDeviceName(int vendor) {

	String result = "";

	// A magnitude above 0xFF selects the four-byte model identifiers and anything smaller takes
	// the byte switch, so 0x245F7B36 takes the first branch and 0x19 the second.
	if (Math.abs(vendor) > 0xFF) {

	    switch (vendor) {
	    case DEVICE_TYPE_MATRIX_ONE:
		result = "Aladin One";
		break;
	    case DEVICE_TYPE_MATRIX_H:
		result = "Aladin H";
		break;
	    case DEVICE_TYPE_MANTIS:
		result = "Mantis";
		break;
	    case DEVICE_TYPE_MATRIX_SPORT:
		result = "Aladin Sport";
		break;
	    default:
		// Unknown identifiers get the localized text for an unlisted computer.
		result = Resources.getString("mf.cb.computer.other");
		break;
	    }

	} else {

	    // Narrowing keeps the low eight bits, so both -1 and 255 become the byte -1 and match
	    // DEVICE_TYPE_ALADIN_NITROX.
	    byte device = (byte) vendor;
	    switch (device) {
	    case DEVICE_TYPE_GALILEO_SOL:
		result = "Galileo";
		break;
	    case DEVICE_TYPE_GALILEO_TMX:
		result = "Galileo Trimix";
		break;
	    case DEVICE_TYPE_GALILEO_SPORT:
		result = "Galileo 2";
		break;
	    case DEVICE_TYPE_MERIDIAN:
		result = "Meridian";
		break;
	    case DEVICE_TYPE_MERIDIAN_2:
		result = "M2";
		break;
	    case DEVICE_TYPE_MERIDIAN_4:
		result = "M4";
		break;
	    case DEVICE_TYPE_SMART_PRO:
		result = "Smart Pro";
		break;
	    case DEVICE_TYPE_SMART_COM:
		result = "Smart Com";
		break;
	    case DEVICE_TYPE_SMART_TEC:
		result = "Smart Tec";
		break;
	    case DEVICE_TYPE_SMART_Z:
		result = "Smart Z";
		break;
	    case DEVICE_TYPE_ALADIN_13:
		result = "Aladin";
		break;
	    case DEVICE_TYPE_ALADIN_20:
		result = "Aladin";
		break;
	    case DEVICE_TYPE_ALADIN_SL:
		result = "Aladin";
		break;
	    case DEVICE_TYPE_SQUARE:
		result = "Aladin Square";
		break;
	    case DEVICE_TYPE_ALADIN_MATRIX:
		result = "Aladin Matrix";
		break;
	    case DEVICE_TYPE_ALADIN_AIR_X:
		result = "Aladin Air Z";
		break;
	    case DEVICE_TYPE_ALADIN_NITROX:
		result = "Aladin Nitrox";
		break;
	    case GALILEO_TYPE_ORBIT: // G2 type as returned by getG2Type
		result = "G2 Console";
		break;
	    case DEVICE_TYPE_S1:
		result = "S1";
		break;
	    case DEVICE_TYPE_HUDC:
		result = "HUDC";
		break;
	    case DEVICE_TYPE_X_TEK:
		result = "X-TEC";
		break;
	    case DEVICE_TYPE_CHROMIS:
		result = "Chromis";
		break;
	    default:
		result = Resources.getString("mf.cb.computer.other");
		break;
	    }
	}
	return result;
    }

    /**
     * Returns a four-byte model identifier in place of the device code for two pairings, so
     * getDeviceName then takes its model branch: DEVICE_TYPE_MERIDIAN with DEVICE_TYPE_MANTIS, and
     * DEVICE_TYPE_ALADIN_MATRIX with one of the three DEVICE_TYPE_MATRIX_ models. Every other pair
     * returns vendor. For vendor 0x17 and model 0x245F7B36, the result is 0x245F7B36.
     */
    public static int getFeaturedDeviceNumber(int vendor, int model) {

	int result = -1;

	result = vendor == DEVICE_TYPE_MERIDIAN && model == DEVICE_TYPE_MANTIS ? model : vendor;

	switch (vendor) {

	case DEVICE_TYPE_MERIDIAN:

	    result = vendor == DEVICE_TYPE_MERIDIAN && model == DEVICE_TYPE_MANTIS ? model : vendor;

	    break;

	case DEVICE_TYPE_ALADIN_MATRIX:

	    result = vendor == DEVICE_TYPE_ALADIN_MATRIX
		    && (model == DEVICE_TYPE_MATRIX_H || model == DEVICE_TYPE_MATRIX_SPORT || model == DEVICE_TYPE_MATRIX_ONE) ? model : vendor;
	    break;

	default:

	    result = vendor;
	    break;
	}

	return result;
    }

    /**
     * Returns GALILEO_TYPE_ORBIT (3) only when vendor is DEVICE_TYPE_GALILEO_SPORT and model is 3,
     * otherwise vendor; getDeviceName maps the 3 through its byte switch.
     */
    public static int getG2Type(int vendor, int model) {

	int result = -1;

	result = vendor == DEVICE_TYPE_GALILEO_SPORT && model == GALILEO_TYPE_ORBIT ? model : vendor;

	return result;
    }

    /**
     * finds the index of the given string in a string array
     * 
     * @param search
     * @param splits
     * @return
     */
    public static int findStringInArray(String search, String[] splits) {
	// Linear scan that returns the first index whose entry compares equal. A null search string
	// throws, and no match returns -1.
	for (int i = 0; i < splits.length; i++) {
	    if (search.compareTo(splits[i]) == 0) {
		return i;
	    }
	}
	return -1;
    }

    /**
     * Selectors for getValues; any value other than MIN_VALUES is treated as a request for maxima.
     */
    public static int MIN_VALUES = 0;
    public static int MAX_VALUES = 1;

    /**
     * returns the range of points in the vertices, i.e. the min,max values.
     * 
     * @param range
     * @param vertices
     * @return
     */
    public static Point3f getValues(int range, List<Point3f> vertices) {
	// Minimum or maximum is taken per coordinate, so the returned point need not be one of the
	// vertices; (1,5,0) and (3,2,0) give minima (1,2,0). An empty list returns null.
	if (vertices.size() > 0) {
	    float x = vertices.get(0).x, y = vertices.get(0).y, z = vertices.get(0).z;
	    for (int i = 1; i < vertices.size(); i++) {
		Point3f p = vertices.get(i);
		if (range == MIN_VALUES) {
		    if (p.x < x)
			x = p.x;
		    if (p.y < y)
			y = p.y;
		    if (p.z < z)
			z = p.z;
		} else {
		    if (p.x > x)
			x = p.x;
		    if (p.y > y)
			y = p.y;
		    if (p.z > z)
			z = p.z;
		}
	    }
	    return new Point3f(x, y, z);
	}
	return null;
    }

    /**
     * small calculation for graph library. Converts the water temperature values to the given unit.
     * 
     * @param vertices
     * @param unit
     * @return
     */
    public static List<Point3f> adjustWaterVector(List<Point3f> vertices, byte unit) {
	// Points are changed in place and the same list is returned. Unit 0 keeps y; otherwise y goes
	// to formatTemp in tenths, so 21.5 becomes 215. An empty list returns null.
	if (vertices.size() > 0) {
	    List<Point3f> result = vertices;
	    for (int i = 0; i < vertices.size(); i++) {
		if (unit == 0) {
		    result.get(i).y = vertices.get(i).y;
		} else {
		    result.get(i).y = UnitUtils.formatTemp(unit, (int) (vertices.get(i).y * 10.0f));
		}
	    }
	    return result;
	}
	return null;
    }

    /**
     * The cast binds to y before the division, so y is truncated and divided as an int; 200500
     * becomes 200. Points change in place, and null or empty input returns null.
     */
    public static List<Point3f> adjustTankVector(List<Point3f> vertices, byte unit) {
	if (vertices != null && vertices.size() > 0) {
	    List<Point3f> result = vertices;
	    int markTankPressure = 131071;
	    for (int i = 0; i < vertices.size(); i++) {
		result.get(i).y = (int) vertices.get(i).y / 1000;
	    }
	    return result;
	}
	return null;
    }

    public static List<Point3f> adjustSkinVector(List<Point3f> vertices, byte unit, boolean doAverage) {
	if (vertices.size() > 0) { // skin temp

	    int div = 10;
	    List<Point3f> result = vertices;

	    List<Point3f> average = new ArrayList<Point3f>();
	    int skinTemp = 0;
	    boolean changed = false;
	    // The first sample's temperature is the reference; changed becomes true once any later
	    // sample maps to a different temperature, and then stays true.
	    int valueStart = TCUtils.getSkinTemperatureStep((int) vertices.get(0).y);
	    for (int i = 0; i < vertices.size(); i++) {
		skinTemp = TCUtils.getSkinTemperatureStep((int) vertices.get(i).y);
		if (!changed) {// one change will adjust the calculation for entire
		    // vector
		    changed = valueStart != skinTemp ? true : false;
		}
		// Unit 0 divides the tenths by 10 in int arithmetic before storing, so 310 becomes 31.0.
		if (unit == 0) {
		    result.get(i).y = skinTemp / div;
		} else {
		    result.get(i).y = UnitUtils.formatTemp(unit, skinTemp);
		}
	    }

	    // smooth calculated values by using the average value on each value
	    if (doAverage) {
		// Smoothing only happens when the temperature changed somewhere, so a constant series is
		// returned as converted. Each averaged point copies x and z and averages y over up to 50
		// neighbouring samples, in a new list.
		if (changed) {
		    for (int index = 0; index < result.size(); index++) {
			Point3f val = new Point3f();
			val.x = result.get(index).x;
			val.z = result.get(index).z;
			val.y = TCUtils.calculateAverage(result, index, 25);
			average.add(val);
		    }
		    return average;
		}
		return result;
	    } else {
		return result;
	    }
	}
	return null;
    }

    /**
     * used in the graph - library
     * 
     * @param vertices
     * @param water_density
     * @param unit
     * @return
     */
    public static List<Point3f> adjustDepthVector(List<Point3f> vertices, double water_density, byte unit) {
	// Unit 0 divides y by the density, so 10.25 over 1.025 gives 10.0. Otherwise y times 100 over
	// the density goes to formatLength and is rounded to a whole number. Points change in place,
	// and empty input returns null.
	if (vertices.size() > 0) {
	    List<Point3f> result = vertices;
	    for (int i = 0; i < vertices.size(); i++) { // depth
		if (unit == 0) {
		    result.get(i).y = (float) (vertices.get(i).y / water_density);
		} else {
		    result.get(i).y = Math.round(UnitUtils.formatLength(unit, (int) ((vertices.get(i).y * 100) / water_density)));
		}
	    }
	    return result;
	}
	return null;
    }

    /**
     * Builds a new list with y averaged over a window of up to 60 samples around each index. The
     * input points are not changed, and an empty input gives an empty list.
     */
    public static List<Point3f> adjustHeartVector(List<Point3f> vertices) {

	List<Point3f> average = new ArrayList<Point3f>();
	for (int index = 0; index < vertices.size(); index++) {
	    Point3f val = new Point3f();
	    val.x = vertices.get(index).x;
	    val.z = vertices.get(index).z;
	    val.y = TCUtils.calculateAverage(vertices, index, 30);
	    average.add(val);
	}
	return average;
    }

    /**
     * Replaces each zero y with the last nonzero value before its run of zeros, or with 70 if the
     * list starts with zeros; nonzero points are copied. For y values 0, 5, 0, 0 the output is 70,
     * 5, 5, 5.
     */
    public static List<Point3f> filterZeroVector(List<Point3f> vertices) {

	final int INITIAL_VALUE = 70;
	List<Point3f> newPoints = new ArrayList<Point3f>();
	float lastY = 0.0f;
	for (int index = 0; index < vertices.size(); index++) {
	    Point3f val = new Point3f();
	    val.x = vertices.get(index).x;
	    val.z = vertices.get(index).z;
	    if (vertices.get(index).y != 0) {
		val.y = vertices.get(index).y;
		lastY = 0;
	    } else {
		if (lastY == 0) {// zero will not be reset -> first neighbor not
		    // zero
		    lastY = index == 0 ? INITIAL_VALUE : vertices.get(index - 1).y;
		}
		val.y = lastY;
	    }
	    newPoints.add(val);
	}

	return newPoints;
    }

    /**
     * used in graph lib
     * 
     * @param vertices
     * @param unit
     * @param altitude
     * @return
     */
    public static List<Point3f> adjustAltitudeVector(List<Point3f> vertices, byte unit, int altitude) {
	// Converts mbar to length in place, smooths with a window of up to 12 samples, then shifts the
	// smoothed curve so its highest point equals the given altitude. A smoothed maximum of 3 and a
	// formatted altitude of 500 give an offset of 497, which is added to every point.
	if (vertices.size() > 0) { // altitude
	    List<Point3f> result = vertices;
	    for (int i = 0; i < vertices.size(); i++) {
		result.get(i).y = UnitUtils.mbarToLength(unit, vertices.get(i).y);
	    }

	    List<Point3f> average = new ArrayList<Point3f>();
	    float max = 0.0f;
	    int sampleSize = 6;
	    for (int index = 0; index < result.size(); index++) {
		Point3f val = new Point3f();
		val.x = result.get(index).x;
		val.z = result.get(index).z;
		val.y = TCUtils.calculateAverage(result, index, sampleSize);

		// max starts at 0, so the first nonzero average seeds it, and later only larger values
		// replace it.
		if (max == 0) {
		    max = val.y;
		}
		if (val.y > max) {
		    max = val.y;
		    logger.debug("--> max: " + max);
		}
		average.add(val);
		// end average
	    }

	    // The altitude is multiplied by 100 before formatLength, the same scaling
	    // adjustDepthVector uses.
	    float heightMeter = UnitUtils.formatLength(unit, altitude * 100);
	    float offset = heightMeter - max;
	    for (int index = 0; index < average.size(); index++) {
		average.get(index).y = offset + average.get(index).y;
	    }

	    return average;
	}
	return null;
    }

    // smooths the values by averaging the y-values in the window [pos - range, pos + range);
    // positions outside the list are left out of the average
    private static float calculateAverage(List<Point3f> result, int pos, int range) {
	// For pos 0 and range 2 on a five-point list, indices -2 and -1 are dropped and finalRange
	// falls from 4 to 2, so the result is the mean of points 0 and 1. An empty list returns 0.
	float sum = 0.0f;
	if (!result.isEmpty()) {
	    int finalRange = 2 * range;
	    for (int i = pos - range; i < pos + range; i++) {
		if ((i < 0 || i > result.size() - 1)) {
		    finalRange--;
		} else {
		    sum += result.get(i).y;
		}
	    }
	    return sum / finalRange;
	}
	return sum;
    }

    /**
     * Adjust the skin temperature to the given unit
     * 
     * @param value
     * @param unit
     * @return
     */
    public static int adjustSkinTemp(short value, byte unit) {
	// Converts the step to tenths through the skin table. Unit 0 then gives whole degrees by int
	// division; other units get formatTemp's result truncated to int.
	int result = TCUtils.getSkinTemperatureStep(value);
	if (unit == 0) {
	    result = result / 10;
	} else {
	    result = (int) UnitUtils.formatTemp(unit, result);
	}
	return result;
    }

    /**
     * Adjust the depth value in cm ACCORDING TO unit and water density
     * 
     * @param depth_cm
     * @param waterDensity
     * @param unit
     * @return
     */
    public static String adjustDepth(double depth_cm, double waterDensity, int unit) {
	// Centimetres are divided by 10 and by the density, rounded to whole tenths and divided by 10
	// again. So 1234 cm with density 1.0 gives 123.4, rounds to 123 and prints "12.3 m"; the feet
	// branch rounds the converted value the same way.
	if (unit == 0) {// m
	    return Math.round(((depth_cm / 10D) / waterDensity)) / 10D + " " + "m";
	} else {// ft
	    return Math.round(UnitUtils.convertLength((byte) 0, (byte) 1, (depth_cm / 10D) / waterDensity)) / 10D + " "
		    + "ft";
	}
    }

    /**
     * Numeric form of adjustDepth: the depth in cm as m or ft with one decimal
     */
    public static double adjustDepthDouble(float depth_cm, double waterDensity, byte unit) {
	if (unit == 0) {// m
	    return Math.round(((depth_cm / 10D) / waterDensity)) / 10D;
	} else {// ft
	    return Math.round(UnitUtils.convertLength((byte) 0, (byte) 1, (depth_cm / 10D) / waterDensity)) / 10D;
	}
    }

    /**
     * Adjust the speed value in cm/min ACCORDING TO unit and water density
     * 
     * @param depth_cmMin
     * @param waterDensity
     * @param unit
     * @return
     */
    public static String adjustSpeed(double depth_cmMin, double waterDensity, int unit) {
	// Dividing by 60 turns cm per minute into cm per second before the depth-style rounding. So
	// 600 cm/min gives 10 cm/s, then 1 after the next division, and prints "0.1 m/s".
	final double cmS = (depth_cmMin / 60D);
	if (unit == 0) {// m
	    return Math.round(((cmS / 10D) / waterDensity)) / 10D + " " + "m/s";
	} else {// ft
	    return Math.round(UnitUtils.convertLength((byte) 0, (byte) 1, (cmS / 10D) / waterDensity)) / 10D + " "
		    + "ft/s";
	}
    }

    public static String adjustSkinTempUnit(short value, byte unit) {

	// Unit 0 prints whole degrees from the tenths by int division, so step 3 gives "31" with the
	// Celsius sign. Otherwise formatTemp's result is truncated to int and labelled Fahrenheit.
	int temp = TCUtils.getSkinTemperatureStep(value);

	String result;
	if (unit == 0) {
	    result = temp / 10 + " " + "\u00b0C";
	} else {
	    result = (int) UnitUtils.formatTemp(unit, temp) + " " + "\u00b0F";
	}
	return result;
    }

    /**
     * Returns a given temperature to the current used unit of measurement
     * 
     * @param temp
     * @param unit
     * @return
     */
    public static String adjustTemperature(int temp, byte unit) {
	// UnitUtils formats the value in both cases; only the label differs, Celsius for unit 0 and
	// Fahrenheit for any other unit.
	float temperatureVal = UnitUtils.formatTemp(unit, temp);

	if (unit == 0) {
	    return temperatureVal + " " + "\u00b0C";
	}
	// its fahrenheit
	return temperatureVal + " " + "\u00b0F";
    }

    /**
     * NOT USED ANYMORE ???
     * 
     * 
     * @param depth
     * @param setting1
     * @return
     */
    @Deprecated
    public static double adjustSaltwater(float depth, int setting1) {
	// Salt water density: 1.025 kg/l
	double density = 1;
	// settings1 widens to long for the mask. With bit 20 set, a depth of 10.25 becomes 10.0;
	// otherwise the depth is returned unchanged.
	if ((setting1 & SALTWATERCALIBRATION) == SALTWATERCALIBRATION) {
	    density = 1.025;
	}
	return depth / density;
    }

    /**
     * Formats the distance in the given unit of measurement.
     * 
     * @param distance
     * @param unit
     * @return
     */
    public static String adjustDistance(double distance, int unit) {
	// Metres are rounded to whole numbers. Miles keep three decimals by rounding value times 1000
	// and dividing back, so 1.23456 prints as 1.235.
	if (unit == 0) {// m
	    return Math.round((distance)) + " " + "m";
	} else {// miles
	    double value = UnitUtils.convertDistance((byte) 0, (byte) 1, distance);
	    logger.debug("Math.round(value * 1000) " + Math.round((value * 1000)));
	    return Math.round((value * 1000)) / 1000D + " " + "miles";
	}
    }

    /**
     * Numeric form of adjustDistance: whole metres or miles with three decimals
     */
    public static double adjustDistanceDouble(double distance, byte unit) {
	if (unit == 0) {// m
	    return Math.round((distance));
	} else {// miles
	    double value = UnitUtils.convertDistance((byte) 0, (byte) 1, distance);
	    return Math.round((value * 1000)) / 1000D;
	}
    }

    /**
     * Tank pressure from the computer's raw value and its factor (128, or 1 in apnea mode)
     */
    public static int toBarTank(int raw, short factor) {
	// Integer division truncates, so 25650 with factor 128 gives 200; a factor of 0 throws
	// ArithmeticException.
	return raw / factor;
    }

    /**
     * Bit 20 of the dive settings 1: salt water calibration
     */
    public static boolean isSaltWater(long settings1) {
	return (settings1 & SALTWATERCALIBRATION) == SALTWATERCALIBRATION;
    }

    /**
     * Size of the fixed header in front of the profile in the raw data of a dive computer (as
     * stripped by DiveProfileReader); 0 for unknown devices
     */
    public static int getDcHeaderSize(byte deviceType) {
	// Returns 0 for every code not listed, which isComputerSupported treats as unsupported;
	// DEVICE_TYPE_MERIDIAN_4 and DEVICE_TYPE_ALADIN_AIR_X are among these.
	switch (deviceType) {
	case DEVICE_TYPE_SMART_PRO:
	    return SMART_PRO_HEADER;
	case DEVICE_TYPE_ALADIN_13:
	    return ALADIN_HEADER_13;
	case DEVICE_TYPE_ALADIN_20:
	    return ALADIN_HEADER_20;
	case DEVICE_TYPE_SMART_COM:
	// 30 equals DEVICE_TYPE_OTHER (0x1E) and shares the SMART_COM_HEADER length.
	case 30:
	    return SMART_COM_HEADER;
	case DEVICE_TYPE_SMART_TEC:
	case DEVICE_TYPE_SMART_Z:
	    return SMART_Z_TEC_HEADER;
	case DEVICE_TYPE_GALILEO_SOL:
	case DEVICE_TYPE_ALADIN_SL:
	case DEVICE_TYPE_MERIDIAN:
	case DEVICE_TYPE_SQUARE:
	case DEVICE_TYPE_CHROMIS:
	case DEVICE_TYPE_MERIDIAN_2:
	    return GALILEO_HEADER;
	case DEVICE_TYPE_ALADIN_MATRIX:
	case DEVICE_TYPE_GALILEO_TMX:
	case DEVICE_TYPE_GALILEO_SPORT:
	case DEVICE_TYPE_S1:
	case DEVICE_TYPE_HUDC:
	case DEVICE_TYPE_X_TEK:
	    return GALILEO_TMX_HEADER;
	default:
	    return 0;
	}
    }

    /**
     * True for the computers whose dives carry the short (trimix / 16 tissue) Galileo header
     */
    public static boolean is16TissueComputer(byte device) {
	// Matches the six device codes that getDcHeaderSize maps to GALILEO_TMX_HEADER, so adding a
	// code there changes this result too.
	return getDcHeaderSize(device) == GALILEO_TMX_HEADER;
    }

    /**
     * True for the computers whose raw dives DiveFactory can read
     */
    public static boolean isComputerSupported(byte device, byte smartSubType) {
	// Support depends only on getDcHeaderSize returning a nonzero length for device.
	return getDcHeaderSize(device) > 0;
    }

    /**
     * True for the older computers (Smart and Aladin series) that count the dive time relative to
     * the transfer
     */
    public static boolean isLegacyComputer(byte device) {
	// Exactly six one-byte codes count as legacy.
	return device == DEVICE_TYPE_SMART_PRO || device == DEVICE_TYPE_SMART_COM || device == DEVICE_TYPE_SMART_TEC
		|| device == DEVICE_TYPE_SMART_Z || device == DEVICE_TYPE_ALADIN_13 || device == DEVICE_TYPE_ALADIN_20;
    }

    /**
     * False for null, blank and the placeholder entries
     */
    public static boolean isStringEntryMeaningful(String entry) {
	if (entry == null) {
	    return false;
	}
	// Trimming first means that padded placeholders such as " --- " and the single-space EMPTY are
	// also rejected.
	String value = entry.trim();
	return !(value.equals(NIL) || value.equals(NONE) || value.equals(NONE_ST) || value.equals(NO_IDEA));
    }

    /**
     * In gauge mode every bottle counts, active or not; otherwise only active bottles do. An empty
     * list gives 0.
     */
    public static int getBottlesUsed(List<Bottle> bottles, boolean isGauge) {
	int result = 0;

	for (int i = 0; i < bottles.size(); i++) {
	    Bottle bottle = bottles.get(i);
	    if (bottle.isBottleActive() || isGauge) {
		result++;
	    }
	}
	return result;
    }

    public static String[] getTankString(int count) {
	// max 3 tanks
	String[] tanks = { "T1" };
	// Only 2 and 3 are distinguished: 2 yields T1 and TD, 3 yields T1, T2 and T3, and any other
	// count, including 0 or 4, yields just T1.
	switch (count) {
	case 2:
	    tanks = new String[] { "T1", "TD" };
	    break;
	case 3:
	    tanks = new String[] { "T1", "T2", "T3" };
	    break;
	default:
	    tanks = new String[] { "T1" };
	    break;
	}
	return tanks;
    }

    /**
     * calculates the AmV
     * 
     * @param dive
     * @param bottle
     * @return
     */
    public static double getAverageAirConsumption(Dive dive, Bottle bottle) {

	// SURFACE is the minimum rise in water pressure over the first sample for a sample to count by
	// depth, and LAST_5MIN_SURFACE is the number of trailing samples treated separately.
	final int SURFACE = 80;
	final double LAST_5MIN_SURFACE = 75;
	double result = 0;
	double amvP = 0;
	double amvV = 0;

	double pTot = 0;
	double vTot = 0;
	int ka = 0;
	// a counter to check how many times the amv is <0
	int Nka = 0;
	int Tka = 0;

	int pPrev = 0;
	byte[] usedTank = null;

	// pressure trends
	int[] waterTrend = DiveDictionary.getWaterPressure(dive);
	// Tank pressures always come from the first bottle of the dive's equipment, whatever bottle is
	// passed, and the first water-pressure sample is taken as ambient.
	int[] tankTrend = ((Bottle) dive.getEquipment().getBottles().get(0)).getPressureTrend();
	byte alarmTrend3[] = null;
	int ambientPressure = waterTrend[0];
	boolean isHoseComputer = false;
	// A dive without alarm trend 3 makes getAlarmTrend3 throw; such dives are handled as hose
	// computers, and their TX warnings are not checked.
	try {
	    alarmTrend3 = DiveDictionary.getAlarmTrend3(dive);
	} catch (DictionaryException e) {
	    isHoseComputer = true;
	}
	// Only these three dive types may use the volume-based result at the end.
	boolean isSmart = dive instanceof SmartComDive || dive instanceof SmartZDive || dive instanceof SmartTecDive;
	boolean tankOk = true;

	// check for TX-Sensor validity
	int duration = DiveDictionary.getPropertyFromDive(1, dive).intValue();
	int tankSwitchDelay = 3;
	double volume = 0.0;

	// If no tank-used trend can be read, every sample is assigned to tank index 0, the first
	// bottle.
	try {
	    usedTank = DiveDictionary.getTankUsed(dive);
	} catch (Exception e) {
	    logger.debug("NO tank used -> create Tank1Used");
	    usedTank = createTank1Used(waterTrend.length);
	}

	// Tank numbers are 1-based and the trend holds 0-based indices, so tank 1 matches entries of
	// 0.
	int currentTank = bottle.getTankNo() - 1;
	logger.debug(usedTank == null ? "usedTank not stored" : ("bottle.getTankNo() " + (bottle.getTankNo() - 1)));

	int txErrorIdx = Integer.MAX_VALUE;
	// A sample is considered only when it belongs to this bottle. The first three such samples are
	// skipped: tankSwitchDelay counts down from 3 and reaches -1 only on the fourth.
	for (int i = 0; i < waterTrend.length; i++) {
	    volume = 0;
	    try {
		if (usedTank != null && usedTank[i] == currentTank) {
		    if (tankSwitchDelay >= 0) {
			tankSwitchDelay--;
		    }

		    if (!isHoseComputer) {
			// Records the earliest sample with a TX warning, which later decides tankOk.
			if ((alarmTrend3[i] & TCUtils.ALARM3_TX_WARN) == TCUtils.ALARM3_TX_WARN) {

			    logger.debug("ALARM3_TX_WARN " + i);

			    if (i < txErrorIdx) {
				txErrorIdx = i;
			    }
			}
		    }

		    if (tankTrend != null) {

			// Volume for this sample: the pressure drop since the previous sample times the bottle
			// volume in litres and 310, divided by the water pressure times salt density, 293 and
			// 4/60. pPrev starts at 0, so the first drop is negative.
			volume = (double) (pPrev - tankTrend[i]) / 1000 
				* 
				bottle.getVolume() / 1000 
				* TCUtils.KELVIN_37DEGREE_BODY 
				/ 
				(((double) waterTrend[i] / 1000 * DiveDictionary.getSaltDensity(dive)) 
						* TCUtils.KELVIN_20DEGREE 
						* 4D
						/ 60);
			pPrev = tankTrend[i];
		    }

		    // pressure bottle / this is used when no tank data available
		    // -> used for all SmartTec/SmartZ/SmartCom dives
		    if ((waterTrend[i] - ambientPressure >= SURFACE || i <= waterTrend.length - LAST_5MIN_SURFACE) && tankSwitchDelay < 0 && waterTrend[i] > 0) {
			// Reached only for samples at least SURFACE above ambient or before the last 75
			// samples, once the switch delay has run out and with positive water pressure.
			// Positive volumes are summed, and other volumes extend the run counted in Nka.
			if (volume > 0) {
			    vTot = vTot + volume;
			    // ATTENTION: if an empty cylinder is coming up,
			    // it can produce negative amv
			    // without Nka in the calculation, it could produce less amv than representative
			    // Nka counts no of consequtive amv<0 values, excepted of the first value
			    // and subtracts this number from ka
			    if (Nka >= 15) {
				// 15 correspondes to 7.5 seconds
				ka -= Nka; // this subtracts the number of consequtive amv<0 values from ka
			    }
			    Nka = 0;

			} else {
			    Nka = Nka + 1;
			}

			// ka counts every qualifying sample, positive or not, and pTot sums their water
			// pressures for the pressure-based formula.
			ka = ka + 1;
			
			Tka = Tka + 1;			

			pTot = pTot + (double) waterTrend[i];
		    }

		} else {
		    // Samples of other tanks are only logged. If usedTank is null, this line throws and
		    // the catch below takes over.
		    logger.debug("other usedTank " + usedTank[i]);
		}
	    } catch (NullPointerException e) {
		// Fallback that counts the sample by depth alone, without any volume.
		if (waterTrend[i] - ambientPressure >= SURFACE) {
		    ka = ka + 1;
		    pTot = pTot + (double) waterTrend[i];
		}
	    }
	}
	// A TX warning anywhere before the last 75 samples marks the tank data as unreliable, so the
	// pressure-based result is used.
	if (txErrorIdx < waterTrend.length - LAST_5MIN_SURFACE) {
	    tankOk = false;
	}
	// A run of 15 or more nonpositive samples still open at the end is also removed from ka.
	if (Nka >= 15) { // if the last dive consists of nothing but Nka<0, ka
	    // would be 0 or negative
	    ka -= Nka;
	}

	if ((pTot > 0) && (duration > 0)) {
	    logger.debug("bottle.getVolume() " + bottle.getVolume());
	    logger.debug("bottle pressures " + bottle.getStartPressure() + "  " + bottle.getEndPressure());
	    logger.debug("pTot " + pTot);
	    logger.debug("vTot " + vTot);
	    logger.debug("ka " + ka);

	    if (ka > 0) {
		amvV = vTot / ka;

	    }
	    
	    
	    if (pTot > 0) {
		// Pressure-based result from the bottle's start and end pressures. From 200 to 50 with
		// 12000 ml, the numerator is 150 * 12 * 310 = 558000; with pTot 60000 and density 1.0, the
		// divisor is 60 * 293 * 4/60 = 1172, so the result is about 476.1.
		amvP = ((bottle.getStartPressure() - bottle.getEndPressure()) * (bottle.getVolume() / 1000.0)
			* TCUtils.KELVIN_37DEGREE_BODY / ((pTot / 1000) * DiveDictionary.getSaltDensity(dive) * TCUtils.KELVIN_20DEGREE * 4D / 60));

		result = amvP;
	    }
	} else {// if duration == 0
	    amvP = 0;
	}

	logger.debug("amv V " + amvV);
	logger.debug("amv P " + amvP);
	logger.debug("tankOK " + tankOk);

	// if tx ok and amv air is valid // if not tx or amv 0 -> take pressure
	// based calculation
	if ((isSmart) && tankOk && amvV > 0) {
	    // The volume-based result replaces the pressure one only for the three dive types, with no
	    // early TX warning and a positive value.
	    result = amvV;
	} else {
	    result = amvP;
	}
	// A fixed 0.05 is added to any positive result.
	if (result > 0) {// correction of 50ml
	    result = result + 0.05;
	}
	return result;
    }

    private static byte[] createTank1Used(int length) {

	// Java zero-initialises the array, so every sample already names tank index 0, and the loop
	// writes 0 again.
	byte[] trend = new byte[length];

	byte tankIdx = 0;
	for (int i = 0; i < trend.length; i++) {
	    trend[i] = tankIdx;
	}
	return trend;
    }

    /**
     * calculates AmV values -> better for hose computers. The returned double consists of the *100 result + 2digits of the first decimal.
     * 
     * @param dive
     * @param bottle
     * @return
     */
    public static double getAverageAirConsumptionJtrak(Dive dive, Bottle bottle) {
	double result = 0;

	// Averages the per-sample values from getAirConsumption with integer division, but only when
	// the start pressure and dive property 1 are positive.
	int[] air = TCUtils.getAirConsumption(dive, bottle);

	long amv = 0;
	if (bottle.getStartPressure() > 0 && air != null && air.length > 0
		&& DiveDictionary.getPropertyFromDive(1, dive).intValue() > 0) {
	    for (int i = 0; i < air.length; i++) {
		amv = amv + air[i];
	    }
	    amv = amv / (long) air.length;
	}

	// amv / 100 is long division before 0.5 is added, so an average of 25760 gives 257, then
	// 257.5, then 25.75.
	if (amv > 0) {
	    // here we will store the calculation like this: 2576 or 2583 ...
	    // 100l + 2 digits of first decimal fraction is stored
	    result = (amv / 100 + 0.5) / 10;
	}

	return result;
    }

    /**
     * Formula IDA: air = (pl1 * (vcyl / AVdepth) * 15) + (pl2 * (vcyl / AVdepth) * 15)
     * 
     * where 15 is taken as 1 min.
     * 
     * @param dive
     * @param bottle
     * @return
     */
    public static int[] getAirConsumption(Dive dive, Bottle bottle) {
	int[] air_trend = null;
	// Each value is the pressure drop between two samples times the bottle volume, divided by the
	// mean of the two water pressures and multiplied by 15, all in int arithmetic. The last
	// element stays 0, and a bottle volume of 0 returns null.
	int secondsPerMinute = 15;
	if (bottle.getVolume() > 0) {
	    int depth[] = DiveDictionary.getWaterPressure(dive);
	    int tank_trend[] = bottle.getPressureTrend();
	    air_trend = new int[bottle.getPressureTrend().length];
	    logger.debug("getPressureTrend length " + bottle.getPressureTrend().length);
	    int min = 0;
	    int max = 0;
	    int volume = bottle.getVolume();
	    // A drop of 1000 with volume 12000 and water pressures 2000 and 2000 gives 12000000 / 2000
	    // = 6000, and times 15, 90000. The product is computed in int, so a drop times volume
	    // above Integer.MAX_VALUE wraps, and a mean pressure of 0 throws ArithmeticException. The
	    // depth array must be at least as long as the tank trend.
	    for (int i = 0; i < tank_trend.length; i++) {
		if ((i + 1) < tank_trend.length) {
		    int a = tank_trend[i];
		    int b = tank_trend[i + 1];
		    int delta = a - b;


		    // amv formula
		    int amv = secondsPerMinute * (delta * volume / ((depth[i] + depth[i + 1]) / 2));
		    air_trend[i] = amv;
		    if (delta > 0) {// only if something was consumed
			if (amv < min) {
			    min = amv;
			}
			if (amv > max) {
			    max = amv;
			}
		    }
		}
		int maxAirConsumption = max;
		int minAirConsumption = min;
	    }
	}
	return air_trend;
    }

    /**
     * calculates the average air consumption by using the average depth. This method is not optimal, but its a started.
     * 
     * @param dive
     * @param bottle
     * @return
     */
    @SuppressWarnings("unused")
    private static int getAverageAirConsumption_Basic(Dive dive, Bottle bottle) {
	// Pressure drop times volume, divided by the average depth (property 6 over 100) times the
	// duration; returns 0 when either is not positive.
	int amv = 0;

	double lv_Avg = (DiveDictionary.getDepth_SaltDensityAdjusted(dive, 6) / 100.0);
	int lv_duration = DiveDictionary.getPropertyFromDive(1, dive).intValue();

	if ((lv_Avg > 0) && (lv_duration > 0)) {
	    amv = (int) (((bottle.getStartPressure() - bottle.getEndPressure()) * bottle.getVolume()) / (lv_Avg * (double) lv_duration));
	}

	return amv;

    }

    /**
     * Real-gas estimate: moles at the start and end pressures come from the gas law corrected by
     * the compressibility factor solveRK returns. Their difference is expanded to pa and Ta,
     * converted to litres and divided by twice the duration. Pressures are scaled by 100 before
     * use.
     */
    public static double getAverageAirConsumptionAdvanced(Dive dive, Bottle bottle) {

	double R = 8.314;
	double pc = 3.77 * 1000;
	double Tc = 132;// K
	double pa = 101.325;// kPa
	double Ta = 293.15;
	double V = 0.0;
	double Vp = 0.0;
	// p1 must be bigger than p2
	int p1 = bottle.getStartPressure() * 100;
	int p2 = bottle.getEndPressure() * 100;
	// Properties 11 and 10 are added and divided by 20 in int arithmetic, so 180 and 220 give 20
	// and T1 becomes 293.15.
	double T1 = (DiveDictionary.getPropertyFromDive(11, dive).intValue() + 
		     DiveDictionary.getPropertyFromDive(10, dive).intValue()) / 20 + 273.15;// K low/high avg
	double T2 = T1;// K
	double td = DiveDictionary.getPropertyFromDive(1, dive).doubleValue();
	// perfect Gas Law
	if (p1 >= p2) {
	    // When p1 is below p2, nothing is computed and 0 is returned.
	    double Tambient = 20;
	    double T = 273.15 + Tambient;
	    double Vt = bottle.getVolume() / 1000.0 / 1000;// m3
	    double n1, n2;
	    // For an O2 mixture above 21, both states use the fixed 20-degree temperature; otherwise
	    // the start and end states use T1 and T2, which are equal.
	    if (bottle.getO2mixture() > 21) {
		n2 = p2 * Vt / (R * T * TCUtils.solveRK(p2, T, 3.77 * 1000, 132));
		n1 = p1 * Vt / (R * T * TCUtils.solveRK(p1, T, 3.77 * 1000, 132));
	    } else {
		n2 = p2 * Vt / (R * T * TCUtils.solveRK(p2, T2, 3.77 * 1000, 132));
		n1 = p1 * Vt / (R * T * TCUtils.solveRK(p1, T1, 3.77 * 1000, 132));
	    }
	    // Volume at pa and Ta in cubic metres, multiplied by 1000 on the next line for litres.
	    V = ((n1 - n2) * R * T * TCUtils.solveRK(pa, Ta, 3.77 * 1000, 132)) / pa;
	    V = V * 1000;
	    String chosenUnitString = "l";
	    Vp = V / (2 * td);// in [l/min]
	}

	return Vp;

    }

    /**
     * Redlich-Kwong: ac and bc are formed from pc and Tc, then reduced A and B at p and T. The
     * compressibility cubic Z^3 - Z^2 + (A - B^2 - B)Z - AB = 0 is passed to solve as C and D.
     */
    private static double solveRK(double p, double T, double pc, double Tc) {
	double R = 8.314;
	double Oa = (1 / (9 * (Math.pow(2, 1.0 / 3.0) - 1)));
	double Ob = (Math.pow(2, 1.0 / 3.0) - 1) / 3.0;
	double ac = (Oa * R * R * Math.pow(Tc, 2.5) / pc);
	double bc = (Ob * R * Tc / pc);
	double A = (ac * p) / (R * R * Math.pow(T, 2.5));
	double B = (bc * p) / (R * T);
	double C = A - B * B - B;
	double D = -A * B;
	return TCUtils.solve(C, D);
    }

    /**
     * Solves x^3 - x^2 + A x + B = 0 by shifting x = t + 1/3 and using Cardano's form with Q and
     * R. If R^2 < Q^3 there are three real roots, and 1, the ideal-gas value, is returned instead.
     * Otherwise it returns the single real root T1 + T2 + 1/3, where T1 takes the sign opposite to
     * R.
     */
    private static double solve(double A, double B) {
	double result;
	double Q;
	Q = (1.0 - 3.0 * A) / 9.0;
	double R;
	R = (9 * A + 27 * B - 2) / 54.0;
	if ((R * R) < (Q * Q * Q)) {
	    result = 1;
	} else {
	    double T1 = Math.pow(Math.abs(R) + Math.sqrt(R * R - Q * Q * Q), 1.0 / 3.0);
	    if (R >= 0) {
		T1 = -T1;
	    }
	    double T2;
	    if (T1 == 0) {
		T2 = 0;
	    } else {
		T2 = Q / T1;
	    }// avoid divide by zero
	    result = T1 + T2 + 1.0 / 3.0;
	}
	return result;
    }

    /**
     * Splits the version into tens and units: 23 gives "2.3" and 105 gives "10.5", while a
     * negative version gives negative parts such as "-2.-3".
     */
    public static String versionToString(short pv_version) {

	short major;
	short minor;
	major = (short) (pv_version / 10);
	minor = (short) (pv_version % 10);

	return major + "." + minor;
    }

    // ------------ UTILITY ---------------------------------------------------

    public byte[] ImageToBlob(Image image) {

	// Draws the image into an RGB buffer and encodes it as JPEG. The image must already be loaded,
	// because getWidth and getHeight return -1 for an unloaded image and the buffer cannot then be
	// created. An IOException is logged, and whatever bytes were written are returned.
	if (image == null) {
	    return null;
	}

	ByteArrayOutputStream baos = new ByteArrayOutputStream();

	try {

	    int sx = image.getWidth(null);
	    int sy = image.getHeight(null);

	    BufferedImage bi = new BufferedImage(sx, sy, BufferedImage.TYPE_INT_RGB);

	    Graphics g = bi.getGraphics();
	    g.drawImage(image, 0, 0, null);

	    ImageIO.write(bi, "JPEG", baos);

	} catch (IOException e) {
	    logger.error("Error while making Bytearray: " + e.getMessage());
	}

	return baos.toByteArray();
    }

    public Image ByteToImage(byte[] bytearray) {

	// createImage loads asynchronously, so a MediaTracker blocks until loading finishes. The
	// tracker needs a component, hence the JFrame, which requires a non-headless AWT. An interrupt
	// is logged, and the possibly incomplete image is returned.
	Image image = Toolkit.getDefaultToolkit().createImage(bytearray);

	// wait until the image is loaded

	JFrame frm = new JFrame();
	MediaTracker mt = new MediaTracker(frm);
	mt.addImage(image, 0);
	try {
	    mt.waitForAll();
	} catch (InterruptedException e) {
	    logger.error("Error while making Image: " + e.getMessage());
	}

	return image;
    }
}
