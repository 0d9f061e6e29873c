package de.dalsavik.jtrak.util;

import de.dalsavik.jtrak.local.Resources;

/**
 * <p>
 * Hilfsmethoden fuer den Import von Tauchgangsdaten
 * </p>
 * 
 */
public class ImportUtils
{
    /**
     * Schuetzt vor Indexverlaengerungen der Anzeigewerte in der Dropbox
     * 
     * @param visibility 0-indexed
     * @return
     */
    public static int indexRangeCheckVisibilityCombobox(int visibility)
    {
        int idx = 0;
        // Any value outside 0..3 maps to index 0.
        if (visibility >= 0 & visibility <= 3)
            idx = visibility;

        return idx;
    }

    /**
     * Wandelt eine Sichtweite in Dezimetern in den passenden Index der Sichtweiten-Combobox um
     * 
     * @param visibility
     * @return
     */
    public static int wrapVisibilityDistanceDmToComboboxIndex(int visibility)
    {
        // Index 0 is the best visibility and 3 the worst. Examples: 49 dm gives 3, 50 gives 2, 120
        // gives 1, 210 gives 0. Negative values keep the default 1.
        int result = 1;
        String label = Resources.getString("db.visibility.good");
        if (visibility >= 0 & visibility < 50)
        { 
            label = Resources.getString("db.visibility.bad");
            result = 3;
        } else if (visibility >= 50 & visibility < 120)
        {
            label = Resources.getString("db.visibility.moderate");
            result = 2;
        } else if (visibility >= 120 & visibility < 210)
        {
            label = Resources.getString("db.visibility.good");
            result = 1;
        } else if (visibility >= 210)
        {
            label = Resources.getString("db.visibility.super");
            result = 0;
        }

        return result;
    }

    /**
     * Wandelt eine Sichtweite in Centimetern in den passenden Index der Sichtweiten-Combobox um
     * 
     * @param visibility
     * @return
     */
    public static int wrapVisibilityDistanceCmToComboboxIndex(int visibility)
    {
        // Same bands as the decimetre version, with every limit times 10: 499 cm gives 3 and 2100
        // gives 0.
        int result = 1;
        String label = Resources.getString("db.visibility.good");
        if (visibility >= 0 & visibility < 500)
        {
            label = Resources.getString("db.visibility.bad");
            result = 3;
        } else if (visibility >= 500 & visibility < 1200)
        {
            label = Resources.getString("db.visibility.moderate");
            result = 2;
        } else if (visibility >= 1200 & visibility < 2100)
        {
            label = Resources.getString("db.visibility.good");
            result = 1;
        } else if (visibility >= 2100)
        {
            label = Resources.getString("db.visibility.super");
            result = 0;
        }

        return result;
    }

    /**
     * Rounds a volume to the predefined volumes of the volumeChooser in JTrak
     * 
     * @param volume
     * @return
     */
    public static int roundToPredefinedVolumes(int volume)
    {
        // Rounds to whole thousands, with halves going up. For example, 1500 gives 2000 and 1499
        // gives 1000; for negatives, -1500 gives -1000.
        return (Math.round(volume / 1000f)) * 1000;
    }

    /**
     * Only suits with database compatible property can be handled
     * 
     * @param text
     * @return
     */
    public static boolean isSuitTextSupported(String text)
    {
        // Compares without case against the localised labels. A null text throws
        // NullPointerException.
        return text.equalsIgnoreCase(Resources.getString("db.suite.wet"))
                || text.equalsIgnoreCase(Resources.getString("db.suite.dry"))
                || text.equalsIgnoreCase(Resources.getString("db.suite.semidry"))
                || text.equalsIgnoreCase(Resources.getString("db.suite.shorty"))
                || text.equalsIgnoreCase(Resources.getString("db.suite.none"));
    }

}
