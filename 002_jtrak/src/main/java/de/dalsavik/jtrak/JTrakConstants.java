package de.dalsavik.jtrak;

import de.dalsavik.jtrak.util.Const_Version;

import java.util.ResourceBundle;

/**
 * Holds the detected operating system and the "Constants" resource bundle. getOS() and getConst()
 * run init() on first use.
 */
public class JTrakConstants {
	/**
	 * Versionen der Applikation
	 */
	public static final Const_Version VERSION = new Const_Version(1, 2, 5);

	/**
	 * Konstanten für Betriebssysteme
	 */
	public static final int OS_OTHER = 0;
	public static final int OS_WINDOWS = 1;
	public static final int OS_LINUX = 2;
	public static final int OS_MAC_X = 3;

	/*
	 * inizialisierung
	 */
	public static void init() {
		initOS();
		initSystemProperties();
		initBundle();
		// The flag is set last, so checkInit() skips init() only after all three steps have run.
		cInit = true;
	}

	/*
	 * ermittelt das laufende Betriebssystem
	 */
	private static void initOS() {
		// A missing os.name gives OS_OTHER. Mac OS X is tested before Windows and Linux, and the
		// first match wins.
		String osname = System.getProperty("os.name");
		String osver = System.getProperty("os.version");

		// kann nicht ermittelt werden
		if (osname == null) {
			cCurrentOS = OS_OTHER;
			return;
		}

		// Mac OS X
		if (osname.indexOf("Mac OS X") != -1) {
			cCurrentOS = OS_MAC_X;
			return;
		}

		// Windows
		if (osname.indexOf("Windows") != -1) {
			try {
				// A null or unparsable version such as "10.0.1" lands in the catch. Like a version
				// below 5.0 it falls through to the Linux test and ends as OS_OTHER. "6.1" counts
				// as Windows.
				double ver = Double.valueOf(osver);
				// alles >= Windows 2000 wird gespeichert
				if (ver >= 5.0d) {
					cCurrentOS = OS_WINDOWS;
					return;
				} // if
			} catch (Exception ignored) {
			}
		} // if

		// Linux
		if (osname.indexOf("Linux") != -1) {
			cCurrentOS = OS_LINUX;
			return;
		}

		// offensichtlich nichts passendes gefunden
		cCurrentOS = OS_OTHER;
	}

	/*
	 * Setzt einige Systemeinstellungen (Properties)
	 */
	private static void initSystemProperties() {
		System.setProperty("jtrak.boolean.true", "true");
	}

	/*
	 * Initialisiert das Bundle Objekt
	 */
	private static void initBundle() {
		try {
			// If loading fails, resbundle stays null and getConst() returns "" for every key.
			resbundle = ResourceBundle.getBundle(RESOURCE_PREF);
		} catch (Exception ignored) {
		}
	}

	/*
	 * ------------------------------------------------------------------------
	 * ------------[Öffentliche Methoden]------------
	 * ------------------------------------------------------------------------
	 */

	/**
	 * gibt das Betriebsystem zurück. Als Wert dient eine Konstante der
	 * Klasse <code>JTrakConstants</code>
	 */
	public static int getOS() {
		checkInit();
		return cCurrentOS;
	}

	/**
	 * Gibt einen Konstantenwert der Anwendung aus dem Resource-Bundle zurück.
	 * 
	 * @param pvKey
	 *            der Schlüssel
	 * 
	 * @return gefundener Wert oder "" (leerer String) wenn kein Wert zum Schlüssel gefunden wurde
	 */
	public static String getConst(String pvKey) {
		checkInit();

		String lvString;

		try {
			// A missing key, a non-string value and a bundle that never loaded all end up in the
			// catch and yield "".
			lvString = resbundle.getString(pvKey);
		} catch (Exception e) {
			lvString = "";
		}

		return lvString;
	}

	/*
	 * Öffentliche Methoden
	 * ------------------------------------------------------------------------
	 */

	/*
	 * Prüft ob eine Initialisierung statt gefunden hat und startet sie andernfalls. Sollte nur innerhalb der internen Methoden genutzt
	 * werden
	 */
	private static void checkInit() {
		// Calling init() directly runs every step again and reloads the bundle.
		if (!cInit) {
			init();
		}
	}

	// Konstanten
	private static final String RESOURCE_PREF = "Constants";

	// Daten
	private static ResourceBundle resbundle = null;
	/**
	 * Until initOS() runs this is 0, the same as OS_OTHER.
	 */
	private static int cCurrentOS;
	private static boolean cInit = false;

} // Klassen-Ende
