/*
 * Holds the database name, user and version numbers, the table and key names used for the
 * database, and resolves the per-user folders the program stores data in. The getters for the
 * main, database and raw-data folders share one lazy step: on the first call, initUserFolder
 * replaces the relative defaults with absolute paths under the user's home, creating each folder
 * and checking it can be read and written. The isInit flag keeps that step from running again. The
 * delete helpers and copyFile then work on files in those folders.
 */
package de.dalsavik.jtrak.update;

import de.dalsavik.jtrak.util.JTrakConstants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

public class DBConstants {
  private static Logger logger = Logger.getLogger(DBConstants.class);
  /**
   * These relative defaults are overwritten by initUserFolder before any getter returns them; a
   * getter either returns the absolute path or throws.
   */
  private static String DB_FOLDER = "jtrak_data/";
  private static String MAIN_FOLDER = "jtrak_data/";
  private static String RAW_FOLDER = "raw_data";
  /**
   * Set only after initUserFolder returns normally, so a setup that threw is attempted again on
   * the next getter call.
   */
  private static boolean isInit = false;
  public static final String DB_NAME = "jtrak";
  public static final String DB_NAME_2 = "jtrak2";
  public static final String DB_USER = "SA";
  public static final String DB_PASS = "";
  /**
   * Both numbers form the version suffix of folder names: DB_V3 for the old database folder and
   * DB_V4 for the current one.
   */
  public static final int OLD_DB_VERSION = 3;
  public static final int DB_VERSION = 4;

  /**
   * Table and key name constants, grouped by table: each TABLE_ name is followed by the KEY_ names
   * belonging to it.
   */
  public static final String TABLE_PROFILE = "PROFILE";
  public static final String KEY_PROFILE_ID = "PROFILE_ID";
  public static final String KEY_PROFILE_NAME = "PROFILE_NAME";

  public static final String TABLE_TAUCHGANG = "TAUCHGANG";
  public static final String KEY_TAUCHGANG_ID = "TAUCHGANG_ID";
  public static final String KEY_TAUCHGANG_RAW_DATA = "TAUCHGANG_RAW_DATA";
  public static final String KEY_TAUCHGANG_RAW_DATA2 = "TAUCHGANG_RAW_DATA2";
  public static final String KEY_TAUCHGANG_PROFILE_REF = "TAUCHGANG_PROFILE_REF";
  public static final String KEY_TAUCHGANG_DATE = "TAUCHGANG_DATE";
  public static final String KEY_TAUCHGANG_ORT = "TAUCHGANG_ORT";
  public static final String KEY_TAUCHGANG_PLATZ = "TAUCHGANG_PLATZ";
  public static final String KEY_TAUCHGANG_TIEFE = "TAUCHGANG_TIEFE";
  public static final String KEY_TAUCHGANG_TEMPERATURE = "TAUCHGANG_TEMPERATURE";
  public static final String KEY_TAUCHGANG_ALARMS_ATT = "TAUCHGANG_ALARMS_ATT";
  public static final String KEY_TAUCHGANG_DEVICE_ID = "TAUCHGANG_DEVICE_ID";
  public static final String KEY_TAUCHGANG_WARNINGS = "TAUCHGANG_WARNINGS";
  public static final String KEY_TAUCHGANG_MB_LEVEL = "TAUCHGANG_MB_LEVEL";
  public static final String KEY_TAUCHGANG_MAXIMAL_DEPTH = "TAUCHGANG_MAXIMAL_DEPTH";
  public static final String KEY_TAUCHGANG_AVERAGE_DEPTH = "TAUCHGANG_AVERAGE_DEPTH";
  public static final String KEY_TAUCHGANG_DIVE_TIME = "TAUCHGANG_DIVE_TIME";
  public static final String KEY_TAUCHGANG_MIN_TEMP = "TAUCHGANG_MIN_TEMP";
  public static final String KEY_TAUCHGANG_O2_MIXTURE = "TAUCHGANG_O2_MIXTURE";
  public static final String KEY_TAUCHGANG_INTERVAL = "TAUCHGANG_INTERVAL";
  public static final String KEY_TAUCHGANG_CNS_AFTER = "TAUCHGANG_CNS_AFTER";
  public static final String KEY_TAUCHGANG_ALTITUDE = "TAUCHGANG_ALTITUDE";
  public static final String KEY_TAUCHGANG_PPO2_LIMIT = "TAUCHGANG_PPO2_LIMIT";
  public static final String KEY_TAUCHGANG_DEPTH_LIMIT = "TAUCHGANG_DEPTH_LIMIT";
  public static final String KEY_TAUCHGANG_DECO_TEMPERATURE = "TAUCHGANG_DECO_TEMPERATURE";
  public static final String KEY_TAUCHGANG_DESAT_BEFORE = "TAUCHGANG_DESAT_BEFORE";
  public static final String KEY_TAUCHGANG_NOFLY_BEFORE = "TAUCHGANG_NOFLY_BEFORE";
  public static final String KEY_TAUCHGANG_SETTINGS = "TAUCHGANG_SETTINGS";
  public static final String KEY_TAUCHGANG_COMMENTS = "TAUCHGANG_COMMENTS";
  public static final String KEY_TAUCHGANG_TANK_PRESSURE = "TAUCHGANG_TANK_PRESSURE";
  public static final String KEY_TAUCHGANG_RBT = "TAUCHGANG_RBT";
  public static final String KEY_TAUCHGANG_TANK_START = "TANK_START";
  public static final String KEY_TAUCHGANG_TANK_END =  "TANK_END";
  public static final String KEY_TAUCHGANG_TANK_WARNING = "TANK_WARNING";
  public static final String KEY_TAUCHGANG_TANK_RESERVE = "TANK_RESERVE";
  public static final String KEY_TAUCHGANG_WORK_SENSITIVITY = "WORK_SENSITIVITY";
  public static final String KEY_TAUCHGANG_DEVICE_TYPE = "DEVICE_TYPE";
  public static final String KEY_TAUCHGANG_TANK_VOLUME = "TANK_VOLUME";
  public static final String KEY_TAUCHGANG_COUNTRY = "COUNTRY";
  public static final String KEY_TAUCHGANG_WEATHER = "WEATHER";
  public static final String KEY_TAUCHGANG_SUITE = "SUITE";
  public static final String KEY_TAUCHGANG_SUITE_WEIGHT = "SUITE_WEIGHT";
  public static final String KEY_TAUCHGANG_AIR_TEMP = "AIR_TEMP";
  public static final String KEY_TAUCHGANG_VISIBILITY = "VISIBILITY";
  public static final String KEY_TAUCHGANG_MAXTEMP = "DIVE_MAXTEMP";
  public static final String KEY_TAUCHGANG_BOTTLE = "DIVE_BOTTLE";
  public static final String KEY_TAUCHGANG_IMPORT = "DIVE_IMPORT";
  public static final String KEY_TAUCHGANG_TIME_ZONE = "TIME_ZONE";
  public static final String KEY_TAUCHGANG_TIME_OFFSET = "TIME_OFFSET";
  public static final String KEY_TAUCHGANG_ALARMS_Z = "ALARMS_Z";
  public static final String KEY_TAUCHGANG_TANK_2_START = "TANK_2_START";
  public static final String KEY_TAUCHGANG_TANK_D_START = "TANK_D_START";
  public static final String KEY_TAUCHGANG_TANK_2_END = "TANK_2_END";
  public static final String KEY_TAUCHGANG_TANK_D_END = "TANK_D_END";
  public static final String KEY_TAUCHGANG_BOTTLE_2 = "DIVE_BOTTLE_2";
  public static final String KEY_TAUCHGANG_BOTTLE_D = "DIVE_BOTTLE_D";
  public static final String KEY_TAUCHGANG_TANK_2_VOLUME = "TANK_2_VOLUME";
  public static final String KEY_TAUCHGANG_TANK_D_VOLUME = "TANK_D_VOLUME";
  public static final String KEY_TAUCHGANG_O2_MIXTURE_2 = "O2_MIXTURE_2";
  public static final String KEY_TAUCHGANG_O2_MIXTURE_D = "O2_MIXTURE_D";
  public static final String KEY_TAUCHGANG_GPS_X = "GPS_X";
  public static final String KEY_TAUCHGANG_GPS_Y = "GPS_Y";
  public static final String KEY_TAUCHGANG_MAP_ZOOM = "MAP_ZOOM";
  public static final String KEY_TAUCHGANG_VOTE = "VOTE";

  public static final String TABLE_PARTNER = "PARTNER";
  public static final String KEY_PARTNER_ID = "PARTNER_ID";
  public static final String KEY_PARTNER_PROFILE_REF = "PARTNER_PROFILE_REF";
  public static final String KEY_PARTNER_NAME = "PARTNER_NAME";
  public static final String KEY_PARTNER_VORNAME = "PARTNER_VORNAME";
  public static final String KEY_PARTNER_TEL = "PARTNER_TEL";
  public static final String KEY_PARTNER_EMAIL = "PARTNER_EMAIL";

  public static final String TABLE_PARTNERTAUCHGANG = "PARTNER_TAUCHGANG";
  public static final String KEY_PARTNERTAUCHGANG_PARTNER_REF = "PARTNER_REF";
  public static final String KEY_PARTNERTAUCHGANG_TAUCHGANG_REF = "TAUHGANG_REF";


  /**
   * The activations and types tables both use PROFILE_REF as their profile reference key.
   */
  public static final String TABLE_ACTIVATIONS = "TABLE_ACTIVATIONS";
  public static final String KEY_ACTIVATIONS_ID = "ACTIVATION_ID";
  public static final String KEY_ACTIVATIONS_VALUE = "ACTIVATION_VALUE";
  public static final String KEY_ACTIVATIONS_PROFILE_REF = "PROFILE_REF";

  public static final String TABLE_TYPES = "TABLE_TYPES";
  public static final String KEY_TYPES_ID = "TYPE_ID";
  public static final String KEY_TYPES_VALUE = "TYPE_VALUE";
  public static final String KEY_TYPES_PROFILE_REF = "PROFILE_REF";

  /**
   * Each link table below names two reference keys, one to its activation or type and one to a
   * dive.
   */
  public static final String TABLE_ACTIVATIONDIVE = "TABLE_ACTIVATIONDIVE";
  public static final String KEY_ACTIVATIONDIVE_ACTIVATION_REF = "ACTIVATIONDIVE_ACTIVATION_REF";
  public static final String KEY_ACTIVATIONDIVE_DIVE_REF = "ACTIVATIONDIVE_DIVE_REF";

  public static final String TABLE_TYPEDIVE = "TABLE_TYPEDIVE";
  public static final String KEY_TYPEDIVE_TYPE_REF = "TYPEDIVE_TYPE_REF";
  public static final String KEY_TYPEDIVE_DIVE_REF = "TYPEDIVE_DIVE_REF";

  /**
   * KEY_JTRAK_SETTINGS and VALUE_JTRAK_SETTINGS hold the names KEY and VALUE; the constants after
   * them are setting names.
   */
  public static final String TABLE_JTRAK_SETTINGS = "TABLE_JTRAK_SETTINGS";
  public static final String KEY_JTRAK_SETTINGS = "KEY";
  public static final String VALUE_JTRAK_SETTINGS = "VALUE";

  public static final String KEY_JTRAK_SETTINGS_CURRENT_PROFILE = "CURRENT_PROFILE";
  public static final String KEY_JTRAK_SETTINGS_UNIT_LENGTH = "UNIT_LENGTH";
  public static final String KEY_JTRAK_SETTINGS_UNIT_PRESSURE = "UNIT_PRESSURE";
  public static final String KEY_JTRAK_SETTINGS_UNIT_TEMPERATURE = "UNIT_TEMPERATURE";
  public static final String KEY_JTRAK_SETTINGS_UNIT_VOLUME = "UNIT_VOLUME";
  public static final String KEY_JTRAK_SETTINGS_UNIT_WEIGHT = "UNIT_WEIGHT";
  public static final String KEY_JTRAK_SETTINGS_DOWNLOAD_OPTION = "DOWNLOAD_OPTION"; 
  public static final String KEY_JTRAK_SETTINGS_DEFAULT_SUITE = "DEFAULT_SUITE";
  public static final String KEY_JTRAK_SETTINGS_DEFAULT_TANK_TYPE = "DEFAULT_TANK_TYPE";
  public static final String KEY_JTRAK_SETTINGS_DEFAULT_TANK_SIZE = "DEFAULT_TANK_SIZE";
  public static final String KEY_JTRAK_SETTINGS_DEFAULT_COUNTRY = "DEFAULT_COUNTRY";



  /**
   * Get OLD DB Folder
   * @return MAIN_FOLDER/DB_V3/
   */
  public static String getOldDBFolder() throws IOException {
    // Built on getMainFolder, so it also triggers the one-time setup; e.g. a home of /home/u where
    // getOS is not 3 gives /home/u/.jtrak/DB_V3/. This folder is neither created nor checked here.
    String mainFolder = getMainFolder();
    return mainFolder + "/DB_V" + OLD_DB_VERSION + "/";
  }

  /**
   * Uses the same lazy setup as getMainFolder; the result ends in a slash, e.g.
   * /home/u/.jtrak/DB_V4/.
   */
  public static String getDBFolder() throws IOException {
    if (!isInit) {
      initUserFolder();
      isInit = true;
    }
    logger.debug(DB_FOLDER);
    return DB_FOLDER;
  }

  /**
   * The main folder is returned without a trailing slash, so callers add their own separator, as
   * DBCleaner does with //.
   */
  public static String getMainFolder() throws IOException {
    if (!isInit) {
      initUserFolder();
      isInit = true;
    }
    logger.debug(MAIN_FOLDER);
    return MAIN_FOLDER;
  }

  /**
   * Unlike the other folder getters, this path is built straight from user.home, without the setup
   * step and without checking that the folder exists.
   */
  public static String getDesktopFolder() throws IOException {
    return System.getProperty("user.home") + "/Desktop";
  }



    /**
     * Once set up, this returns MAIN_FOLDER plus /raw_data/; setup always runs before the field is
     * returned.
     */
    public static String getRawDataFolder() throws IOException {
    if (!isInit) {
      initUserFolder();
      isInit = true;
    }

    logger.debug(RAW_FOLDER);
    return RAW_FOLDER;
  }

  /**
   * Creates the three folders in a fixed order: the main folder, then DB_V4 and raw_data inside
   * it. mkdir makes only the last path element, so the main folder must exist first. A folder that
   * still doesn't exist after mkdir, or that can't be read or written, ends the setup with
   * IOException and leaves isInit false.
   */
  private static void initUserFolder() throws IOException {
    logger.debug("Begin");
    // OS 3 uses the Mac preferences folder
    MAIN_FOLDER = System.getProperty("user.home") + (JTrakConstants.getOS() == 3 ? "/Library/Preferences/jtrak" : "/.jtrak");
    File fl = new File(MAIN_FOLDER);
    if (!fl.exists()) {
      fl.mkdir();
      if (!fl.exists())
        throw new IOException("IO Error !");
    }
    if (!fl.canWrite() || !fl.canRead())
      throw new IOException("IO Error - write/read permision denied");

    // DB_FOLDER is assigned before its folder is checked, so a failure here leaves the new path in
    // the field, and the next getter call reruns the whole setup.
    DB_FOLDER = MAIN_FOLDER + "/DB_V" + DB_VERSION + "/";
    logger.debug(DB_FOLDER);
    fl = new File(DB_FOLDER);
    if (!fl.exists()) {
      fl.mkdir();
      if (!fl.exists())
        throw new IOException("IO Error !");
    }
    if (!fl.canWrite() || !fl.canRead())
      throw new IOException("IO Error - write/read permision denied");

      RAW_FOLDER = MAIN_FOLDER + "/raw_data/";
      fl = new File(RAW_FOLDER);
      if (!fl.exists()) {
          fl.mkdir();
          if (!fl.exists())
              throw new IOException("IO Error !");
      }
      logger.debug(RAW_FOLDER);
      if (!fl.canWrite() || !fl.canRead())
          throw new IOException("IO Error - write/read permision denied");

    logger.debug("End");
  }


  /**
   * Deletes every entry of the DB_V4 folder and then the folder itself. File.delete removes only
   * files and empty folders, so a subfolder with content stops the loop early. The return value
   * comes only from the final dir.delete: true if the folder is gone, false otherwise or when
   * getDBFolder throws.
   */
  public static boolean deleteDB4Folder(){
        boolean result = false;

        try{
            File dir = new File(DBConstants.getDBFolder());

            // Try to delete that directory, if possible.
            if (dir.isDirectory())
            {
                String[] children = dir.list();
                for (int i=0; i<children.length; i++)
                {
                    boolean success = new File(dir, children[i]).delete();

                    if (!success)
                    {
                        result = false;
                        break;
                    }
                }
            }


            result = dir.delete();

        } catch (IOException io){
            io.printStackTrace();
        }

        return result;
    }

  /**
   * Deletes the files in the DB_V4 folder whose names contain "properties" and leaves every other
   * file. Returns true when all matches are deleted. It returns false as soon as one deletion
   * fails, leaving later matches in place, and also when the folder is not a directory or
   * getDBFolder throws.
   */
  public static boolean deleteDb4PropertyFile(){
      boolean result = false;
      try{
      File dir = new File(DBConstants.getDBFolder());
            if (dir.isDirectory())
            {
                String[] children = dir.list();
                for (int i=0; i<children.length; i++)
                {
                    //delete only files whose name contains "properties"
                    if (children[i].toString().contains("properties")){
                        boolean success = new File(dir, children[i]).delete();
                        if (!success)
                        {
                            return result;
                        }
                    }
                }
                result = true;
            }

        }   catch (IOException io){
            io.printStackTrace();
        }

      return result;
  }

    /**
     * Copies source to dest in 1024-byte chunks; FileOutputStream creates dest or overwrites it.
     * Any IOException from opening, reading or writing reaches the caller after the finally block
     * closes the streams that were opened.
     */
    public static void copyFile(File source, File dest) throws IOException {
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(source);
            os = new FileOutputStream(dest);
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, so the > 0 test stops the loop there.
            while ((length = is.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        } finally {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
        }
    }

}
