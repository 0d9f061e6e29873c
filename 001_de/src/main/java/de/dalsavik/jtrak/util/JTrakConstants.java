/*
 * Provides process-wide settings: the operating system detected from system properties, a boolean
 * system property, and string constants from a resource bundle named Constants. All state is
 * static and is filled by init. init runs lazily through checkInit on the first getOS or getConst
 * call, in the order OS detection, system property, bundle. getConst falls back to an empty
 * string, so callers get no exception when the bundle or a key is absent.
 */
package de.dalsavik.jtrak.util;

import java.util.ResourceBundle;

/**
 * Some constants must be installed at the very first beginning
 * 
 */
public class JTrakConstants
    {
    /**
     * jTrak version
     */
    public static final Const_Version VERSION = new Const_Version (1,4,0);
    public static final boolean DEBUG_VERSION = false;

    /**
     * What OS is currently running
     */
    public final static int OS_OTHER   = 0; // unknown OS
    public final static int OS_WINDOWS = 1;
    public final static int OS_LINUX   = 2;
    public final static int OS_MAC_X   = 3;
    

    /** Load Properties from ResourceBundle */
    private final static String RESOURCE_PREF = "Constants";
    /**
     * VERSION is built earlier in class initialization, and its constructor calls getConst, so
     * init has already run when these initializers execute. They then set resbundle back to null
     * and cInit back to false, so the next checkInit runs init a second time.
     */
    private static ResourceBundle resbundle = null;
    
    private static int cCurrentOS;
    private static boolean cInit = false;
    

    /**
     * Reads some settings from the system
     * 
     */
    public static void init ()
        {
        initOS ();
        initSystemProperties ();
        initBundle ();
        cInit = true;
        }
    
    /**
     * Ensures that the operating system is identified
     */
    private static void initOS ()
        {
        String osname, osver;
        osname = System.getProperty ("os.name");
        osver = System.getProperty ("os.version");
        if (osname == null)
            {
            cCurrentOS = OS_OTHER;  // unknown OS
            return;
            }
        // "Mac OS X"
        if (osname.indexOf ("Mac OS X") != -1)
            {
            // Mac OS X is tested first, so that name is classified before the Windows and Linux
            // checks.
            cCurrentOS = OS_MAC_X;
            return;
            }
        // Windows is only recognized from os.version 5 on
        if (osname.indexOf ("Windows") != -1)
            {
            // If os.version does not parse as a number or is below 5, a Windows name falls through
            // to the Linux test and ends as OS_OTHER.
            try {
                double ver = Double.valueOf (osver);
                if (ver >= 5)
                {
                cCurrentOS = OS_WINDOWS;
                return;
                }
            }
            catch (Exception ex)
            {           }
            }
        // "Linux"
        if (osname.indexOf ("Linux") != -1)
            {
            cCurrentOS = OS_LINUX;
            return;
            }
        cCurrentOS = OS_OTHER;  // unknown OS
        }
    
    private static void initSystemProperties ()
        {
        System.setProperty ("jtrak.boolean.true", "true"); // assume "true" is represented as "true"
        }
    
   /**
    * A missing bundle leaves resbundle null; getConst then catches the resulting exception and
    * returns an empty string.
    */
   private static void initBundle ()
       {
       try {
           resbundle = ResourceBundle.getBundle (RESOURCE_PREF);
           }
       catch (Exception ex) 
           { // apparently not found
           }
       }
   
    
    public static int getOS ()
        {
        checkInit ();
        return cCurrentOS;
        }
    
    /**
     * Reads the system properties directly without calling checkInit. os.version 6.2 or higher
     * counts, so "6.1" gives false and "10.0" gives true; a version that does not parse gives
     * false.
     */
    public static boolean isWinVersion8Plus()
        {
        boolean result = false;
        
        String osname, osver;
        osname = System.getProperty ("os.name");
        osver = System.getProperty ("os.version");

        if (osname.indexOf ("Windows") != -1)
            {
            try {
                double ver = Double.valueOf (osver);
                if (ver >= 6.2)
                    result = true;
                }
            catch (Exception ex)
                {           }
            }
        return result;
        }

    /**
     * Returns the bundle value for pvKey, or an empty string when the key or the whole bundle is
     * missing; Const_Version relies on this when it parses jtrak.rev.
     */
    public static String getConst (String pvKey)
       {
       String lvString;
       checkInit ();
       try {
           lvString = resbundle.getString (pvKey);
           }
       catch (Exception ex)
           {
           lvString = "";
           }
       return lvString;
       }
   
   private static void checkInit ()
      {
      if (cInit == false) init ();
      }
    }
