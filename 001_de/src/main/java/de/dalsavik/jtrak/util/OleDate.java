package de.dalsavik.jtrak.util;

import java.util.TimeZone;

/**
 * OLE automation date: days since 30-12-1899 00:00 local time as a double, the fraction being the
 * time of day. Inverse of DateUtils.convertFromOADate, which also counts in the default time zone.
 */
public class OleDate
{
    /** days from 30-12-1899 to 01-01-1970 */
    private static final double DAYS_TO_1970 = 25569.0;
    private static final double MILLIS_PER_DAY = 24.0 * 60 * 60 * 1000;

    private final long javaMillis;

    /**
     * @param javaMillis milliseconds since 01-01-1970 00:00 UTC
     */
    public OleDate(long javaMillis)
    {
        this.javaMillis = javaMillis;
    }

    public double toDouble()
    {
        long localMillis = javaMillis + TimeZone.getDefault().getOffset(javaMillis);
        return DAYS_TO_1970 + localMillis / MILLIS_PER_DAY;
    }
}
