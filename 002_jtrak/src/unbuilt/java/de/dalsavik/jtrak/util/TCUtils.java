/*
 * Collects the protocol constants and helpers for talking to the device: command bytes, device
 * type codes, builders that put a command byte in front of its encoded arguments, and conversions
 * between device time and Java milliseconds. Device time counts half seconds from a GMT reference
 * that is computed once at class load, and the time conversions share it. A lazily built table
 * maps raw work-sensitivity values to signed steps and back. The remaining methods test flag bits
 * in status and settings words, check the first two bytes of a device reply, and name device
 * types.
 */
package de.dalsavik.jtrak.util;

import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.TimeZone;

public class TCUtils {

	// DeviceTypes
	public static final byte DEVICE_TYPE_GALILEO_SOL = (byte) 0x11;
	/**
	 * Apart from Galileo Sol above and ALADIN_20 (0x13), these codes are the keys that
	 * TypeMap.GETTER_COMPUTERNAME maps to names.
	 */
	public static final byte DEVICE_TYPE_SMART_PRO = (byte) 0x10;
	public static final byte DEVICE_TYPE_SMART_COM = (byte) 0x14;
	public static final byte DEVICE_TYPE_SMART_TEC = (byte) 0x18;
	public static final byte DEVICE_TYPE_SMART_Z = (byte) 0x1C;
	public static final byte DEVICE_TYPE_ALADIN_13 = (byte) 0x12;
	public static final byte DEVICE_TYPE_ALADIN_20 = (byte) 0x13;
	public static final byte DEVICE_TYPE_OTHER = (byte) 0x1E;

	/**
	 * Cast to byte, this is -1, which is the value isValidDC compares the first reply byte
	 * against.
	 */
	public static final byte DEVICE_TYPE_ALADIN_NITROX = (byte) 0xFF;
	public static final byte DEVICE_TYPE_ALADIN_AIR_X = (byte) 0x44;
	public static final long DEVICE_TYPE_ONE_13 = 71364664L;
	public static final long DEVICE_TYPE_ONE_20 = 104919096L;
	public static final long DEVICE_TYPE_TEC = 1013940222L;
	public static final long DEVICE_TYPE_TEC2G = 1030717438L;
	public static final long DEVICE_TYPE_PRIME_13 = 71334206L;
	public static final long DEVICE_TYPE_PRIME_20 = 71858494L;

	// 1 byte; returns 1 byte (controller type. see above)
	public static final byte GET_DEVICE_TYPE = (byte) 0x10;

	// 1 byte; returns 1 byte
	public static final byte READ_DIVE_DATA = (byte) 0xC4;

	// 1 byte; returns 2 bytes
	public static final byte READ_DIVE_DATA_LENGTH = (byte) 0xC6;

	// 1 byte; returns 1 byte (0 or 187)
	public static final byte PHASE_I_ALLOWED = (byte) 0x1B;

	// 1 byte; returns 1 byte (0 or 187)
	public static final byte PHASE_II_ALLOWED = (byte) 0x1C;

	// 1 byte; returns 4 bytes (GregorianTime2K).
	public static final byte GET_INTERN_TIME_COUNTER = (byte) 0x1A;

	// 1 byte; returns 4 byte (U32 - use full if Aladin Nitrox)
	public static final byte GET_ID_NUMBER = (byte) 0x14;

	// 1 byte; returns 4 byte (U8.U8.U8.U8)
	public static final byte GET_SOFTWARE_VER = (byte) 0x13;

	// 1 byte; returns 4 byte (U8.U8.U8.U8)
	public static final byte GET_HARDWARE_VER = (byte) 0x11;

	// 1 byte; returns 4 bytes (Duration in seconds)
	public static final byte GET_TOTAL_DIVE_TIME = (byte) 0x18;

	// 1 byte; returns 2 bytes
	public static final byte GET_TOTAL_NUMBER_OF_DIVES = (byte) 0x19;

	// 1 byte; returns 4 byte (S32)
	public static final byte GET_AMBIENT_PRESSURE = (byte) 0xF1;

	// 1 byte; returns 4 byte (U16.U16)
	public static final byte GET_BATTERY = (byte) 0x34;

	// 1 byte; returns 2 bytes (false ^ 0xFFFF ; true else)
	public static final byte GET_RBT_BUZZER_OFF = (byte) 0x3D;

	public static final byte GET_DIVE_SETTINGS = (byte) 0x31;
	public static final byte GET_MAXIMUM_DEPTH_LIMIT = (byte) 0x37;
	public static final byte GET_MAXIMUM_PPO2_TANK1 = (byte) 0x30;
	public static final byte GET_MAXIMUM_PPO2_TANK2 = (byte) 0x43;
	public static final byte GET_MAXIMUM_PPO2_TANKD = (byte) 0x44;

	// 1 byte; returns 1 byte
	public static final byte GET_BACKLIGHT_DURATION = (byte) 0x38;

	// 1 byte; returns 2 bytes; // 1-24 oder 0xFF für Reset Off
	public static final byte GET_RESET_O2_MIX_INTERVAL = (byte) 0x32;

	// 1 byte; returns 2 bytes
	public static final byte GET_TANK_RESERVE_PRESSURE = (byte) 0x3F;

	// 1 byte; returns 2 bytes
	public static final byte GET_TANK_WARNING_PRESSURE = (byte) 0x3E;

	// 1 byte; returns 2 bytes
	public static final byte GET_WORK_SENSITIVITY = (byte) 0x3C;
	public static final byte GET_O2_MIXTURE_TANK1 = (byte) 0x46;
	public static final byte GET_O2_MIXTURE_TANK2 = (byte) 0x47;
	public static final byte GET_O2_MIXTURE_TANKD = (byte) 0x48;

	public static final byte GET_PAIRING_ADRESS_TANK1 = (byte) 0x49;
	public static final byte GET_PAIRING_ADRESS_TANK2 = (byte) 0x4A;
	public static final byte GET_PAIRING_ADRESS_TANKD = (byte) 0x4B;

	// 2 byte;
	// 1. Byte is internaly used
	// 2. Byte:
	// returns FALSE (DataNumber 04) Aladin
	// returns TRUE (DataNumber 05) Smart
	public static final byte[] GET_FEATURE_SET = new byte[] { (byte) 0xFF, (byte) 0x10 };

	/**
	 * Each settings SET_ code below is its GET_ counterpart plus 0x20; for example,
	 * GET_DIVE_SETTINGS 0x31 becomes 0x51 and GET_PAIRING_ADRESS_TANKD 0x4B becomes 0x6B.
	 */
	public static final byte SET_DIVE_SETTINGS = (byte) 0x51;
	public static final byte SET_MAXIMUM_DEPTH_LIMIT = (byte) 0x57;
	public static final byte SET_MAXIMUM_PPO2_TANK1 = (byte) 0x50;
	public static final byte SET_MAXIMUM_PPO2_TANK2 = (byte) 0x63;
	public static final byte SET_MAXIMUM_PPO2_TANKD = (byte) 0x64;

	public static final byte SET_BACKLIGHT_DURATION = (byte) 0x58;

	public static final byte SET_RESET_O2_MIX_INTERVAL = (byte) 0x52;
	public static final byte SET_TANK_RESERVE_PRESSURE = (byte) 0x5F;
	public static final byte SET_TANK_WARNING_PRESSURE = (byte) 0x5E;
	public static final byte SET_WORK_SENSITIVITY = (byte) 0x5C;
	public static final byte SET_O2_MIXTURE_TANK1 = (byte) 0x66;
	public static final byte SET_O2_MIXTURE_TANK2 = (byte) 0x67;
	public static final byte SET_O2_MIXTURE_TANKD = (byte) 0x68;

	public static final byte SET_PAIRING_ADRESS_TANK1 = (byte) 0x69;
	public static final byte SET_PAIRING_ADRESS_TANK2 = (byte) 0x6A;
	public static final byte SET_PAIRING_ADRESS_TANKD = (byte) 0x6B;

	/**
	 * The time counter follows a different pattern: GET_INTERN_TIME_COUNTER 0x1A plus 0x10.
	 */
	public static final byte SET_INTERN_TIME_COUNTER = (byte) 0x2A;

	public static final int RBT_INVALID = -99;

	/**
	 * Maps raw work-sensitivity values to steps -12 through 12; it stays null until the first
	 * getWorkSensStep or getWorkSensValue call builds it.
	 */
	private static Hashtable htSensitivity;

	// Reference point of the device time: 2000-01-01 00:00:00.000 GMT
	private static long TIME_REF = initTimeRef();

	/**
	 * The calendar starts at the current time and each field is set on its own, so every field
	 * down to milliseconds has to be cleared; the GMT zone makes the result independent of the
	 * default time zone.
	 */
	private static long initTimeRef() {
		final GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		cal.set(Calendar.YEAR, 2000);
		cal.set(Calendar.MONTH, 0);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTimeInMillis();
	}

	/**
	 * Prepends the command byte to data, so a command with {0x01, 0x02} gives {command, 0x01,
	 * 0x02}. Empty data yields just the command byte, and null data throws NullPointerException.
	 */
	public static byte[] createFullCommand(final byte command, final byte[] data) {
		final byte[] fullcommand = new byte[data.length + 1];
		fullcommand[0] = command;
		for (int i = 0; i < data.length; i++) {
			fullcommand[i + 1] = data[i];
		}
		return fullcommand;
	}

	/**
	 * Builds the command plus two 32-bit arguments, 9 bytes in all; copying 8 bytes relies on
	 * ByteUtils.U32toByte returning 4 bytes per value, in whatever byte order it uses.
	 */
	public static byte[] getFullCommand(final byte command, final long arg1_U32, final long arg2_U32) {
		final byte[] res = new byte[9];
		final byte[] args = ByteUtils.U32toByte(new long[] { arg1_U32, arg2_U32 });

		res[0] = command;
		System.arraycopy(args, 0, res, 1, 8);

		return res;
	}

	/**
	 * Same layout as getFullCommand with a single 32-bit argument: 1 + 4 = 5 bytes.
	 */
	public static byte[] getFullCommandU32(final byte command, final long arg_U32) {
		final byte[] res = new byte[5];
		final byte[] args = ByteUtils.U32toByte(new long[] { arg_U32 });

		res[0] = command;
		System.arraycopy(args, 0, res, 1, 4);

		return res;
	}

	/**
	 * One signed 16-bit argument follows the command, 3 bytes in all, encoded by
	 * ByteUtils.S16toBytes.
	 */
	public static byte[] getFullCommandS16(final byte command, final short arg_16) {
		final byte[] res = new byte[3];
		final byte[] args = ByteUtils.S16toBytes(new short[] { arg_16 });

		res[0] = command;
		System.arraycopy(args, 0, res, 1, 2);

		return res;
	}

	/**
	 * Like getFullCommandS16, but the argument is taken as an int so unsigned values up to 0xFFFF
	 * fit; the encoding is left to ByteUtils.U16toBytes.
	 */
	public static byte[] getFullCommandU16(final byte command, final int arg) {
		final byte[] res = new byte[3];
		final byte[] args = ByteUtils.U16toBytes(new int[] { arg });

		res[0] = command;
		System.arraycopy(args, 0, res, 1, 2);

		return res;
	}

	// Device time is counted in half seconds since TIME_REF
	public static long getImmersionToTime(final long immersion) {
		// Example: an immersion count of 7200 half seconds adds 3,600,000 ms, giving a time one
		// hour after TIME_REF.
		final long lv_immersion_ms = immersion * 500;
		return TIME_REF + lv_immersion_ms;
	}

	/**
	 * Inverse of getImmersionToTime. Integer division drops any leftover under 500 ms, so TIME_REF
	 * + 1,499 ms gives 2, and times before TIME_REF give negative counts rounded toward zero.
	 */
	public static long getTimeToImmersion(final long time) {
		final long lv_immersion_ms = time - TIME_REF;
		return lv_immersion_ms / 500;
	}

	public static long getDate() {
		// Gives the current time as a device half-second count, the same result as
		// getTimeToImmersion(System.currentTimeMillis()).
		return (System.currentTimeMillis() - TIME_REF) / 500;
	}

	// Sum of the decimal digits of the device id
	public static long getSumDeviceID(final long pv_id) {
		// The do-while runs at least once, so an id of 0 returns 0. Each pass adds the last digit
		// and then drops it, so 1234 gives 4+3+2+1 = 10. A negative id yields the negated digit
		// sum, because the remainder keeps the sign.
		long inc = 0;
		long p = pv_id;

		do {
			inc += (p - ((p / 10) * 10));
			p = p / 10;

		} while (p != 0);

		return inc;
	}

	// get integer WS-step by value
	public static int getWorkSensStep(final int value) {
		// The table is built on first use, not at class load.
		if (TCUtils.htSensitivity == null) {
			initWsHT();
		}

		final Object lv_res = TCUtils.htSensitivity.get(new Integer(value));
		// Only exact keys match: 6656 gives 0 and 7040 gives 1, while a value between them or
		// outside the table also gives 0, the same result as the real step 0.
		return lv_res != null ? ((Integer) lv_res).intValue() : 0;

	}

	// get integer WS-value by integer WS-step
	public static int getWorkSensValue(final int step) {
		// Reverse lookup: scans the keys for the one whose step equals the argument, and returns 0
		// when no key matches, for example for step 13.
		int lvRes = 0;

		final Integer lvInt = new Integer(step);

		if (TCUtils.htSensitivity == null) {
			initWsHT();
		}

		final Enumeration e = TCUtils.htSensitivity.keys();
		while (e.hasMoreElements()) {

			// Steps in the table are distinct, so at most one key can match and the break ends the
			// scan once it is found; get cannot return null here because next comes from the
			// table's own keys.
			final Integer next = (Integer) e.nextElement();
			if (TCUtils.htSensitivity.get(next).equals(lvInt)) {
				lvRes = next.intValue();

				break;
			}
		}

		return lvRes;
	}

	private static void initWsHT() {
		// Each step from -12 to 12 has exactly one raw value. The gaps between neighbours range
		// from 256 to 640, so the mapping cannot be replaced by a linear formula.
		TCUtils.htSensitivity = new Hashtable();
		TCUtils.htSensitivity.put(new Integer(3200), new Integer(-12));
		TCUtils.htSensitivity.put(new Integer(3456), new Integer(-11));
		TCUtils.htSensitivity.put(new Integer(3712), new Integer(-10));
		TCUtils.htSensitivity.put(new Integer(3968), new Integer(-9));
		TCUtils.htSensitivity.put(new Integer(4224), new Integer(-8));
		TCUtils.htSensitivity.put(new Integer(4480), new Integer(-7));
		TCUtils.htSensitivity.put(new Integer(4736), new Integer(-6));
		TCUtils.htSensitivity.put(new Integer(4992), new Integer(-5));
		TCUtils.htSensitivity.put(new Integer(5276), new Integer(-4));
		TCUtils.htSensitivity.put(new Integer(5632), new Integer(-3));
		TCUtils.htSensitivity.put(new Integer(6016), new Integer(-2));
		TCUtils.htSensitivity.put(new Integer(6272), new Integer(-1));
		TCUtils.htSensitivity.put(new Integer(6656), new Integer(0));
		TCUtils.htSensitivity.put(new Integer(7040), new Integer(1));
		TCUtils.htSensitivity.put(new Integer(7424), new Integer(2));
		TCUtils.htSensitivity.put(new Integer(7808), new Integer(3));
		TCUtils.htSensitivity.put(new Integer(8320), new Integer(4));
		TCUtils.htSensitivity.put(new Integer(8704), new Integer(5));
		TCUtils.htSensitivity.put(new Integer(9216), new Integer(6));
		TCUtils.htSensitivity.put(new Integer(9728), new Integer(7));
		TCUtils.htSensitivity.put(new Integer(10240), new Integer(8));
		TCUtils.htSensitivity.put(new Integer(10752), new Integer(9));
		TCUtils.htSensitivity.put(new Integer(11264), new Integer(10));
		TCUtils.htSensitivity.put(new Integer(11776), new Integer(11));
		TCUtils.htSensitivity.put(new Integer(12416), new Integer(12));
	}

	public static boolean isLungSymbol(final byte pv_byte) {
		// Mask 4 tests bit 2. The byte is widened to int, but the masked result is only ever 0 or
		// 4, so the sign of the byte does not matter.
		if ((pv_byte & 4) > 0) {
			return true;
		}
		return false;
	}

	public static boolean isLowBatSymbol(final byte pv_byte) {
		// Mask 16 tests bit 4; for example, 0x14 yields true and 0x04 yields false.
		if ((pv_byte & 16) > 0) {
			return true;
		}
		return false;

	}

	public static boolean getGaugeOnDS(final short pv_settings) {

		// Mask 4096 tests bit 12 of the settings word; for example, 0x1000 returns true and 0x0FFF
		// returns false.
		if ((pv_settings & 4096) == 0) {
			return false;
		}
		return true;

	}

	public static boolean isValidDC(final byte[] dc) {
		// dc needs at least two bytes or an ArrayIndexOutOfBoundsException is thrown. dc[1]
		// selects which list of accepted type bytes applies to dc[0], and any dc[1] other than 0
		// or 1 fails.
		boolean b1 = dc[1] == 0;
		boolean b2 = dc[1] == 1;

		// With dc[1] == 0, the first byte must be one of the seven device codes Smart Pro, Com,
		// Tec, Z, Aladin 13, Aladin 20 or Galileo Sol; DEVICE_TYPE_OTHER is not among them.
		b1 &= dc[0] == DEVICE_TYPE_SMART_PRO || dc[0] == DEVICE_TYPE_SMART_COM || dc[0] == DEVICE_TYPE_SMART_TEC
				|| dc[0] == DEVICE_TYPE_SMART_Z || dc[0] == DEVICE_TYPE_ALADIN_13 || dc[0] == DEVICE_TYPE_ALADIN_20
				|| dc[0] == DEVICE_TYPE_GALILEO_SOL;
		if (b1) {
			return true;
		}

		// With dc[1] == 1 a separate list applies, and only SmartZ (0x1C) appears in both lists.
		// 0xA4 and 0xF4 are cast to byte because a byte widens to a negative int and would never
		// equal those positive literals.
		b2 &= dc[0] == DEVICE_TYPE_SMART_Z || dc[0] == 0x00 || dc[0] == 0x1D || dc[0] == 0x1E || dc[0] == 0x1F
				|| dc[0] == 0x34 || dc[0] == 0x3D || dc[0] == 0x3E || dc[0] == 0x3F || dc[0] == 0x40
				|| dc[0] == DEVICE_TYPE_ALADIN_AIR_X || dc[0] == 0x48 || dc[0] == (byte) 0xA4 || dc[0] == (byte) 0xF4
				|| dc[0] == DEVICE_TYPE_ALADIN_NITROX;
		if (b2) {
			return true;
		}

		return false;
	}

	public static String getDeviceName(final byte type) {
		// Names the byte codes 0x10 through 0x1C; DEVICE_TYPE_OTHER (0x1E) and the Aladin Nitrox
		// and Air X codes fall through to default and give "unknown".
		switch (type) {
		case 0x10:
			return "SmartPro";
		case 0x11:
			return "Galileo Sol";
		case 0x12:
			return "Aladin Tec, Prime, One";
		case 0x13:
			return "Aladin Tec, Prime, One, Tec2G";
		case 0x14:
			return "SmartCom";
		case 0x18:
			return "SmartTec";
		case 0x1C:
			return "SmartZ";
		default:
			return "unknown";
		}
	}

}
