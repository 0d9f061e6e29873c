/*
 * Converts readings kept in fixed internal units (tenths of °C, centimetres, millibar,
 * millilitres, grams) to and from metric or imperial display units, and formats or parses them
 * through the number format from Resources. The unit is chosen by a byte code, and most methods
 * treat any code other than the metric one as imperial. For each quantity, a format method returns
 * a float in the display unit, a formatString method renders it through formatDouble, a prefix
 * getter supplies the label, and a parse method reverses the conversion with rounding.
 * Time-zone-aware date and time helpers, hour and minute text, GPS degree-minute parsing and an
 * integer fixed-point maximum-operating-depth calculation complete the class.
 */
package de.dalsavik.jtrak.util;

import de.dalsavik.jtrak.local.Resources;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.apache.log4j.Logger;

public class UnitUtils {

	public static final String TEMPERATURE_PREFIX_C = "°C";
	public static final String TEMPERATURE_PREFIX_F = "°F";
	public static final String LENGTH_PREFIX_M = "m";
	public static final String LENGTH_PREFIX_FT = "ft"; // feet

	public static final String DISTANCE_PREFIX_MILES = "miles";

	public static final String PRESSURE_PREFIX_BAR = "bar";
	public static final String PRESSURE_PREFIX_PSI = "psi";

	public static final String VOLUME_PREFIX_LITER = Resources.getString("units.liter");
	public static final String VOLUME_PREFIX_CFT = "Cft"; // cubic feet

	public static final String WEIGHT_PREFIX_KG = Resources.getString("units.kg");
	public static final String WEIGHT_PREFIX_LBS = "lbs";

	public static final String AMV_PREFIX_LITER = "l/min";
	public static final String AMV_PREFIX_CFT = "Cft/min";

	public static final String SPEED_PREFIX_FT = "ft/s"; // feet/second
	public static final String SPEED_PREFIX_M = "m/s"; // meter/second

	public static final String FEMALE = "Female";
	public static final String MALE = "Male";

	public static final String GPS_DEGREE = "°";
	public static final String GPS_MINUTES = "′";

	public static final byte TEMPERATURE_UNIT_C = 0;
	public static final byte TEMPERATURE_UNIT_F = 1;
	
	public static final byte LENGTH_UNIT_M  = 0;
	public static final byte LENGTH_UNIT_FT = 1;
	
	public static final byte PRESSURE_UNIT_BAR = 0;
	public static final byte PRESSURE_UNIT_PSI = 1;
	
	public static final byte VOLUME_UNIT_LITER = 0;
	public static final byte VOLUME_UNIT_CFT = 1;
	
	public static final byte WEIGHT_UNIT_KG = 0;
	public static final byte WEIGHT_UNIT_LBS = 1;
	
	public static final byte SPEED_UNIT_FT = 0;
	public static final byte SPEED_UNIT_M = 1;
	
	private static final Logger logger = Logger.getLogger(UnitUtils.class);
	
	/**
	 * Rounds to whole degrees first: 215 in Fahrenheit is 21.5*9/5+32 = 70.7, shown as 71.
	 */
	public static String formatStringTempRound(byte tempUnit, int pv_temp_01C) {
		return UnitUtils.formatDouble(Math.round(formatTemp(tempUnit, pv_temp_01C)));
	}

	/**
	 * Celsius keeps the tenth, as far as the number format shows it, while Fahrenheit is always
	 * rounded to whole degrees.
	 */
	public static String formatStringTemp(byte tempUnit, int pv_temp_01C) {
		if (tempUnit==TEMPERATURE_UNIT_C) return UnitUtils.formatDouble(formatTemp(tempUnit, pv_temp_01C));
		return formatStringTempRound(tempUnit, pv_temp_01C);
	}

	public static String getTempPrefix(byte tempUnit) {
		return (tempUnit==TEMPERATURE_UNIT_C)?TEMPERATURE_PREFIX_C:TEMPERATURE_PREFIX_F;
	}

	/**
	 * The input is in tenths of °C, so 250 gives 25.0 in Celsius or 77.0 in Fahrenheit.
	 */
	public static float formatTemp(byte tempUnit, int pv_temp_01C) {
		float res = pv_temp_01C / 10f;
		if (tempUnit==TEMPERATURE_UNIT_C) return res;
		return (9*res)/5 + 32;
	}

	/**
	 * Reverses formatTemp: "77" in Fahrenheit gives 5/9*45 = 25, stored as 250. Unparseable text
	 * reads as 0, which in Fahrenheit becomes -178.
	 */
	public static int parseTemp_01C(byte tempUnit, String pv_value) {
		double db = parseDouble(pv_value);
		if (tempUnit==TEMPERATURE_UNIT_C) db = db * 10;
		else  db = (5d/9 * (db - 32)) * 10;
		return (int) Math.round(db);
	}

	public static String formatLengthRound(byte lengthUnit, int pv_length_1cm) {
		return UnitUtils.formatDouble(Math.round(formatLength(lengthUnit, pv_length_1cm)));
	}

	/**
	 * Metres keep their fraction, while feet are rounded to whole feet.
	 */
	public static String formatStringLength(byte lengthUnit, int pv_length_1cm) {
		if (lengthUnit==LENGTH_UNIT_M) return UnitUtils.formatDouble(formatLength(lengthUnit, pv_length_1cm));
		return formatLengthRound(lengthUnit, pv_length_1cm);
	}

	public static String getLengthPrefix(byte lengthUnit) {
		return (lengthUnit==LENGTH_UNIT_M)?LENGTH_PREFIX_M:LENGTH_PREFIX_FT;
	}

	/**
	 * Takes a length-unit code and compares it with LENGTH_UNIT_M, not with the SPEED_UNIT
	 * constants.
	 */
	public static String getSpeedPrefix(byte lengthUnit) {
		return (lengthUnit==LENGTH_UNIT_M)?SPEED_PREFIX_M:SPEED_PREFIX_FT;
	}

	/**
	 * The input is in centimetres: 1000 gives 10.0 m or about 32.8 ft at 0.3048 m per foot.
	 */
	public static float formatLength(byte lengthUnit, int pv_length_1cm) {
		float res = pv_length_1cm / 100f;
		if (lengthUnit==LENGTH_UNIT_M) return res;
		return (res/0.3048f);
	}

	/**
	 * waterdensity is the excess over 1000, so 25 gives a factor of 1.025. For example, 1025 cm
	 * with 25 gives 10.0 m. The result is rounded to one decimal.
	 */
	public static float formatApneaLength(byte lengthUnit, long pv_speed_1cm, short waterdensity) {
		float res = pv_speed_1cm / 100f / ((waterdensity + 1000) / 1000f);
		if (lengthUnit==LENGTH_UNIT_M) return (float) (Math.round(res*10)/10.0);
		return (float) (Math.round(res/0.3048*10)/10.0);
	}

	/**
	 * The divisor (1000+waterdensity)*6 equals 6000, the step from cm/min to m/s, times the
	 * density factor: 60000 with density 0 gives 10.0 m/s, rounded to one decimal.
	 */
	public static float formatSpeed(byte lengthUnit, long pv_speed_1cm_min, short waterdensity) {
		float res = (float) ( (float) pv_speed_1cm_min / ( (waterdensity + 1000) * 6 ));
		if (lengthUnit==LENGTH_UNIT_M) return (float) (Math.round(res*10)/10.0);
		return (float) (Math.round(res/0.3048*10)/10.0);
	}

	/**
	 * A logarithmic height relative to 1013.25 mbar, with scale heights of 7990 m or 26213 ft.
	 * That pressure gives 0, and 900 mbar gives about 947 m.
	 */
	public static float mbarToLength(byte lengthUnit, float pv_pressure_1mbar) {
		if (lengthUnit==LENGTH_UNIT_M) return (float) (-7990 * Math.log((double) pv_pressure_1mbar / (double) 1013.25));
		return (float) (-26213 * Math.log((double)pv_pressure_1mbar/(double)1013.25));
	}

	/**
	 * Feet are turned into metres before scaling to centimetres, so "10" ft gives 3.048 m, stored
	 * as 305.
	 */
	public static int parseStringLength_1cm(byte lengthUnit, String pv_value) {
		double db = parseDouble(pv_value );
		if (lengthUnit!=LENGTH_UNIT_M) {
			db = db * 0.3048;
		}
		return (int) Math.round(db * 100);
	}

	/**
	 * Goes through millimetres, so converting to the same unit returns the input up to
	 * floating-point error.
	 */
	public static double convertLength(byte src_unit, byte dest_unit, double value){
		double lv_mm;
		if(src_unit == LENGTH_UNIT_M){
			lv_mm = (value*1000d);
		}
		else{
			lv_mm = value*304.8d;
		}
		if(dest_unit == LENGTH_UNIT_M){
			return lv_mm/1000d;
		}
		else{
			return lv_mm/304.8d;
		}
	}
	
	/**
	 * Any source unit other than metres is read as miles, at 1609.34 m per mile.
	 */
	public static double convertDistance(byte src_unit, byte dest_unit, double value){
		double lv_m;
		if(src_unit == LENGTH_UNIT_M){
			lv_m = value;
		}
		else{
			lv_m = value * 1609.34d;
		}
		if(dest_unit == LENGTH_UNIT_M){
			return lv_m;
		}
		else{
			return lv_m/1609.34d;
		}
	}

	/**
	 * Appends the rounded long directly, so unlike formatDouble no locale grouping is applied.
	 */
	public static String formatStringPressureRound(byte pressureUnit, long pv_pressure_1mbar) {
		return Math.round(formatPressureMilliBar(pressureUnit, pv_pressure_1mbar))+"";
	}

	public static String formatStringPressure(byte pressureUnit, long pv_pressure_1mbar) {
		return UnitUtils.formatDouble(formatPressureMilliBar(pressureUnit, pv_pressure_1mbar));
	}
	
	public static String getPressurePrefix(byte pressureUnit) {
		return (pressureUnit==PRESSURE_UNIT_BAR)?PRESSURE_PREFIX_BAR:PRESSURE_PREFIX_PSI;
	}

	/**
	 * Takes whole bars, and the psi value is truncated by the int cast: 200 bar gives 2900.8,
	 * shown as 2900.
	 */
	public static int formatPressureBar(byte pressureUnit, int pv_pressure_1bar) {
		int res = pv_pressure_1bar;
		if (pressureUnit==PRESSURE_UNIT_BAR) return res;
		return (int)(res * 14.504);
	}

	/**
	 * Millibar over 1000 gives bar, and 14.504 psi per bar: 1013 gives 1.013 bar or about 14.69
	 * psi.
	 */
	public static float formatPressureMilliBar(byte pressureUnit, long pv_pressure_1mbar) {
		float res = pv_pressure_1mbar / 1000f;
		if (pressureUnit==PRESSURE_UNIT_BAR) return res;
		return (res * 14.504f);
	}

	/**
	 * Computes the same value as formatPressureMilliBar.
	 */
	public static float formatPressure(byte pressureUnit, long pv_pressure_1mbar)
	{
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
		// Uses the same 14.504 factor both ways, so psi to psi returns the input up to
		// floating-point error.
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

	/**
	 * "14.504" in psi gives 1 bar, stored as 1000 mbar. Unparseable text gives 0.
	 */
	public static long parsePressure_1mbar(byte pressureUnit, String pv_pressure) {
		double db = parseDouble(pv_pressure);
		if (pressureUnit!=PRESSURE_UNIT_BAR) db = db / 14.504;
		return (long) Math.round(db * 1000);
	}

	/**
	 * Rounded to two decimals before the number format applies its own digits.
	 */
	public static String formatStringVolume(byte pv_volumeUnit, int pv_volume_mliter) {
		return UnitUtils.formatDouble(UnitUtils.roundDouble(formatVolume(pv_volumeUnit, pv_volume_mliter), 2));
	}

	public static String getVolumePrefix(byte pv_volumeUnit) {
		return (pv_volumeUnit==VOLUME_UNIT_LITER)?VOLUME_PREFIX_LITER:VOLUME_PREFIX_CFT;
	}

	public static String getAMVPrefix(byte pv_volumeUnit) {
		return (pv_volumeUnit==VOLUME_UNIT_LITER)?AMV_PREFIX_LITER:AMV_PREFIX_CFT;
	}

	/**
	 * Uses 0.035 cubic feet per litre, so 11000 ml gives 11 l or 0.385 Cft.
	 */
	public static float formatVolume(byte pv_volumeUnit, int pv_volume_mliter) {
		float res =  pv_volume_mliter / 1000f;
		if (pv_volumeUnit==VOLUME_UNIT_LITER) return res;
		return (res * 0.035f);
	}

	public static int parseVolume_mliter(byte pv_volumeUnit, String pv_volume) {
		double db = parseDouble(pv_volume);
		if (pv_volumeUnit!=VOLUME_UNIT_LITER) db = db / 0.035;
		return (int) Math.round(db * 1000);
	}

	public static String formatStringWeight(byte pv_weightUnit, int pv_weight_g) {
		return UnitUtils.formatDouble(formatWeight(pv_weightUnit, pv_weight_g));
	}

	public static String getWeightPrefix(byte pv_weightUnit) {
		return (pv_weightUnit==WEIGHT_UNIT_KG)?WEIGHT_PREFIX_KG:WEIGHT_PREFIX_LBS;
	}

	/**
	 * Takes grams as a double, while formatStringWeight passes an int. Uses 2.205 lbs per
	 * kilogram.
	 */
	public static float formatWeight(byte pv_weightUnit, double d) {
		float res = (float) (d / 1000.0);
		if (pv_weightUnit==WEIGHT_UNIT_KG) return res;
		return (res * 2.205f);
	}

	/**
	 * "2.205" in lbs gives 1 kg, stored as 1000 g.
	 */
	public static int parseWeight_g(byte pv_weightUnit, String pv_weight) {
		double db = parseDouble(pv_weight);
		if (pv_weightUnit!=WEIGHT_UNIT_KG) db = db / 2.205;
		return (int) Math.round(db * 1000);
	}

	/* ======================================
	 * Prozente 
	 */
	public static int parseStringPrecents(String pv_precent) {
		// Parsed with the locale separator and rounded half up, so "20.6" in a locale using a
		// point gives 21.
		double db = parseDouble(pv_precent);
		return (int) Math.round(db);
	}

	
	/**
	 * Date-Functions
	 * 
	 */

	public static String formatDate(Date date, TimeZone tz) {
		// A new DateFormat is built on each call, so no formatter instance is shared between
		// callers. It uses the default locale's medium style.
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		dateFormat.setTimeZone(tz);
		String formatted  = dateFormat.format(date);
		return formatted;
	}


	public static String formatTime(Date date, TimeZone tz) {
		DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		dateFormat.setTimeZone(tz);
		return dateFormat.format(date);
	}

	public static String formatTimeShort(Date date, TimeZone tz) {
		DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		dateFormat.setTimeZone(tz);
		return dateFormat.format(date);
	}

	
	/**
	 * DateFormat.parse throws ParseException when the start of the text is not a date in this
	 * style.
	 */
	public static Date parseDate(String pv_string, TimeZone tz) throws Exception{
		DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
		dateFormat.setTimeZone(tz);
		return dateFormat.parse(pv_string);
	}

	
	/**
	 * The tz argument is not used; parsing is in GMT. Because only time fields are set, the Date's
	 * millisecond value is the time of day counted from midnight GMT on the epoch day.
	 */
	public static Date parseTime(String pv_time, TimeZone tz) throws Exception{
		DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.MEDIUM);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		return dateFormat.parse(pv_time);
	}

	/**
	 * Parses a short-format time in GMT, falling back to the medium format.
	 */
	public static Date parseTimeShort(String pv_time, TimeZone tz) throws Exception{
		DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT);
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		try{
			return dateFormat.parse(pv_time);
		}
		catch(Exception e){
			// Any failure of the short form retries with the medium form, which also parses in
			// GMT.
			return parseTime(pv_time, tz);
		}
	}


	/**
	 * Returns the instant of midnight that starts the given day in tz, not in the JVM default
	 * zone.
	 */
	public static long cutDate(Date date, TimeZone tz){
		GregorianCalendar lv_cal = new GregorianCalendar();
		lv_cal.setTimeZone(tz);
		lv_cal.setTime(date);
		lv_cal.set(Calendar.MILLISECOND, 0);
		lv_cal.set(Calendar.SECOND, 0);
		lv_cal.set(Calendar.MINUTE, 0);
		lv_cal.set(Calendar.HOUR_OF_DAY, 0);
		return lv_cal.getTimeInMillis();
	}

	public static long cutTime(Date date, TimeZone tz){
		DateFormat dateFormat = DateFormat.getTimeInstance(DateFormat.SHORT, Resources.getLocale());
		dateFormat.setTimeZone(tz);
		GregorianCalendar lv_cal = new GregorianCalendar();
		lv_cal.setTimeZone(tz);
		lv_cal.setTime(date);
		// Milliseconds since midnight in tz: 13:45:30.250 gives 49530250. The 3600000L literal
		// makes the sum a long.
		long lv_long = lv_cal.get(Calendar.HOUR_OF_DAY) * 3600000L +
														lv_cal.get(Calendar.MINUTE) * 60000 +
														lv_cal.get(Calendar.SECOND) * 1000 + 
														lv_cal.get(Calendar.MILLISECOND);
		return lv_long;
	}

	
	/**
	 * For non-negative input: 125 gives 2 hours and 5 minutes, joined by the localized separator
	 * with the minutes zero-padded to "05".
	 */
	public static String formatMinutes(int minutes){
		int lv_st = minutes/60;
		int lv_min = minutes%60;
		String lv_separator = Resources.getString("time.separator");
		String lv_min_string = "0";
		if(lv_min < 10){
			lv_min_string+=lv_min;
		}
		else{
			lv_min_string = lv_min+"";
		}
		return lv_st+lv_separator+lv_min_string;
	}

	public static int parseMinutes(String pv_string) throws Exception{
		// Only the single character at the separator's start is skipped later, so minutes are read
		// from lv_pos+1.
		int lv_pos = pv_string.indexOf(Resources.getString("time.separator"));
		int lv_st = 0, lv_min = 0;
		NumberFormat lv_nf = Resources.getNumberFormat();
		try{
			// NumberFormat parses only the leading number, so "2:05" gives 2. If the text cannot
			// start a number, the hours silently stay 0.
			lv_st = lv_nf.parse(pv_string).intValue();
		}catch(ParseException ex){}
		// Without a separator the leading number is returned unchanged as minutes, so "90" gives
		// 90.
		if(lv_pos < 0) return lv_st;
		// Minutes are read just after the separator. Without digits after it the minutes stay 0.
		Number lv_min_number = lv_nf.parse(pv_string, new ParsePosition(lv_pos+1));
		if(lv_min_number != null) lv_min = lv_min_number.intValue();
		// "2:05" gives 5 + 60*2 = 125.
		return lv_min + 60*lv_st;
	}
	
	/**
	 * The fraction digits of the shared Resources format decide how many decimals appear. That is
	 * why callers round first when they need fewer.
	 */
	public static String formatDouble(double digit) {
		NumberFormat lv_nf = Resources.getNumberFormat();
		return lv_nf.format(digit);
	}

	public static String formatDouble(double digit, int digs) {
		return formatDouble(roundDouble(digit, digs));
	}

	/**
	 * digs below 1 is raised to 1, so this never rounds to an integer. For example, 1.236 with 2
	 * gives 123.6, rounded to 124, which is 1.24.
	 */
	public static double roundDouble(double digit, int digs){
		if (digs < 1) digs = 1;
		long lvLong = Math.round((digit * Math.pow(10, digs)));
		return lvLong / Math.pow(10, digs);
	}


	/**
	 * Parses with the locale number format; returns 0 if the text cannot be parsed.
	 */
	public static double parseDouble(String lv_string) {
		// Any exception, including one from null text, leaves 0. Trailing text after the leading
		// number is ignored, so "12abc" gives 12.
		double lv_res = 0;
		NumberFormat lv_nf = Resources.getNumberFormat();
		try {
			lv_res = lv_nf.parse(lv_string).doubleValue();
		}
		catch (Exception e) {
		}
		return lv_res;
	}

	/**
	 * Plain decimal text is used as is. Otherwise the part before GPS_DEGREE is whole degrees and
	 * the rest, minus its last character, is minutes with a comma accepted. For example,
	 * "48°30,5′" gives 48 + 30.5/60, about 48.508.
	 */
	public static float convertGpsDegreeToFloat(String gps) {
		float result = 0;
		boolean isNegative = false;		
		try {
			result = Float.parseFloat(gps);
		} catch (Exception e) {
			// TCUtils.NIL leaves the result at 0. Malformed degree text throws out of this catch
			// block.
			if (!gps.equals(TCUtils.NIL)) {
				logger.debug("degree GPS format");
				int endIdxDegree = gps.indexOf(GPS_DEGREE);
				int degree = Integer.parseInt(gps.substring(0,endIdxDegree));
				isNegative = (degree<0);
				String str = gps.substring(endIdxDegree+1,gps.length()-1);
				double minutes = Double.parseDouble(str.replace(',', '.'));
				if (isNegative) 
					result = (float)(-degree + minutes/60);
				else
					result = (float)(degree + minutes/60);
			} 
		}
		// The sign is reapplied only for a negative degree part: "-12°30′" computes 12 + 0.5, then
		// returns -12.5.
		return (isNegative)?-result:result;
	}

	/* ----------------------------------------------------------------------------
	 * MOD max operating depth
	 */
	public static double getMod(int pPO2, byte mixO2, long settings1, int ambientPressure) {
		double result = 0;
		// mod = ppO2 / O2 - saturation
		double mod = getMODmbar(pPO2, mixO2, ambientPressure)/100d;
		// Millibar over 100 gives metres at 100 mbar per metre, and salt water divides by 1.025.
		// The 3463 traced below gives 34.63 m fresh or about 33.79 m salt.
		result = TCUtils.isSaltWater(settings1) ? mod / 1.025 : mod; // SW : FW;
		return result;
	}
	
	
	/**
	 * convert MOD (max operation depth) according PPO2 to depth in mbar
	 * depth = (ppo2-p0)/fo2anorm
	 *
	 * @param aPO2Max maximum O2 partial pressure
	 * @param aO2Mix  diluters Mix 
	 * @param ambientPressure ambient air pressure in mbar
	 * @return pressure in mbar
	 */
	public static int getMODmbar(int aPO2Max, byte aO2Mix, int ambientPressure) {
		int result = 0;
		int O2FRACTAIR = 0x3500; // fraction(i16)*65536
		int O2AIRPROZ = 21; // Prozent O2 in Air
		int FACT01 = 655; // Faktor 0,01 prozent
		int BARTOMETER = 33414;
		
		// Percentages are scaled by 655, about 65536/100, into the same fixed-point form as the
		// air constant: 32 gives 20960. An aO2Mix of 0 makes this 0, and the division below throws
		// ArithmeticException.
		int lv_O2Mix = ((aO2Mix == O2AIRPROZ)?O2FRACTAIR:FACT01 * aO2Mix);
		
		// Adding half the divisor rounds the quotient, and shifting aPO2Max left by 16 needs
		// values below 32768. For 1400 and 32%, (91750400+10480)/20960 = 4377, then 4377*33414>>15
		// = 4463.
		int lv_MODmbar = ( ( (((int) aPO2Max) << 16) + (lv_O2Mix >> 1) ) / lv_O2Mix * BARTOMETER)>> 15;
		
		int lv_DefAirPressure = getDefAirPressure(ambientPressure);
		
		// Stays 0 when the computed pressure does not exceed the surface pressure. With 1013
		// ambient, 4463 - 1000 gives 3463.
		if (lv_MODmbar > lv_DefAirPressure) result = (lv_MODmbar - lv_DefAirPressure);
			
		return result;
		
	}
	
	
	/**
	 * One entry per altitude class used by getDefAirPressure. Each value times 1000/4096 gives
	 * millibar: 3776 gives 922.
	 */
	public static final List<Integer> Pl = new ArrayList<Integer>(Arrays.asList(4096,3776,3392,3024,2544,2544));
	
	/**
	 * Buckets the measured pressure into six classes and returns that class's fixed surface
	 * pressure rather than the measurement: 950 gives 1000, 900 gives 922 and 300 or below gives
	 * the last class.
	 */
	private static int getDefAirPressure(int airpressure) {
		int MBAR_MOUNTAIN_1 = 922;
		int MBAR_MOUNTAIN_2 = 828;
		int MBAR_MOUNTAIN_3 = 738;
		int MBAR_HI = 621;
		int MBAR_VACUUM = 300;
		
		int MOUNTAIN0 = 0;
		int MOUNTAIN1 = 1;
		int MOUNTAIN2 = 2;
		int MOUNTAIN3 = 3;
		int HI = 4;
		int VACUUM = 5;

		
		int altitude;
		
		if (airpressure >= MBAR_MOUNTAIN_1){
			altitude = MOUNTAIN0;
		}
		else if (airpressure >= MBAR_MOUNTAIN_2){
			altitude = MOUNTAIN1;
		}
		else if (airpressure >= MBAR_MOUNTAIN_3){
			altitude = MOUNTAIN2;
		}
		else if (airpressure >= MBAR_HI){
			altitude = MOUNTAIN3;
		}
		else if (airpressure > MBAR_VACUUM){
			altitude = HI;
		}
		else altitude = VACUUM;

		// 2048 is half of 4096, so the shift by 12 rounds to the nearest millibar:
		// (4096*1000+2048)>>12 = 1000.
		return ((Pl.get(altitude)*1000)+2048)>>12;
	}

}
