package de.dalsavik.jtrak.util;

import java.util.Locale;

/**
 * Converts decimal degrees to degrees, minutes and seconds.
 */
public class Dms
{
    /**
     * @param decimalDegrees latitude or longitude in decimal degrees
     * @param format number of decimals of the seconds, 0 gives whole seconds
     * @param isLongitude true gives E/W, false N/S as hemisphere letter
     * @return e.g. 8°34'12" E
     */
    public static String decdeg2dms(float decimalDegrees, int format, boolean isLongitude)
    {
        char hemisphere;
        if (isLongitude)
            hemisphere = decimalDegrees < 0 ? 'W' : 'E';
        else
            hemisphere = decimalDegrees < 0 ? 'S' : 'N';

        double scale = Math.pow(10, Math.max(format, 0));
        // Rounded once in seconds, so 59.9999" does not show as 60".
        long units = Math.round(Math.abs((double) decimalDegrees) * 3600 * scale);
        long degrees = units / (long) (3600 * scale);
        long minutes = (units / (long) (60 * scale)) % 60;
        double seconds = (units % (long) (60 * scale)) / scale;

        String sec = String.format(Locale.ROOT, "%." + Math.max(format, 0) + "f", seconds);
        return degrees + "\u00b0" + minutes + "'" + sec + "\" " + hemisphere;
    }
}
