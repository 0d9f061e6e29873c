/*
 * Converts between stored integer base units and display strings in metric or imperial units. The
 * base units are tenths of °C, centimetres, millibar, millilitres and grams. It also formats and
 * parses dates, times and minute counts, and rounds and parses doubles. Each format method divides
 * the base value down to the metric unit and multiplies by a fixed factor for imperial, and each
 * parse method reverses that and rounds to the base unit. Unit codes are bytes, 0 metric and 1
 * imperial. Every branch tests only the metric code, so any other value is handled as imperial.
 */
package de.dalsavik.jtrak.util;

import de.dalsavik.jtrak.local.Resources;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class UnitUtils
{
	// INIT ... unit-prefix
	public static final String TEMPERATURE_PREFIX_C = "°C";
	public static final String TEMPERATURE_PREFIX_F = "°F";
	public static final String LENGTH_PREFIX_M = "m";
	public static final String LENGTH_PREFIX_FT = "ft";
	public static final String PRESSURE_PREFIX_BAR = "bar";
	public static final String PRESSURE_PREFIX_PSI = "psi";
	/**
	 * The volume and weight labels come from the resource bundle and follow the active locale,
	 * while the other labels are fixed strings.
	 */
	public static final String VOLUME_PREFIX_LITER = Resources.getString("units.liter");
	public static final String VOLUME_PREFIX_CFT = "Cft";
	public static final String WEIGHT_PREFIX_KG = Resources.getString("units.kg");
	public static final String WEIGHT_PREFIX_LBS = "lbs";
	public static final String AMV_PREFIX_LITER = "l/min";
	public static final String AMV_PREFIX_CFT = "Cft/min";
	// INIT ... Constants
	public static final byte TEMPERATURE_UNIT_C = 0;
	public static final byte TEMPERATURE_UNIT_F = 1;
	public static final byte LENGTH_UNIT_M = 0;
	public static final byte LENGTH_UNIT_FT = 1;
	public static final byte PRESSURE_UNIT_BAR = 0;
	public static final byte PRESSURE_UNIT_PSI = 1;
	public static final byte VOLUME_UNIT_LITER = 0;
	public static final byte VOLUME_UNIT_CFT = 1;
	public static final byte WEIGHT_UNIT_KG = 0;
	public static final byte WEIGHT_UNIT_LBS = 1;
	// INIT ... Log4j-Instance
	private static final Logger logger = Logger.getLogger(UnitUtils.class);

	//---------------------------------------------------------------------------------------------------------SICHERE EINHEITEN
	// ---------------------------------------------------------------------------------------------------------TEMPERATURE
	public static String formatStringTempRound(byte tempUnit, int pv_temp_01C)
	{
		// Rounds to a whole degree before formatting: 253 tenths in Fahrenheit is 25.3*9/5+32 =
		// 77.54 °F and prints as 78.
		return formatDouble(Math.round((formatTemp(tempUnit, pv_temp_01C))));
	}

	public static String formatStringTemp(byte tempUnit, int pv_temp_01C)
	{
		// Celsius keeps its decimal place, while Fahrenheit is shown as a whole number.
		if (tempUnit == TEMPERATURE_UNIT_C)
		{
			return formatDouble(formatTemp(tempUnit, pv_temp_01C));
		}
		else
		{
			return formatStringTempRound(tempUnit, pv_temp_01C);
		}
	}

	public static String getTempPrefix(byte tempUnit)
	{
		if (tempUnit == TEMPERATURE_UNIT_C)
		{
			return TEMPERATURE_PREFIX_C;
		}
		else
		{
			return TEMPERATURE_PREFIX_F;
		}
	}

	public static float formatTemp(byte tempUnit, int pv_temp_01C)
	{
		// The input is tenths of a degree Celsius: 250 becomes 25.0 °C, or 25*9/5+32 = 77.0 °F.
		float res = ((float) pv_temp_01C) / 10;
		if (tempUnit == TEMPERATURE_UNIT_C)
		{
			return res;
		}
		else
		{
			return (float) (res * 9) / 5 + 32;
		}
	}

	public static int parseTemp_01C(byte tempUnit, String pv_value)
	{
		double db = parseDouble(pv_value);
		if (tempUnit == TEMPERATURE_UNIT_C)
		{
			db = db * 10;
		}
		else
		{
			// Reverses formatTemp: "77" in Fahrenheit gives (77-32)*5/9 = 25 °C, then 250 tenths.
			// Unparseable text reads as 0, which in Fahrenheit becomes -17.78 °C and is stored as
			// -178.
			db = (db - 32) * (5.0 / 9.0);
			db = db * 10;
		}
		return (int) Math.round(db);
	}

	// ---------------------------------------------------------------------------------------------------------LFT
	public static String formatLengthRound(byte lengthUnit, int pv_length_1cm)
	{
		// Metres keep their decimals, but feet are rounded to whole feet: 1000 cm is 10 m, or
		// 10/0.3048 = 32.81 ft, printed as 33.
		return formatDouble(Math.round(formatLength(lengthUnit, pv_length_1cm)));
	}

	public static String formatStringLength(byte lengthUnit, int pv_length_1cm)
	{
		if (lengthUnit == LENGTH_UNIT_M)
		{
			return formatDouble(formatLength(lengthUnit, pv_length_1cm));
		}
		else
		{
			return formatLengthRound(lengthUnit, pv_length_1cm);
		}
	}

	public static String getLengthPrefix(byte lengthUnit)
	{
		if (lengthUnit == LENGTH_UNIT_M)
		{
			return LENGTH_PREFIX_M;
		}
		else
		{
			return LENGTH_PREFIX_FT;
		}
	}

	public static float formatLength(byte lengthUnit, int pv_length_1cm)
	{
		// The input is centimetres, divided by 100 to get metres before the feet factor is
		// applied.
		float res = ((float) pv_length_1cm) / 100;
		if (lengthUnit == LENGTH_UNIT_M)
		{
			return res;
		}
		else
		{
			return res / (float) 0.3048;
		}
	}

	public static int parseStringLength_1cm(byte lengthUnit, String pv_value)
	{
		double db = parseDouble(pv_value);
		// Feet are turned into metres first: "10" ft gives 3.048 m, then 304.8 cm, stored as 305.
		if (lengthUnit != LENGTH_UNIT_M)
		{
			db = db * 0.3048;
		}
		return (int) Math.round(db * 100);
	}

	/**
	 * Converts distance (length) from one unit to another. For example from FT to M
	 * 
	 * @param src_unit source unit, like: LENGTH_UNIT_M
	 * @param dest_unit destination unit, like: LENGTH_UNIT_FT
	 * @param value value in source unit-format
	 * @return length in destination unit-format
	 */
	public static double convertLength(byte src_unit, byte dest_unit, double value)
	{
		// Going through millimetres means any pair of units needs only two factors: 10 ft is 3048
		// mm, which is 3.048 m.
		double lv_mm;

		// convert to mm
		if (src_unit == LENGTH_UNIT_M)
			lv_mm = value * 1000;
		else
			lv_mm = value * 304.8;

		// mm to dest-unit
		if (dest_unit == LENGTH_UNIT_M)
			return lv_mm / 1000;
		else
			return lv_mm / 304.8;
	}

	// ---------------------------------------------------------------------------------------------------------PRESSURE
	public static String formatStringPressureRound(byte pressureUnit, long pv_pressure_1mbar)
	{
		// The rounded long is concatenated as plain text, so unlike formatStringPressure this
		// result has no locale grouping or decimal sign.
		return Math.round(formatPressure(pressureUnit, pv_pressure_1mbar)) + "";
	}

	public static String formatStringPressure(byte pressureUnit, long pv_pressure_1mbar)
	{
		return formatDouble(formatPressure(pressureUnit, pv_pressure_1mbar));
	}

	public static String getPressurePrefix(byte pressureUnit)
	{
		if (pressureUnit == PRESSURE_UNIT_BAR)
		{
			return PRESSURE_PREFIX_BAR;
		}
		else
		{
			return PRESSURE_PREFIX_PSI;
		}
	}

	public static float formatPressure(byte pressureUnit, long pv_pressure_1mbar)
	{
		// The input is millibar: 200000 mbar becomes 200 bar, or 200*14.504 = 2900.8 psi.
		float res = ((float) pv_pressure_1mbar) / 1000;
		if (pressureUnit == PRESSURE_UNIT_BAR)
		{
			return res;
		}
		else
		{
			return res * 14.504f;
		}
	}

	public static long parsePressure_1mbar(byte pressureUnit, String pv_pressure)
	{
		double db = parseDouble(pv_pressure);
		// PSI is divided back to bar before scaling to millibar: "200" bar stores as 200000, and a
		// PSI value round-trips only to the nearest millibar.
		if (pressureUnit != PRESSURE_UNIT_BAR)
		{
			db = db / 14.504;
		}
		return Math.round(db * 1000);
	}

	/**
	 * Converts pressure between units. For example from PSI to BAR
	 * 
	 * @param src_unit source unit, like: PRESSURE_UNIT_PSI
	 * @param dest_unit destination unit, like: PRESSURE_UNIT_BAR
	 * @param value value in source unit-format
	 * @return pressure in destination unit-format
	 */
	public static double convertPressure(byte src_unit, byte dest_unit, double value)
	{
		// Both directions pass through millibar: 2900.8 psi is 200000 mbar, which is 200 bar.
		double lv_mbar;

		// convert to mbar
		if (src_unit == PRESSURE_UNIT_BAR)
			lv_mbar = value * 1000; // from bar to mbar
		else
			lv_mbar = (value / 14.504) * 1000;

		// mbar to dest-unit
		if (dest_unit == PRESSURE_UNIT_BAR)
		{
			return lv_mbar / 1000;
		}
		else
		{
			return (lv_mbar / 1000) * 14.504;
		}
	}

	// ---------------------------------------------------------------------------------------------------------VOLUME
	public static String formatStringVolume(byte pv_volumeUnit, int pv_volume_mliter)
	{
		// The volume is rounded to two decimals before locale formatting in both units, so 12000
		// ml in Cft shows as 0.42.
		return formatDouble(roundDouble(formatVolume(pv_volumeUnit, pv_volume_mliter), 2));
	}

	public static String getVolumePrefix(byte pv_volumeUnit)
	{
		if (pv_volumeUnit == VOLUME_UNIT_LITER)
		{
			return VOLUME_PREFIX_LITER;
		}
		else
		{
			return VOLUME_PREFIX_CFT;
		}
	}

	/**
	 * These per-minute labels are chosen by the same volume unit code as the plain volume labels.
	 */
	public static String getAMVPrefix(byte pv_volumeUnit)
	{
		if (pv_volumeUnit == VOLUME_UNIT_LITER)
		{
			return AMV_PREFIX_LITER;
		}
		else
		{
			return AMV_PREFIX_CFT;
		}
	}

	public static float formatVolume(byte pv_volumeUnit, int pv_volume_mliter)
	{
		// The input is millilitres: 12000 becomes 12 l, or 12*0.035 = 0.42 Cft.
		float res = ((float) pv_volume_mliter) / 1000;
		if (pv_volumeUnit == VOLUME_UNIT_LITER)
		{
			return res;
		}
		else
		{
			return res * 0.035f;
		}
	}

	// parse in ml
	public static int parseVolume_mliter(byte pv_volumeUnit, String pv_volume)
	{
		double db = parseDouble(pv_volume);
		if (pv_volumeUnit != VOLUME_UNIT_LITER)
		{
			// "0.42" Cft divides back to 12 l and is stored as 12000 ml.
			db = db / 0.035;
		}
		return (int) Math.round(db * 1000);
	}

	// ---------------------------------------------------------------------------------------------------------WEIGHT
	public static String formatStringWeight(byte pv_weightUnit, int pv_weight_g)
	{
		return formatDouble(formatWeight(pv_weightUnit, pv_weight_g));
	}

	public static String getWeightPrefix(byte pv_weightUnit)
	{
		if (pv_weightUnit == WEIGHT_UNIT_KG)
		{
			return WEIGHT_PREFIX_KG;
		}
		else
		{
			return WEIGHT_PREFIX_LBS;
		}
	}

	public static float formatWeight(byte pv_weightUnit, int pv_weight_g)
	{
		// The input is grams: 5000 g gives 5 kg, or 5*2.205 = 11.025 lbs.
		float res = ((float) pv_weight_g) / 1000;
		if (pv_weightUnit == WEIGHT_UNIT_KG)
		{
			return res;
		}
		else
		{
			return res * 2.205f;
		}
	}

	// parse in g
	public static int parseWeight_g(byte pv_weightUnit, String pv_weight)
	{
		double db = parseDouble(pv_weight);
		if (pv_weightUnit != WEIGHT_UNIT_KG)
		{
			// "11.025" lbs divides back to 5 kg and is stored as 5000 g.
			db = db / 2.205;
		}
		return (int) Math.round(db * 1000);
	}

	// ---------------------------------------------------------------------------------------------------------%
	public static int parseStringPrecents(String pv_precent)
	{
		double db = parseDouble(pv_precent);
		// Rounds half up to a whole number, and text that cannot be parsed gives 0.
		return (int) Math.round(db);
	}

	// ---------------------------------------------------------------------------------------------------------ZEIT/DATUM

	public static String formatDate(Date date, TimeZone tz)
	{
		logger.debug("start");
		// A new DateFormat per call means no formatter instance is shared between callers. The
		// pattern follows the Resources locale, and the text is rendered in the given zone.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Resources.getLocale());
		dateFormat.setTimeZone(tz);
		return dateFormat.format(date);

	}

	public static String formatTime(Date date, TimeZone tz)
	{
		logger.debug("start");
		DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Resources.getLocale());
		dateFormat.setTimeZone(tz);
		return dateFormat.format(date);
	}

	public static String formatTimeShort(Date date, TimeZone tz)
	{
		logger.debug("start");
		DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Resources.getLocale());
		dateFormat.setTimeZone(tz);
		return dateFormat.format(date);
	}

	public static Date parseDate(String pv_string, TimeZone tz) throws Exception
	{
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, Resources.getLocale());
		dateFormat.setTimeZone(tz);
		// Text that does not match the medium date pattern makes DateFormat.parse throw, and the
		// exception goes to the caller.
		return dateFormat.parse(pv_string);
	}

	public static Date parseTime(String pv_time, TimeZone tz) throws Exception
	{
		logger.debug("start");
		DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM, Resources.getLocale());
		//Zeit als GMT parsen
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		// With only time fields in the pattern, the result falls on 1 January 1970, so its
		// millisecond value is the time of day in GMT.
		return dateFormat.parse(pv_time);
	}

	public static Date parseTimeShort(String pv_time, TimeZone tz) throws Exception
	{
		logger.debug("start");
		DateFormat dateFormat2 = DateFormat.getTimeInstance(DateFormat.SHORT, Resources.getLocale());
		//Zeit als GMT parsen
		dateFormat2.setTimeZone(TimeZone.getTimeZone("GMT"));
		// The short time pattern is tried first. On failure the medium pattern is tried through
		// parseTime, and a failure there is thrown to the caller.
		try
		{
			return dateFormat2.parse(pv_time);
		}
		catch (Exception e)
		{
			return parseTime(pv_time, tz);
		}
	}

	/**
	 * Setzt in einem Date-Objekt die Stunden, Minuten, Sekunden und Millisekunden auf Null. Die Jahre,Monat und Tage werden beibehalten.
	 * 
	 * @param arg Date
	 * @return long of Date
	 */
	public static long cutDate(Date arg, TimeZone tz)
	{
		logger.debug("start");
		// The zone is set before the time, so the fields are cleared at midnight in tz. The result
		// is the epoch milliseconds at the start of that day in that zone.
		GregorianCalendar lv_cal = new GregorianCalendar();
		lv_cal.setTimeZone(tz);
		lv_cal.setTime(arg);
		lv_cal.set(GregorianCalendar.MILLISECOND, 0);
		lv_cal.set(GregorianCalendar.SECOND, 0);
		lv_cal.set(GregorianCalendar.MINUTE, 0);
		lv_cal.set(GregorianCalendar.HOUR_OF_DAY, 0);
		return lv_cal.getTimeInMillis();
	}

	/**
	 * Setzt in einem Date-Objekt die Jahre, Monde und Tage auf Null. Die Stunden, Minuten, Sekunden und Millisekunden werden beibehalten.
	 * 
	 * @param arg Date
	 * @return long of Date
	 */
	public static long cutTime(Date arg, TimeZone tz)
	{
		logger.debug("start");
		DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Resources.getLocale());
		dateFormat.setTimeZone(tz);
		GregorianCalendar lv_cal = new GregorianCalendar();
		lv_cal.setTimeZone(tz);
		lv_cal.setTime(arg);
		// Gives milliseconds since midnight in tz: 13:45:30.250 becomes
		// 13*3600000+45*60000+30*1000+250 = 49530250. The largest possible value stays below
		// 86400000, so the int products cannot overflow.
		long lv_long = (lv_cal.get(GregorianCalendar.HOUR_OF_DAY) * 3600000)
				+ (lv_cal.get(GregorianCalendar.MINUTE) * 60000) + (lv_cal.get(GregorianCalendar.SECOND) * 1000) + lv_cal.get(GregorianCalendar.MILLISECOND);
		return lv_long;
	}

	/**
	 * Wandelt einen Minutenwert in einen String ohne Sekunden um. Ermittelt das Trennzeichen fuer Stunden und Minuten vom Resourcebundle.
	 * 
	 * @param minutes Zeitinformation in Minuten
	 * @return Zeitinformation als String
	 */
	public static String formatMinutes(int minutes)
	{
		// Hours are whole divisions by 60, and minutes are padded to two digits: 125 gives 2, the
		// separator, then "05", while 130 gives 2, the separator, then "10".
		int lv_st = minutes / 60;
		int lv_min = minutes % 60;
		String lv_separator = Resources.getString("time.separator");
		String lv_min_string = "0";
		if (lv_min < 10)
			lv_min_string += lv_min;
		else
			lv_min_string = lv_min + "";
		return lv_st + lv_separator + lv_min_string;
	}

	/**
	 * Interpretiert einen String als Zeitinformation. Ermittelt das Trennzeichen fuer Stunden und Minuten vom Resourcebundle.
	 * 
	 * @param pv_string Zeitinformation als String
	 * @return Zeitinformation in Minuten
	 */
	public static int parseMinutes(String pv_string) throws Exception
	{
		int lv_pos = pv_string.indexOf(Resources.getString("time.separator"));
		int lv_st = 0;
		int lv_min = 0;
		NumberFormat lv_nf = Resources.getNumberFormat();
		try
		{
			// NumberFormat reads the leading number and stops at the first character it cannot
			// use. With a ':' separator, "1:30" yields 1, and text without leading digits leaves
			// the hours at 0.
			lv_st = lv_nf.parse(pv_string).intValue();
		}
		catch (ParseException e)
		{
			// Stunden bleiben 0
		}

		// Ohne Trennzeichen handelt es sich um eine Stundeninformation
		if (lv_pos < 0)
			return lv_st;
		// Minutes are read from just after the separator, so "1:30" gives 30 + 60*1 = 90. Minute
		// values are not capped at 59.
		Number lv_min_number = lv_nf.parse(pv_string, new ParsePosition(lv_pos + 1));
		// Without digits after the separator the minutes stay 0
		if (lv_min_number != null)
			lv_min = lv_min_number.intValue();
		return lv_min + 60 * lv_st;
	}

	//---------------------------------------------------------------------------------------------------------------------DIMENSION
	// Liefert einen Double als String entsprechend dem lokalen Zahlenstandard zurueck.
	public static String formatDouble(double digit)
	{
		// The digit count and decimal sign are whatever the shared NumberFormat from Resources
		// sets.
		NumberFormat lv_nf = Resources.getNumberFormat();
		return lv_nf.format(digit);
	}

	public static String formatDouble(double digit, int digs)
	{
		return formatDouble(roundDouble(digit, digs));
	}

	public static double roundDouble(double digit, int digs)
	{
		// Scales, rounds half up, then scales back: 3.14159 with 2 digits becomes 314.159, then
		// 314, then 3.14.
		double lvFactor = Math.pow(10, digs);
		long lvLong = Math.round((digit * lvFactor));
		return (lvLong / lvFactor);
	}
	
	//Parst einen String in einen Double; bei Fehlern wird 0 geliefert
	public static double parseDouble(String lv_string)
	{
		double lv_res = 0;
		NumberFormat lv_nf = Resources.getNumberFormat();
		try
		{
			// Parsing accepts a leading number and ignores trailing text. Any exception, for
			// example when no digits lead, is swallowed and 0 is returned, so the parse methods
			// above map bad text to zero base units, except Fahrenheit.
			lv_res = lv_nf.parse(lv_string).doubleValue();
		}
		catch(Exception ex)
		{
			// nicht parsebar: 0 zurueckgeben
		}
		
		return lv_res;
	}
}
