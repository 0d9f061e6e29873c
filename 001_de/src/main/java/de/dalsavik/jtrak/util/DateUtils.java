package de.dalsavik.jtrak.util;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * <p>
 * Overview: Stellt einige crossplattformfaehige Methoden zur Verfuegung mit denen Datumsangaben und Zeitstempel
 * zwischen Datenbanken und lokalen Systemen synchronisiert werden koennen.
 * </p>
 * 
 */
public class DateUtils
{
    public static String DATE_FORMAT = "dd-MMM-yyyy";
    public static String TIME_FORMAT = "HH:mm:ss";
    public static String DATE_TIME_FORMAT = "dd-MMM-yyyy HH:mm:ss";
    public static String DATE_TIME_FORMAT_SIMPLE = "dd-MMM-yyyy HH:mm";
    public static String DATE_TIME_FORMAT_PDA = "dd-MM-yyyy HH:mm";
    public static String DATE_TIME_WINDOWS_INITIAL = "30-12-1899 00:00";
    
    /**
     * 12 h * 60 min * 60 s * 1000 ms = 43,200,000 ms.
     */
    public static long TWELVE_HOURS_IN_MILLISECONDS = 43200000;

    /**
     * Private initialization
     */
    private static long TIME_REF = initTimeRef();

    /**
     * Setzt das Startdatum fuer die Zeitberstimmung auf den 01.01.2000 00:00:00 Uhr GMT Immersions werden in 0,5 Sekunden
     * geschritten (deswegen wird die zu konvertierende Zeit immer mit 500 multipliziert)
     * 
     * @return
     */
    private static long initTimeRef()
    {
        // This is the zero point of every half-second count: 2000-01-01 00:00:00.000 GMT. A new
        // calendar starts at the current time, so every field down to MILLISECOND must be set, or
        // the current milliseconds would leak into the reference.
        GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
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
     * Konvertiert Immersion in Millisekunden seit dem 1.1.2000 0:0:0 0ms GMT
     * 
     * @param immersion
     * @return
     */
    public static long getHalfSecondsSinceToTime(long immersion)
    {
        // One unit is 500 ms. For example, 7200 units give 3,600,000 ms, which is one hour after
        // the reference.
        long lv_immersion_ms = immersion * 500;
        return TIME_REF + lv_immersion_ms;
    }

    /**
     * Konvertiert Millisekunden seit dem 1.1.2000 0:0:0 0ms GMT in Immersion
     * 
     * @param time
     * @return
     */
    public static long getSystemTimeToHalfSecondsSince(long time)
    {
        long lv_immersion_ms = time - TIME_REF;
        // Integer division truncates toward zero. For example, 1,499 ms after the reference gives
        // 2, and 1,499 ms before it gives -2.
        return lv_immersion_ms / 500;
    }

    /**
     * Ermittelt aus der uebergebenen Zahl an Halbsekunden die aktuelle Systemzeit in Millisekunden
     * 
     * @param immersion
     * @return
     */
    public static long getImmersionToTime(long immersion)
    {
        long lv_immersion_ms = immersion * 500;
        return TIME_REF + lv_immersion_ms;
    }

    /**
     * Ermittelt aus der uebergebenen Systemzeit in Millisekunden die aktuelle Zahl an Halbsekunden. Berechnungen
     * geschehen dabei im Zeitkontext der GMT 00:00 sekunde. Die Differenz von der uebergebenen Millisekundenzeit und der
     * Referenzzeit wird um den aktuellen UTC-Versatz des PCs bereinigt.
     * 
     * @param time
     * @return
     */
    public static long getPcTimeToImmersion(long time)
    {
        // Aktuellen UTC Versatz des PC holen
        ZoneOffset utc = ZoneOffset.systemDefault().getRules().getOffset(LocalDateTime.now());
        // Diesen Wert in Sekunden umrechnen. Der Wert ist unter keinen umstaenden groesser als max(int)
        long utcInSeconds = (long) utc.getTotalSeconds();
        // PC Zeit wird noch um den Zeitzonen - Versatz des Rechners bereinigt.
        long lv_immersion_ms = time - TIME_REF + (utcInSeconds * 1000);

        // The current UTC offset is added before dividing, not the offset valid at "time". At
        // UTC+1 that adds 3,600,000 ms, i.e. 7200 units more than getSystemTimeToHalfSecondsSince
        // returns.
        return lv_immersion_ms / 500;
    }

    /**
     * Erzeugt einen Format Filter fuer die Textausgabe von Zeitstempeln ohne Zeitzonenversatz
     * 
     * @return
     */
    public static DateFormat getDateTimeFormatOffsetZero()
    {
        SimpleTimeZone zone = new SimpleTimeZone(0, "Out Timezone");
        DateFormat dateTimeFormat = new SimpleDateFormat(
                DateUtils.DATE_TIME_FORMAT, Locale.getDefault());
        dateTimeFormat.setTimeZone(zone);

        return dateTimeFormat;
    }

    /**
     * Format fuer Zeitausgaben in der Form 10:00:00. Zeitzonensensitiv.
     * 
     * @return
     */
    public static DateFormat getTimeFormatOffsetZero()
    {
        SimpleTimeZone zone = new SimpleTimeZone(0, "Out Timezone");
        DateFormat timeFormat = new SimpleDateFormat(DateUtils.TIME_FORMAT, Locale.getDefault());
        timeFormat.setTimeZone(zone);
        return timeFormat;
    }

    /**
     * Filter fuer die Ausgabe von Datumsstring in dens 16-Jan-2000 Format
     * 
     * @return
     */
    public static DateFormat getDateFormatOffsetZero()
    {
        SimpleTimeZone zone = new SimpleTimeZone(0, "Out Timezone");
        DateFormat dateFormat = new SimpleDateFormat(DateUtils.DATE_FORMAT, Locale.getDefault());
        dateFormat.setTimeZone(zone);
        return dateFormat;
    }

    /**
     * Wandelt ein uebergebenes Datum mit Uhrzeit in der angegebenen Formatierung in Halbsekunden seit dem 1.1.2000 um.
     * Der uebergebene Versatz in Millisekunden wird dabei dazugerechnet.
     * 
     * @param dateTime
     * @param dateFormat
     * @param timeOffsetsInMilliseconds
     * @return
     */
    public static long dateTimeToLong(String dateTime, DateFormat dateFormat,
            long timeOffsetsInMilliseconds) throws Exception
    {
        // Datum & Zeit bestimmen
        long result = 0;
        Calendar cal = Calendar.getInstance();
        // The parse uses the zone of the passed format and throws ParseException for unparsable
        // text. The offset is added in ms before conversion, so 3,600,000 adds 7200 units.
        cal.setTime(dateFormat.parse(dateTime));
        result = getSystemTimeToHalfSecondsSince(cal.getTimeInMillis() + timeOffsetsInMilliseconds);
        return result;
    }

    /**
     * Wandelt ein Date Objekt in Format yyyyMMdd um
     * 
     * @param d
     * @return
     */
    public static String dateToFormatedString(Date d)
    {
        // The default time zone decides the day. Calendar months are 0-based, hence the +1. For
        // example, 5 March 2011 gives "20110305"; the year is not padded.
        Calendar lCal = Calendar.getInstance();
        lCal.setTime(d);
        int y, mo, da;
        y = lCal.get(Calendar.YEAR);
        mo = lCal.get(Calendar.MONTH) + 1;
        String month = "";
        if (mo > 9)
            month = mo + "";
        else
            month = "0" + mo;

        String day = "";
        da = lCal.get(Calendar.DAY_OF_MONTH);
        if (da > 9)
            day = da + "";
        else
            day = "0" + da;

        String result = y + month + day;

        return result;
    }

    /**
     * Returns days + 1 dates, starting with the original; a negative count gives an empty list.
     * Steps are fixed at 24 h, so across a daylight-saving change the local clock time moves by
     * one hour.
     */
    public static ArrayList<Date> getNextNumberOfDays(Date originalDate, int days)
    {
        ArrayList<Date> dates = new ArrayList<Date>();
        Date date;

        for (int i = 0; i <= days; i++)
        {
            long offset = 24L * 60 * 60 * 1000 * i; // i days

            date = new Date(originalDate.getTime() + offset);
            dates.add(date);
        }

        return dates;
    }

    /**
     * Ermittelt aktuell gueltige Zeit seit 1.1.2000 berechnet in halben Sekunden
     * 
     * @return
     */
    public static long getDate()
    {
        long time = System.currentTimeMillis();
        // Uses the same scale as getSystemTimeToHalfSecondsSince, with no zone correction.
        return (time - TIME_REF) / 500L;
    }

    /**
     * Ermittelt die UTC des PCs derzeit
     * 
     * @return
     */
    public static int getPCsUTC()
    {
        Calendar c = Calendar.getInstance(); // creates calendar
        TimeZone z = c.getTimeZone();
        int offset_ms = z.getRawOffset(); // returns the distance in milliseconds between local time zone and UTC
        // The DST saving is added only while DST is in effect right now. For example, UTC+2 in
        // summer gives 7,200,000 ms, i.e. 14,400 half seconds.
        if (z.inDaylightTime(new Date()))
        {
            offset_ms += z.getDSTSavings(); // computes the number of milliseconds to add to UTC to get local time
        }
        return offset_ms / 500; // offset in half seconds
    }

    /**
     * Konvertiert ein Double Time Format des SQL Servers in einen java Date String
     * 
     * @param d
     * @return
     * @throws ParseException
     */
    public static Date convertFromOADate(double d) throws ParseException
    {
        Date result;
        // The fractional part is the time of day. For example, 2.5 gives 30-12-1899 plus 2 days
        // plus 12 h, which is 01-01-1900 12:00. The base is parsed in the default zone, and
        // seconds are truncated, so 59.999 s becomes 59.
        double mantissa = d - (long) d;
        double hour = (mantissa * 24);
        double min = (hour - (long) hour) * 60;
        double sec = (min - (long) min) * 60;
        SimpleDateFormat myFormat = new SimpleDateFormat(DATE_TIME_FORMAT_PDA);
        Date baseDate = myFormat.parse(DATE_TIME_WINDOWS_INITIAL);
        Calendar c = Calendar.getInstance();
        c.setTime(baseDate);
        c.add(Calendar.DAY_OF_MONTH, (int) d);
        c.add(Calendar.HOUR, (int) hour);
        c.add(Calendar.MINUTE, (int) min);
        c.add(Calendar.SECOND, (int) sec);
        result = c.getTime();
        return result;
    }

    /**
     * Konvertiert ein Double Time Format des SQL Servers in einen java Calendar String
     * 
     * @param d
     * @return
     * @throws ParseException
     */
    public static Calendar convertFromOACalendar(double d) throws ParseException
    {
        // Same arithmetic as convertFromOADate, but the calendar itself is returned.
        Calendar cal;
        double mantissa = d - (long) d;
        double hour = (mantissa * 24);
        double min = (hour - (long) hour) * 60;
        double sec = (min - (long) min) * 60;
        SimpleDateFormat myFormat = new SimpleDateFormat(DATE_TIME_FORMAT_PDA);
        Date baseDate = myFormat.parse(DATE_TIME_WINDOWS_INITIAL);
        Calendar c = Calendar.getInstance();
        c.setTime(baseDate);
        c.add(Calendar.DAY_OF_MONTH, (int) d);
        c.add(Calendar.HOUR, (int) hour);
        c.add(Calendar.MINUTE, (int) min);
        c.add(Calendar.SECOND, (int) sec);
        cal = c;
        return cal;
    }

    /**
     * Wandelt eine Immersion in ein Datum um in dem Format T.M JJJJ z.B. 12.5 2011.
     * 
     * @param immersion
     * @return
     */
    public static String printImmersionToDate(byte[] immersion)
    {
        GregorianCalendar theCal = new GregorianCalendar();
        // The date is taken in the default time zone. Day and month are not padded, e.g. "12.5
        // 2011".
        theCal.setTimeInMillis(getImmersionToTime(ByteUtils.ByteToU32(immersion)));
        return theCal.get(Calendar.DAY_OF_MONTH) + "." + (theCal.get(Calendar.MONTH) + 1) + " "
                + theCal.get(Calendar.YEAR);
    }

    /**
     * Wandelt ein Datum in CET um in UTC
     * 
     * @param timeInCet
     * @return
     */
    public static LocalDateTime cetToUtc(LocalDateTime timeInCet)
    {
        // We have a specific time
        // We need to interpret it as suitable for a given time zone
        // We need to convert that to an instant and store that instant
        ZonedDateTime cetTimeZoned = ZonedDateTime.of(timeInCet, ZoneId.of("CET"));

        // A conversion to some place / instant - assuming UTC
        return cetTimeZoned.withZoneSameInstant(ZoneOffset.UTC).toLocalDateTime();
    }

    /**
     * Konvertiert eine UTC Zeit fuer MEZ
     * 
     * @param timeInUtc
     * @return
     */
    public static LocalDateTime utcToCet(LocalDateTime timeInUtc)
    {
        ZonedDateTime utcTimeZoned = ZonedDateTime.of(timeInUtc, ZoneId.of("UTC"));
        // Inverse of cetToUtc. For example, 10:00 UTC in July gives 12:00.
        return utcTimeZoned.withZoneSameInstant(ZoneId.of("CET")).toLocalDateTime();
    }

    /**
     * Retrieves the current time in java.sql.Timestamp format
     * 
     * @return
     */
    public static Timestamp getCurrentTimeStamp()
    {
        java.util.Date date = new java.util.Date();
        return new Timestamp(date.getTime());
    }

    /**
     * Wandelt einen Minutenzeitwert in Stunden und Minuten um in einen String im Format HH:mm
     * 
     * @param timeInMinutes
     * @return
     */
    public static String formatHoursMinutes(int timeInMinutes)
    {
        // For example, 135 gives "02:15". Hours are not capped, so 6000 gives "100:00".
        int hours = (int) (timeInMinutes / 60);
        int minutes = timeInMinutes % 60;
        String strHours, strMinutes;
        strHours = hours < 10 && hours >= 0 ? "0" + hours : hours + "";
        strMinutes = minutes < 10 ? "0" + minutes : minutes + "";
        return strHours + ":" + strMinutes;
    }

    /**
     * Liest eine Uhrzeit in der Form 10:00 in einen Calendar ein.
     * 
     * @return
     */
    public static Calendar formatCalendar(String time) throws ParseException
    {
        Calendar cal = null;
        // The date part becomes 1 Jan 1970 in the default zone; only hour and minute carry
        // meaning. The parser is lenient by default, so "25:00" rolls over to the next day.
        DateFormat formatter = new SimpleDateFormat("HH:mm");
        Date dt = null;
        dt = formatter.parse(time);

        cal = Calendar.getInstance();
        cal.setTime(dt);
        return cal;
    }

}
