package de.dalsavik.jtrak.local;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.log4j.Logger;

/**
 * Resources encapsulates the access to the resources like language
 * resources. It is used to hide the resource management from the
 * application.
 */
public class Resources {
    /** Log4J Logger*/
    private static final Logger logger = Logger.getLogger(Resources.class);

    /**
     * Pattern of resource name. The name will be build with actual
     * locale: JTrakResource_en.properties
     */
    private static final String RESOURCE_PREF = "JTrakResource";

    /** Contains the resource bundle.*/
    private static ResourceBundle resbundle = null;

    /** Contains the <code>NumberFormat</code>*/
    private static NumberFormat numberFormat = null;

    /** Contains the actual locale for the language enabled classes. */
    private static Locale cvLocale = Locale.getDefault();

    /**
     * Initialise ResourceManager
     */
    public static void init() throws MissingResourceException {
        // Loads the bundle first, so if no bundle is found the exception leaves numberFormat unset
        // too.
        resbundle = ResourceBundle.getBundle(RESOURCE_PREF, getLocale());
        numberFormat = NumberFormat.getInstance(getLocale());
    }

    /**
     * Provides an accessor for the internal instance of a
     * <code>NumberFormat</code>.
     *
     * @return    the <code>NumberFormat</code>
     */
    public static NumberFormat getNumberFormat() {
        // Lazy set-up on first use; a missing bundle still yields a usable formatter.
        if (numberFormat == null) {
            try {
                // Initialize default numberFormat.
                init();
            } catch (MissingResourceException mre) {
                // Falls back to the platform default locale, not getLocale(); resbundle stays
                // null, so getString() retries init() later.
                numberFormat = NumberFormat.getInstance();
            }
        }
        return numberFormat;
    }

    /**
     * Returns the actual <code>Locale</code> for the application.
     *
     * @return    the application's <code>Locale</code>
     */
    public static Locale getLocale() {
        logger.debug("start");

        // cvLocale is only assigned at class load from the JVM default, so every lookup uses that
        // locale.
        Locale lv_locale = cvLocale;

        logger.debug("end, return: " + lv_locale);

        return lv_locale;
    }

    /**
     * Selects the related string to the specified key.
     *
     * @param   pv_key key for language string.
     * @return  <code>String</code> entry for actual <code>Locale</code>.
     */
    public static String getString(final String pv_key) {
        String     lv_res = null;

        // While no bundle can be loaded, the key itself is returned and init() is tried again on
        // each call.
        if (resbundle == null) {
            // init resource manager
            try {
                init(); // exception if invalid resource.properties
            } catch (MissingResourceException mre) {
                return pv_key;
            }
        }

        try {
            // A key absent from the bundle also comes back as the key itself, so callers can show
            // it unchanged.
            lv_res = resbundle.getString(pv_key);
        } catch (MissingResourceException mre) {
        	// we return the requested key output if an error occur
            lv_res = pv_key;
        }

        return lv_res;
    }

    /**
     * Check if a string is the unnamed placeholder and returns the internal
     * key if it is the unnamed placeholder.
     * The method checks if the placeholder within the localized string is the
     * given string. In this case the method returns the internal key (no
     * localized string).
     * @param pv_string Input string
     * @return the internal key if it is the unnamed placeholder
     */
    public static String unnamedToKey(final String pv_string) {
        String lv_res = pv_string;

        // Two-level lookup: the value of "db.unnamed" is itself a key. If "db.unnamed" gives A and
        // A gives B, an input equal to B returns A.
        if ((pv_string != null) && (lv_res.equals(getString(getString("db.unnamed"))))) {
            lv_res = getString("db.unnamed"); // DB entry
        }

        return lv_res;
    }

    /**
     * Check if a string is the unnamed placeholder and returns the localized
     * string if it is the unnamed placeholder.
     * The method checks if the placeholder within the internal key is the
     * given string. In this case the method returns the locaized unnamed
     * placeholder (no key).
     * @param pv_string Input string
     * @return the localized string if it is the unnamed placeholder
     */
    public static String keyToUnnamed(final String pv_string) {
        String lv_res = pv_string;

        // Inverse of unnamedToKey(): an input equal to A returns B. Inputs that do not match,
        // including null, are returned unchanged.
        if (pv_string != null && lv_res.equals(getString("db.unnamed"))) {
            lv_res = getString(getString("db.unnamed"));
        }

        return lv_res;
    }
}
