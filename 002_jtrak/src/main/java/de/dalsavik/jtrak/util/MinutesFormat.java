/*
 * Date format that prints a Date's milliseconds as elapsed minutes and seconds, "mm:ss", with no
 * calendar or time zone involved; parse always returns null.
 */
package de.dalsavik.jtrak.util;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.util.Date;

public class MinutesFormat extends DateFormat {

	@Override
	public StringBuffer format(Date date, StringBuffer buff,
			FieldPosition field) {
		String lv_string = "";

		// For example, 125000 ms gives 125 s, which is 2 minutes and 5 seconds, printed as 02:05.
		// Minutes keep counting past 59 instead of rolling over into hours.
		long lv_arg_sec = (date.getTime() / 1000);
		long lv_min = (lv_arg_sec / 60);
		long lv_sec = (lv_arg_sec % 60);

		String lv_min_string;
		String lv_sec_string;

		if (lv_min < 10)
			lv_min_string = "0" + lv_min;
		else
			lv_min_string = "" + lv_min;

		if (lv_sec < 10)
			lv_sec_string = "0" + lv_sec;
		else
			lv_sec_string = "" + lv_sec;

		return new StringBuffer(lv_min_string + ":" + lv_sec_string);
	}

	@Override
	public Date parse(String arg0, ParsePosition arg1) {

		return null;
	}

}
