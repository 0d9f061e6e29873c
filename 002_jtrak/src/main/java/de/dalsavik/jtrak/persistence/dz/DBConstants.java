/*
 * Holds the table and column names for the dive database and works out, on first use, the per-user
 * folders it lives in. Each of the three folder getters calls initUserFolder once, guarded by
 * isInit, before returning its field. initUserFolder fills MAIN_FOLDER from the user's home
 * directory, then DB_FOLDER with the DB_VERSION suffix, then RAW_FOLDER. It creates each folder
 * that is missing and checks that it can be read and written, throwing IOException otherwise. The
 * relative starting values of the folder fields are replaced before any getter returns them, since
 * each getter runs initUserFolder first and passes its exception on.
 */
package de.dalsavik.jtrak.persistence.dz;

import de.dalsavik.jtrak.JTrakConstants;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class DBConstants {
    private static Logger logger = Logger.getLogger(DBConstants.class);
    
    /**
     * Starting value only; initUserFolder overwrites it with an absolute path ending in the
     * versioned folder name and a slash.
     */
    private static String  DB_FOLDER = "jtrak_data/";
    private static String  MAIN_FOLDER = "jtrak_data/";
    private static String  RAW_FOLDER = "raw_data";
    /**
     * Set to true only after initUserFolder returns normally, so if folder setup throws, the next
     * getter call tries the whole setup again.
     */
    private static boolean isInit = false;
    
	public static final String DB_NAME = "jtrak";
	public static final String DB_USER = "SA";
	public static final String DB_PASS = "";
	/**
	 * Becomes part of the database folder name, so raising it to 4 makes the getters point at a
	 * new, initially empty "DB_V4/" folder next to the old one.
	 */
	public static final int    DB_VERSION = 3;

		// PROFILE
		public static final String TABLE_PROFILE        = "PROFILE";
		public static final String KEY_PROFILE_ID       = "PROFILE_ID";
		public static final String KEY_PROFILE_NAME     = "PROFILE_NAME";

		// TAUCHGANG
		public static final String TABLE_TAUCHGANG                 = "TAUCHGANG";
		public static final String KEY_TAUCHGANG_ID                = "TAUCHGANG_ID";                // TAUCHGANG
		public static final String KEY_TAUCHGANG_RAW_DATA          = "TAUCHGANG_RAW_DATA";          // TAUCHGANG.Raw_data
		public static final String KEY_TAUCHGANG_RAW_DATA2         = "TAUCHGANG_RAW_DATA2";          // TAUCHGANG.Raw_data
		public static final String KEY_TAUCHGANG_PROFILE_REF       = "TAUCHGANG_PROFILE_REF";       // TAUCHGANG.FK.PROFILE_ID
		public static final String KEY_TAUCHGANG_DATE              = "TAUCHGANG_DATE";              // TAUCHGANG.Datum
		public static final String KEY_TAUCHGANG_ORT               = "TAUCHGANG_ORT";               // TAUCHGANG.Ort
		public static final String KEY_TAUCHGANG_PLATZ             = "TAUCHGANG_PLATZ";             // TAUCHGANG.Platz
		public static final String KEY_TAUCHGANG_TIEFE             = "TAUCHGANG_TIEFE";             // TAUCHGANG.Tiefe
		public static final String KEY_TAUCHGANG_TEMPERATURE       = "TAUCHGANG_TEMPERATURE";       // TAUCHGANG.Wassertemperatur
		public static final String KEY_TAUCHGANG_ALARMS_ATT        = "TAUCHGANG_ALARMS_ATT";        // TAUCHGANG.Alarme
		public static final String KEY_TAUCHGANG_DEVICE_ID         = "TAUCHGANG_DEVICE_ID";         // TAUCHGANG.Geraete-ID
		public static final String KEY_TAUCHGANG_WARNINGS          = "TAUCHGANG_WARNINGS";          // TAUCHGANG.Warnungen
		public static final String KEY_TAUCHGANG_MB_LEVEL          = "TAUCHGANG_MB_LEVEL";          // TAUCHGANG.MB-Level
		public static final String KEY_TAUCHGANG_MAXIMAL_DEPTH     = "TAUCHGANG_MAXIMAL_DEPTH";     // TAUCHGANG.Max-Tiefe
		public static final String KEY_TAUCHGANG_AVERAGE_DEPTH     = "TAUCHGANG_AVERAGE_DEPTH";     // TAUCHGANG.Durchschnittliche_Tiefe
		public static final String KEY_TAUCHGANG_DIVE_TIME         = "TAUCHGANG_DIVE_TIME";         // TAUCHGANG.Zeit
		public static final String KEY_TAUCHGANG_MIN_TEMP          = "TAUCHGANG_MIN_TEMP";          // TAUCHGANG.Min-Temp
		public static final String KEY_TAUCHGANG_O2_MIXTURE        = "TAUCHGANG_O2_MIXTURE";        // TAUCHGANG.O2-Mischung
		public static final String KEY_TAUCHGANG_INTERVAL          = "TAUCHGANG_INTERVAL";          // TAUCHGANG.Tauchabstand
		public static final String KEY_TAUCHGANG_CNS_AFTER         = "TAUCHGANG_CNS_AFTER";         // TAUCHGANG.CNS-Nach
		public static final String KEY_TAUCHGANG_ALTITUDE          = "TAUCHGANG_ALTITUDE";          // TAUCHGANG.Altitude
		public static final String KEY_TAUCHGANG_PPO2_LIMIT        = "TAUCHGANG_PPO2_LIMIT";        // TAUCHGANG.PPO2-Limit
		public static final String KEY_TAUCHGANG_DEPTH_LIMIT       = "TAUCHGANG_DEPTH_LIMIT";       // TAUCHGANG.Tiefen-Limit
		public static final String KEY_TAUCHGANG_DECO_TEMPERATURE  = "TAUCHGANG_DECO_TEMPERATURE";  // TAUCHGANG.Deco-Temperatur
		public static final String KEY_TAUCHGANG_DESAT_BEFORE      = "TAUCHGANG_DESAT_BEFORE";      // TAUCHGANG.Desat-Vorher
		public static final String KEY_TAUCHGANG_NOFLY_BEFORE      = "TAUCHGANG_NOFLY_BEFORE";      // TAUCHGANG.Nofly-Vorher
		public static final String KEY_TAUCHGANG_SETTINGS          = "TAUCHGANG_SETTINGS";          // TAUCHGANG.Einstellungen
		public static final String KEY_TAUCHGANG_COMMENTS          = "TAUCHGANG_COMMENTS";          // TAUCHGANG.Kommentare
		public static final String KEY_TAUCHGANG_TANK_PRESSURE     = "TAUCHGANG_TANK_PRESSURE";     // TAUCHGANG.Tankdruck
		public static final String KEY_TAUCHGANG_RBT               = "TAUCHGANG_RBT";               // TAUCHGANG.RBT
		/**
		 * From here the column values drop the TAUCHGANG_ prefix that the keys above carry, so the
		 * constant name and the stored column name differ.
		 */
		public static final String KEY_TAUCHGANG_TANK_START        = "TANK_START";                  // TAUCHGANG.Tankdruck Start
		public static final String KEY_TAUCHGANG_TANK_END          = "TANK_END";                    // TAUCHGANG.Tankdruck Ende
		public static final String KEY_TAUCHGANG_TANK_WARNING      = "TANK_WARNING";                // TAUCHGANG.Tank Druckalarm
		public static final String KEY_TAUCHGANG_TANK_RESERVE      = "TANK_RESERVE";                // TAUCHGANG.Tank Reserve-Alarm
		public static final String KEY_TAUCHGANG_WORK_SENSITIVITY  = "WORK_SENSITIVITY";            // TAUCHGANG.Work sensitivity
		public static final String KEY_TAUCHGANG_DEVICE_TYPE       = "DEVICE_TYPE";                 // TAUCHGANG.Geraetetyp
		public static final String KEY_TAUCHGANG_TANK_VOLUME       = "TANK_VOLUME";                 // TAUCHGANG.Tankvolumen
		public static final String KEY_TAUCHGANG_COUNTRY           = "COUNTRY";                     // TAUCHGANG.Country
		public static final String KEY_TAUCHGANG_WEATHER           = "WEATHER";                     // TAUCHGANG.Wetter
		public static final String KEY_TAUCHGANG_SUITE             = "SUITE";                       // TAUCHGANG.Anzug
		public static final String KEY_TAUCHGANG_SUITE_WEIGHT      = "SUITE_WEIGHT";                // TAUCHGANG.Anzuggewicht
		public static final String KEY_TAUCHGANG_AIR_TEMP          = "AIR_TEMP";                    // TAUCHGANG.Lufttemperatur
		public static final String KEY_TAUCHGANG_VISIBILITY        = "VISIBILITY";                  // TAUCHGANG.Sicht
		public static final String KEY_TAUCHGANG_MAXTEMP           = "DIVE_MAXTEMP";                // TAUCHGANG.Maxtemp
		public static final String KEY_TAUCHGANG_BOTTLE            = "DIVE_BOTTLE";                 // TAUCHGANG.Flasche
		public static final String KEY_TAUCHGANG_IMPORT            = "DIVE_IMPORT";                 // TAUCHGANG.Import
		public static final String KEY_TAUCHGANG_TIME_ZONE         = "TIME_ZONE";                   // TAUCHGANG.Zeitzone
		public static final String KEY_TAUCHGANG_TIME_OFFSET       = "TIME_OFFSET";                 // TAUCHGANG.Zeit-Offset
		public static final String KEY_TAUCHGANG_ALARMS_Z          = "ALARMS_Z";                    // TAUCHGANG.AlarmsZ
		public static final String KEY_TAUCHGANG_TANK_2_START      = "TANK_2_START";                // TAUCHGANG.Beginn Tank 2
		public static final String KEY_TAUCHGANG_TANK_D_START      = "TANK_D_START";                // TAUCHGANG.Beginn Deko Tank
		public static final String KEY_TAUCHGANG_TANK_2_END        = "TANK_2_END";                  // TAUCHGANG.Ende Tank 2
		public static final String KEY_TAUCHGANG_TANK_D_END        = "TANK_D_END";                  // TAUCHGANG.Ende Deko Tank
		public static final String KEY_TAUCHGANG_BOTTLE_2          = "DIVE_BOTTLE_2";               // TAUCHGANG.Flasche Tank 2
		public static final String KEY_TAUCHGANG_BOTTLE_D          = "DIVE_BOTTLE_D";               // TAUCHGANG.Flasche Deko Tank
		public static final String KEY_TAUCHGANG_TANK_2_VOLUME     = "TANK_2_VOLUME";               // TAUCHGANG.Tankvolumen Tank 2
		public static final String KEY_TAUCHGANG_TANK_D_VOLUME     = "TANK_D_VOLUME";               // TAUCHGANG.Tankvolumen Deko Tank
		public static final String KEY_TAUCHGANG_O2_MIXTURE_2      = "O2_MIXTURE_2";                // TAUCHGANG.Gemisch 2
		public static final String KEY_TAUCHGANG_O2_MIXTURE_D      = "O2_MIXTURE_D";                // TAUCHGANG.Dekogemisch
		public static final String KEY_TAUCHGANG_GPS_X             = "GPS_X";                       // TAUCHGANG.GPS X
		public static final String KEY_TAUCHGANG_GPS_Y             = "GPS_Y";                       // TAUCHGANG.GPS Y
		public static final String KEY_TAUCHGANG_VOTE              = "VOTE";                        // TAUCHGANG.Vote
		
		// PARTNER
        public static final String TABLE_PARTNER           = "PARTNER";
        public static final String KEY_PARTNER_ID          = "PARTNER_ID";
        /**
         * Links a partner row to its owning profile; PartnerDBBroker fills it from the partner's
         * parent ID and filters on it in getSQLSelectByProfile.
         */
        public static final String KEY_PARTNER_PROFILE_REF = "PARTNER_PROFILE_REF";
        public static final String KEY_PARTNER_NAME        = "PARTNER_NAME";
        public static final String KEY_PARTNER_VORNAME     = "PARTNER_VORNAME";
        public static final String KEY_PARTNER_TEL         = "PARTNER_TEL";
        public static final String KEY_PARTNER_EMAIL       = "PARTNER_EMAIL";

        // PARTNER_TAUCHGANG
        public static final String TABLE_PARTNERTAUCHGANG           = "PARTNER_TAUCHGANG";
        /**
         * Link table columns: one row per partner and dive pair, joined against PARTNER_ID in
         * PartnerDBBroker.getSQLSelectByDive.
         */
        public static final String KEY_PARTNERTAUCHGANG_PARTNER_REF = "PARTNER_REF";
        public static final String KEY_PARTNERTAUCHGANG_TAUCHGANG_REF = "TAUHGANG_REF";

        // ACTIVATIONS
        public static final String TABLE_ACTIVATIONS           = "TABLE_ACTIVATIONS";
        public static final String KEY_ACTIVATIONS_ID          = "ACTIVATION_ID";
        public static final String KEY_ACTIVATIONS_VALUE       = "ACTIVATION_VALUE";
        /**
         * Same column name as KEY_TYPES_PROFILE_REF, but in a different table.
         */
        public static final String KEY_ACTIVATIONS_PROFILE_REF = "PROFILE_REF";
        
        // TYPES
        public static final String TABLE_TYPES           = "TABLE_TYPES";
        public static final String KEY_TYPES_ID          = "TYPE_ID";
        public static final String KEY_TYPES_VALUE       = "TYPE_VALUE";
        public static final String KEY_TYPES_PROFILE_REF = "PROFILE_REF";

        // ACTIVATION-DIVES
        public static final String TABLE_ACTIVATIONDIVE               = "TABLE_ACTIVATIONDIVE";
        public static final String KEY_ACTIVATIONDIVE_ACTIVATION_REF = "ACTIVATIONDIVE_ACTIVATION_REF";
        public static final String KEY_ACTIVATIONDIVE_DIVE_REF       = "ACTIVATIONDIVE_DIVE_REF"; 

        // TYPE-DIVES
        public static final String TABLE_TYPEDIVE             = "TABLE_TYPEDIVE";
        public static final String KEY_TYPEDIVE_TYPE_REF      = "TYPEDIVE_TYPE_REF";
        public static final String KEY_TYPEDIVE_DIVE_REF      = "TYPEDIVE_DIVE_REF"; 

        // JTRAK-SETTINGS 
        public static final String TABLE_JTRAK_SETTINGS        = "TABLE_JTRAK_SETTINGS";
        /**
         * The settings table is a key/value store: each setting is one row, with its name in this
         * column and its text value in VALUE_JTRAK_SETTINGS.
         */
        public static final String KEY_JTRAK_SETTINGS          = "KEY";
        public static final String VALUE_JTRAK_SETTINGS        = "VALUE";
        /**
         * Row keys stored in the KEY column; JTrakSettingsDBBroker writes and reads
         * CURRENT_PROFILE, DOWNLOAD_OPTION and the five UNIT_ keys.
         */
        public static final String KEY_JTRAK_SETTINGS_CURRENT_PROFILE = "CURRENT_PROFILE"; 
        public static final String KEY_JTRAK_SETTINGS_UNIT_LENGTH  = "UNIT_LENGTH"; 
        public static final String KEY_JTRAK_SETTINGS_UNIT_PRESSURE  = "UNIT_PRESSURE"; 
        public static final String KEY_JTRAK_SETTINGS_UNIT_TEMPERATURE  = "UNIT_TEMPERATURE"; 
        public static final String KEY_JTRAK_SETTINGS_UNIT_VOLUME  = "UNIT_VOLUME"; 
        public static final String KEY_JTRAK_SETTINGS_UNIT_WEIGHT  = "UNIT_WEIGHT"; 
        public static final String KEY_JTRAK_SETTINGS_DOWNLOAD_OPTION  = "DOWNLOAD_OPTION"; 
        public static final String KEY_JTRAK_SETTINGS_DEFAULT_SUITE = "DEFAULT_SUITE"; 
        public static final String KEY_JTRAK_SETTINGS_DEFAULT_TANK_TYPE = "DEFAULT_TANK_TYPE"; 
        public static final String KEY_JTRAK_SETTINGS_DEFAULT_TANK_SIZE = "DEFAULT_TANK_SIZE"; 
        public static final String KEY_JTRAK_SETTINGS_DEFAULT_COUNTRY = "DEFAULT_COUNTRY"; 
        
        /**
         * Runs the folder setup on the first call only; later calls return the cached path and
         * just log it.
         */
        public static String getDBFolder() throws IOException {
        	if (!DBConstants.isInit) {
        		initUserFolder();
        		DBConstants.isInit = true;
        	}
        	logger.debug(DB_FOLDER);
            return DB_FOLDER;
        }
        
        /**
         * Same lazy setup as getDBFolder, so whichever getter is called first creates all three
         * folders.
         */
        public static String getMainFolder() throws IOException {
        	if (!DBConstants.isInit) {
        		initUserFolder();
        		DBConstants.isInit = true;
        	}
        	logger.debug(MAIN_FOLDER);
        	
            return MAIN_FOLDER;
        }
        
        /**
         * After setup this is an absolute path under MAIN_FOLDER with a trailing slash, unlike the
         * relative "raw_data" starting value.
         */
        public static String getRawDataFolder() throws IOException {
        	if (!DBConstants.isInit) {
        		initUserFolder();
        		DBConstants.isInit = true;
        	}
            
            	logger.debug(RAW_FOLDER);
        	
            return RAW_FOLDER;
        }
        
        /**
         * Builds and checks the folders in order main, database, raw, because the later two are
         * created inside the first. A missing folder is created with mkdir, and success is judged
         * by calling exists again rather than by mkdir's return value. mkdir makes only the last
         * level, so the parent path must already exist.
         */
        private static void initUserFolder() throws IOException {
    		logger.debug("Begin");
    		
            // get the data dir
            MAIN_FOLDER = System.getProperty("user.home")
            + (JTrakConstants.getOS() ==  3 ? "/Library/Preferences/jtrak" : "/.jtrak");
            
            File fl = new File(MAIN_FOLDER);
            if (!fl.exists()) {
            	fl.mkdir();
            	if (!fl.exists()) {
            		throw new IOException("IO Error !");
            	} 
            }
            
            // The database folder is only built when the main folder is both readable and
            // writable; otherwise the outer else throws.
            if (fl.canWrite() && fl.canRead()) {
                // Example: with user.home "/home/u" and getOS() other than 3, this gives
                // "/home/u/.jtrak/DB_V3/".
                DB_FOLDER = MAIN_FOLDER + "/DB_V" + DBConstants.DB_VERSION + "/";
                logger.debug(DB_FOLDER);
                
                // get the database dir
                fl = new File(DB_FOLDER);
                if (!fl.exists()) {
                	fl.mkdir();
                	if (!fl.exists()) {
                		throw new IOException("IO Error !");
                	} 
                }
                
                if (fl.canWrite() && fl.canRead()) {
                    // The raw folder sits under MAIN_FOLDER, not under the versioned DB folder, so
                    // it stays the same across DB_VERSION changes; for the example above it is
                    // "/home/u/.jtrak/raw_data/".
                    RAW_FOLDER = MAIN_FOLDER + "/raw_data/";
                    
                    // get the raw data dir
                    fl = new File(RAW_FOLDER);
                    if (!fl.exists()) {
                    	fl.mkdir();
                    	if (!fl.exists()) {
                    		throw new IOException("IO Error !");
                    	} 
                    }

                    logger.debug(RAW_FOLDER);
                    
                    // The raw folder's permissions are checked after it is created, and failing
                    // them throws rather than falling through to an else branch.
                    if (!fl.canWrite() || !fl.canRead()) {
                    	throw new IOException("IO Error - write/read permision denied");
                    }
                } else {
                	// Reached when the database folder exists but cannot be both read and written.
                	throw new IOException("IO Error - write/read permision denied");
                }
            } else {
            	// Reached when the main folder exists but cannot be both read and written.
            	throw new IOException("IO Error - write/read permision denied");
            }
    		logger.debug("End");
        }
		
}
