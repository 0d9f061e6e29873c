/*
 * Holds one process-wide ResourceBundle and NumberFormat for a locale taken from the JVM default
 * at class load, both loaded lazily through init on first use. getString and getNumberFormat fall
 * back instead of failing: missing text yields the key, and a missing bundle yields a
 * default-locale number format. The key constants name bundle entries, and unnamedToKey and
 * keyToUnnamed map between the UNNAMED key and its localized text.
 */
package de.dalsavik.jtrak.local;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Dieses Objekt hält die Ressourcendaten für die aktuelle Locale.
 * Zudem existieren Statische Variablen zur Ansteuerung der Properties aus 
 * JTrakResources.
 */
public class Resources
{
    private static final Logger logger = Logger.getLogger(Resources.class);

    /**
     * Name der Property)-Ressource.
     */
    private static final String RESOURCE_PREF = "JTrakResource";
    private static ResourceBundle resbundle = null;
    private static NumberFormat numberFormat = null;
    private static Locale cvLocale = Locale.getDefault();
    
    public static final String UNNAMED= "db.unnamed";

    public static final String SUITE_DRYSUITE= "db.suite.dry";
    public static final String SUITE_SHORTY= "db.suite.shorty";    
    public static final String SUITE_SEMIDRY= "db.suite.semidry";
    public static final String SUITE_WETSUITE= "db.suite.wet";
    
    public static final String WEATHER_SUN= "db.weather.sun";
    public static final String WEATHER_SNOW= "db.weather.snow";    
    public static final String WEATHER_CLOUDY= "db.weather.cloudy";
    public static final String WEATHER_RAIN= "db.weather.rain";


    /**
     * @throws MissingResourceException
     */
    public static void init() throws MissingResourceException
    {
        // The bundle is loaded before the number format, so when it is missing, numberFormat stays
        // null and the fallback in getNumberFormat applies.
        resbundle = ResourceBundle.getBundle(RESOURCE_PREF, getLocale());
        numberFormat = NumberFormat.getInstance(getLocale());
    }


    public static NumberFormat getNumberFormat()
    {
        if (numberFormat == null)
        {
            try
            {
                init();
            }
            catch (final MissingResourceException pv_mre)
            {
                numberFormat = NumberFormat.getInstance();
            }
        }
        return numberFormat;
    }


    /**
     * @return aktuelle Locale
     */
    public static Locale getLocale()
    {
        logger.debug("start");

        final Locale lv_locale = cvLocale;

        logger.debug("end, return: " + lv_locale);

        return lv_locale;
    }

    /**
     * @param key Schlüssel für den zu erhalten String
     * 
     * @return Ausgelesenen String
     */
    public static String getString(final String key)
    {

        // While the bundle cannot be found, resbundle stays null and each call retries init before
        // returning the key.
        if (resbundle == null)
        {
            try
            {
                init();
            }
            catch (final MissingResourceException pv_mre)
            {
                return key;
            }
        }

        try
        {
            final String lv_res = resbundle.getString(key);
            return lv_res;
        }
        catch (final MissingResourceException pv_mre)
        {
            return key;
        }
    }
    
    public static String unnamedToKey(final String pv_string)
    {
        String lv_res= pv_string;
        
        // Turns the localized unnamed text back into its key; without a bundle, getString returns
        // the key itself, so the input comes back unchanged either way.
        if (pv_string != null && lv_res.equals(getString(UNNAMED)))
        {
            lv_res=UNNAMED;
        }
        
        return lv_res;
    }

    public static String keyToUnnamed(final String pv_string)
    {
        String lv_res= pv_string;
        
        // Inverse mapping; any other string, or null, passes through as given.
        if (pv_string != null && lv_res.equals(UNNAMED))
        {
            lv_res= getString(UNNAMED);
        }
        
        return lv_res;
    }
}
