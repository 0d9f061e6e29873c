/*
 * Maps dive records between the TAUCHGANG table and Dive objects, along with the link tables that
 * tie a dive to partners, activities and types. checkTable adds missing columns at startup, and
 * moveRawData runs once, when the binary raw-data column is first created, to copy raw files from
 * the raw-data folder into it. When reading, makeObject walks a ResultSet and asks readRawData for
 * a Dive, either parsed from the stored binary by DiveParser or rebuilt from device-specific
 * columns. It then fills the shared columns and loads the related partners, activities and types.
 * When writing, the parameter setters bind the shared columns, and a per-device helper binds the
 * trailing seven columns from a start offset. afterSaving then rewrites the link rows. All
 * statements go through the DBBrokerConnection singleton.
 */
package de.dalsavik.jtrak.persistence.dz;

import de.dalsavik.jtrak.dc.aladin_13.AladinDive_13;
import de.dalsavik.jtrak.dc.aladin_20.AladinDive_20;
import de.dalsavik.jtrak.dc.base.CustomDive;
import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.dc.base.DiveParser;
import de.dalsavik.jtrak.dc.galileo_sol.GalileoDive;
import de.dalsavik.jtrak.dc.smartZ.SmartZDive;
import de.dalsavik.jtrak.dc.smartcom.SmartComDive;
import de.dalsavik.jtrak.dc.smartpro.SmartProDive;
import de.dalsavik.jtrak.dc.smarttec.SmartTecDive;
import de.dalsavik.jtrak.model.Activation;
import de.dalsavik.jtrak.model.BaseModel;
import de.dalsavik.jtrak.model.Partner;
import de.dalsavik.jtrak.model.Type;
import de.dalsavik.jtrak.util.ByteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.Vector;

import org.apache.log4j.Logger;

public class DiveDBBroker extends BaseModelDBBroker
{
    /**
     * One logger shared by every instance and by the static schema helpers.
     */
    private static Logger logger = Logger.getLogger(DiveDBBroker.class);

    /**
     * Compares cols against exact upper-case names, so the caller must pass the TAUCHGANG column
     * names in that case. Each missing column is added separately and the alterTable result is
     * ignored, so a failed ALTER leaves only a log entry. The additions are logged at error level
     * even when they succeed.
     */
    public static void checkTable(HashSet<String> cols)
    {
        logger.debug("Begin");

        if (!cols.contains("TAUCHGANG_RAW_DATA"))
        {
            alterTable("TAUCHGANG", "TAUCHGANG_RAW_DATA", "VARCHAR");
            logger.error("TAUCHGANG_RAW_DATA added");
        }

        // moveRawData runs only in the same call that creates TAUCHGANG_RAW_DATA2, so the file
        // migration happens just once, on the run where the column first appears. It runs whatever
        // alterTable returned.
        if (!cols.contains("TAUCHGANG_RAW_DATA2"))
        {
            alterTable("TAUCHGANG", "TAUCHGANG_RAW_DATA2", "VARBINARY");
            logger.error("TAUCHGANG_RAW_DATA2 added");

            moveRawData();
        }

        // VOTE, GPS_X and GPS_Y are checked independently, so a database that has some of them
        // gets only the missing ones.
        if (!cols.contains("VOTE"))
        {
            alterTable("TAUCHGANG", "VOTE", "INTEGER");
            logger.error("VOTE added");
        }

        if (!cols.contains("GPS_X"))
        {
            alterTable("TAUCHGANG", "GPS_X", "DOUBLE");
            logger.error("GPS_X added");
        }

        if (!cols.contains("GPS_Y"))
        {
            alterTable("TAUCHGANG", "GPS_Y", "DOUBLE");
            logger.error("GPS_Y added");
        }

        logger.debug("End");
    }

    /**
     * For every TAUCHGANG row with a non-null TAUCHGANG_RAW_DATA, reads the named file into bytes
     * and stores them in TAUCHGANG_RAW_DATA2. It replaces the file name with the marker text
     * "TAUCHGANG_RAW_DATA" and then deletes the file. Nothing happens when the raw folder is
     * absent. An SQLException or IOException ends the whole loop, and rows already moved stay
     * moved.
     */
    protected static void moveRawData()
    {
        logger.debug("Begin");

        try
        {
            String rawFolderPath = DBConstants.getRawDataFolder();
            File rawFolder = new File(DBConstants.getRawDataFolder());

            if (rawFolder.exists() ){
                DBBrokerConnection conn = DBBrokerConnection.getInstance();
                PreparedStatement stmt = conn.prepareStatement("SELECT * FROM TAUCHGANG");
                ResultSet rs = stmt.executeQuery();
                while (rs.next())
                {
                    Timestamp id = rs.getTimestamp("TAUCHGANG_ID");
                    String rawData = rs.getString("TAUCHGANG_RAW_DATA");

                    if (rawData != null){
                        // Some rows may hold the full path. Stripping the folder prefix lets both
                        // forms resolve the same way. With folder "/data/raw/", both
                        // "/data/raw/d1.bin" and "d1.bin" end up as "/data/raw/d1.bin".
                        if (rawData.startsWith(rawFolderPath)){
                            int offset = rawFolderPath.length();
                            rawData = rawData.substring(offset);
                            logger.debug("Converted: " + rawData);
                        }

                        String rawPath = rawFolderPath + rawData;

                        File file = new File(rawPath);
                        // A file that cannot be opened is logged and skipped, so the rows after it
                        // are still migrated in this run.
                        FileInputStream fis;
                        try
                        {
                            fis = new FileInputStream(file);
                        }
                        catch (FileNotFoundException e)
                        {
                            logger.error(e.getMessage());
                            continue;
                        }
                        // The buffer length is the file length cast to int, and it is filled by a
                        // single read call.
                        byte []binary = new byte[(int)file.length()];
                        fis.read(binary, 0, (int)file.length() );
                        fis.close();

                        // The marker text written to TAUCHGANG_RAW_DATA is what readRawData tests
                        // for, so the literal must stay identical in both places.
                        PreparedStatement update = conn.prepareStatement("UPDATE TAUCHGANG SET TAUCHGANG_RAW_DATA= ?, TAUCHGANG_RAW_DATA2= ? WHERE TAUCHGANG_ID= ?");
                        update.setString(1, "TAUCHGANG_RAW_DATA");
                        update.setBytes(2, binary);
                        update.setTimestamp(3, id);
                        update.executeUpdate();
                        update.close();

                        // The file is removed only after executeUpdate returns. If the update
                        // throws, control jumps to the outer catch and the file stays on disk.
                        file.delete();
                    }
                }
                rs.close();
                stmt.close();
            }
        }
        catch (IOException e)
        {
            logger.error(e.getMessage());
        }
        catch (SQLException e)
        {
            logger.error(e.getMessage());

        }
        logger.debug("End");
    }

    /**
     * Builds the DDL by plain string concatenation of table, column and type, because identifiers
     * cannot be bound as parameters. Returns true only when execute completes; any SQLException is
     * logged and yields false.
     */
    protected static boolean alterTable(String table, String col, String type)
    {
        boolean ret = false;
        logger.debug("Begin");

        PreparedStatement stmt = null;

        try
        {
            DBBrokerConnection  conn = DBBrokerConnection.getInstance();
            stmt = conn.prepareStatement("ALTER TABLE " + table + " ADD " + col + " " + type);
            stmt.execute();
            stmt.close();
            ret = true;

        }
        catch (SQLException e)
        {
            logger.error(e.getMessage());

        }
        logger.debug("End");
        return ret;
    }

    @Override
    protected String getSQLSelectAllString()
    {
        //TODO Main: nur bestimmte
        String sqlString = "SELECT * FROM TAUCHGANG";
        return sqlString;
    }

    /**
     * The single parameter is the TAUCHGANG_ID, a Timestamp, which acts as the dive's primary key
     * throughout this class.
     */
    @Override
    protected String getSQLByPrimaryKey()
    {
        String sqlString = "SELECT * FROM TAUCHGANG WHERE TAUCHGANG_ID= ?";
        return sqlString;
    }

    @Override
    protected String getSQLDeleteString()
    {
        String sqlString = "DELETE FROM TAUCHGANG WHERE TAUCHGANG_ID = ?";
        return sqlString;
    }

    /**
     * The three link-table deletes each take the dive id as their only parameter and are run by
     * deleteRelations. TAUHGANG_REF is the column name used here and in the partner insert, so a
     * rename must change both statements.
     */
    protected String getSQLDeletePartners(){
        String sqlString = "DELETE FROM PARTNER_TAUCHGANG WHERE TAUHGANG_REF = ?";
        return sqlString;

    }

    protected String getSQLDeleteTypes(){
        String sqlString = "DELETE FROM TABLE_TYPEDIVE WHERE TYPEDIVE_DIVE_REF = ?";
        return sqlString;

    }

    protected String getSQLDeleteActivities(){
        String sqlString = "DELETE FROM TABLE_ACTIVATIONDIVE WHERE ACTIVATIONDIVE_DIVE_REF = ?";
        return sqlString;

    }

    /**
     * The link inserts take the dive id as parameter 1 and the related object's id as parameter 2,
     * as bound in saveRelations.
     */
    protected String getSQLInsertIntoDivePartner()
    {
        String sqlString = "INSERT INTO PARTNER_TAUCHGANG(TAUHGANG_REF, PARTNER_REF) VALUES(?, ?)";
        return sqlString;
    }

    protected String getSQLInsertIntoDiveActivity()
    {
        String sqlString = "INSERT INTO TABLE_ACTIVATIONDIVE(ACTIVATIONDIVE_DIVE_REF, ACTIVATIONDIVE_ACTIVATION_REF) VALUES(?, ?)";
        return sqlString;
    }

    protected String getSQLInsertIntoDiveType()
    {
        String sqlString = "INSERT INTO TABLE_TYPEDIVE(TYPEDIVE_DIVE_REF, TYPEDIVE_TYPE_REF) VALUES(?, ?)";
        return sqlString;
    }

    /**
     * Lists 53 columns and 53 placeholders. setInsertParameters binds 1 to 46 directly and a
     * device helper binds 47 to 53 (TAUCHGANG_TIEFE through ALARMS_Z). Adding a column means
     * changing this list, the placeholder count and both binding methods together.
     */
    @Override
    protected String getSQLInsertString()
    {
        String sqlString = "INSERT INTO TAUCHGANG "
                        + "(TAUCHGANG_ID, DEVICE_TYPE, TAUCHGANG_DEVICE_ID, TIME_OFFSET, TAUCHGANG_PROFILE_REF, TAUCHGANG_RAW_DATA, "
                        + "TANK_VOLUME, TANK_2_VOLUME, TANK_D_VOLUME, DIVE_BOTTLE, DIVE_BOTTLE_2, DIVE_BOTTLE_D, "
                        + "COUNTRY, TAUCHGANG_ORT, WEATHER, VISIBILITY, SUITE, SUITE_WEIGHT, "
                        + "TAUCHGANG_DATE, TAUCHGANG_MB_LEVEL, TAUCHGANG_MAXIMAL_DEPTH, TAUCHGANG_DIVE_TIME, "
                        + "TAUCHGANG_MIN_TEMP, TAUCHGANG_O2_MIXTURE, TAUCHGANG_INTERVAL, TAUCHGANG_ALTITUDE, "
                        + "TAUCHGANG_DESAT_BEFORE, TAUCHGANG_SETTINGS, TAUCHGANG_COMMENTS, TANK_START, "
                        + "TANK_END, AIR_TEMP, DIVE_MAXTEMP, DIVE_IMPORT, TIME_ZONE, O2_MIXTURE_2, "
                        + "O2_MIXTURE_D, TAUCHGANG_WARNINGS, TANK_2_START, TANK_D_START, TANK_2_END, TANK_D_END, VOTE, GPS_X, GPS_Y, "

                        + "TAUCHGANG_RAW_DATA2, TAUCHGANG_TIEFE, TAUCHGANG_TEMPERATURE,  TAUCHGANG_ALARMS_ATT, TANK_WARNING, TAUCHGANG_TANK_PRESSURE, TAUCHGANG_RBT, ALARMS_Z "
                        + ") VALUES("
                        + "?, ?, ?, ?, ?, ?, "
                        + "?, ?, ?, ?, ?, ?, "
                        + "?, ?, ?, ?, ?, ?, "
                        + "?, ?, ?, ?, "
                        + "?, ?, ?, ?, "

                        +"?, ?, ?, ?, "
                        + "?, ?, ?, ?, ?, ?, ?, "
                        + "?, ?, ?, ?, ?, ?, ?, ?, "

                        + "?, ?,  ?, ?, ?,  ?, ?, ? "

                        + ")";
       return sqlString;
    }

    /**
     * Has 52 SET placeholders plus TAUCHGANG_ID as the 53rd in the WHERE clause. The order is not
     * the insert order shifted by one: WEATHER comes before TAUCHGANG_ORT here, but after it in
     * the insert.
     */
    @Override
    protected String getSQLUpdateString()
    {
       String sqlString = "UPDATE TAUCHGANG "
                        + "SET "
                        + "DEVICE_TYPE= ?, TAUCHGANG_DEVICE_ID= ?, TIME_OFFSET= ?, TAUCHGANG_PROFILE_REF= ?, "
                        + "TAUCHGANG_RAW_DATA= ?, TANK_VOLUME= ?, TANK_2_VOLUME= ?, TANK_D_VOLUME= ?, "
                        + "DIVE_BOTTLE= ?, DIVE_BOTTLE_2= ?, DIVE_BOTTLE_D= ?, COUNTRY= ?, "
                        + "WEATHER= ?, TAUCHGANG_ORT= ?, VISIBILITY= ?, SUITE= ?, "
                        + "SUITE_WEIGHT= ?, TAUCHGANG_DATE= ?, TAUCHGANG_MB_LEVEL= ?, TAUCHGANG_MAXIMAL_DEPTH= ?, "
                        + "TAUCHGANG_DIVE_TIME= ?, TAUCHGANG_MIN_TEMP= ?, TAUCHGANG_O2_MIXTURE= ?, "
                        + "TAUCHGANG_INTERVAL= ?, TAUCHGANG_ALTITUDE= ?, TAUCHGANG_DESAT_BEFORE= ?, "
                        + "TAUCHGANG_SETTINGS= ?, TAUCHGANG_COMMENTS= ?, TANK_START= ?, TANK_END= ?, "
                        + "AIR_TEMP= ?, DIVE_MAXTEMP= ?, DIVE_IMPORT= ?, TIME_ZONE= ?, O2_MIXTURE_2= ?, "
                        + "O2_MIXTURE_D= ?, TAUCHGANG_WARNINGS= ?, TANK_2_START= ?, TANK_D_START= ?, "
                        + "TANK_2_END= ?, TANK_D_END= ?, VOTE= ?, GPS_X= ?, GPS_Y= ?, "

                        +"TAUCHGANG_RAW_DATA2= ?, TAUCHGANG_TIEFE= ?, TAUCHGANG_TEMPERATURE= ?,  TAUCHGANG_ALARMS_ATT= ?, TANK_WARNING= ?, "
                        + "TAUCHGANG_TANK_PRESSURE= ?, TAUCHGANG_RBT= ?, ALARMS_Z= ? "
                       + "WHERE TAUCHGANG_ID= ?";

        return sqlString;
    }

    /**
     * Static, so other code can select all dives of one profile by TAUCHGANG_PROFILE_REF, the
     * column filled from the dive's parent id.
     */
    static String getSQLSelectByProfile()
    {
       String sqlString = "SELECT * FROM TAUCHGANG WHERE TAUCHGANG_PROFILE_REF= ?";
        return sqlString;
    }

    /**
     * Turns each row into a Dive. readRawData picks the concrete type and loads its data, then the
     * shared columns and the related records are applied on top. A row for which readRawData
     * returns null is skipped. An SQLException, including one from the relation lookups, ends the
     * loop and returns the dives collected so far, without the current one.
     */
    @Override
    protected Vector<Dive> makeObject(ResultSet rs)
    {
        logger.debug("Begin");

        Vector<Dive> dives = new Vector<Dive>();
        Dive dive = null;

        try
        {
            while (rs.next())
            {
                dive = null;

                Timestamp id = rs.getTimestamp("TAUCHGANG_ID");
                byte devType = rs.getByte("DEVICE_TYPE");
                long devID = rs.getLong("TAUCHGANG_DEVICE_ID");
                long timeoffset = rs.getLong("TIME_OFFSET");
                String rawData = rs.getString("TAUCHGANG_RAW_DATA");

                //Rohdaten
                dive = readRawData(rs, rawData, devType, devID, timeoffset);
                if (dive == null)
                    continue;

                // The id must be set before findAllPartners, findAllActivities and findAllTypes,
                // because each of them queries by pvDive.getID().
                dive.setID(id);

                dive.setVote(rs.getInt("VOTE"));
                // The GPS columns are written with setDouble but read back with getFloat, so
                // values come back at float precision.
                dive.setGps_x(rs.getFloat("GPS_X"));
                dive.setGps_y(rs.getFloat("GPS_Y"));

                //Globals
                dive.setTankVolume(rs.getInt("TANK_VOLUME"));
                dive.setTank2Volume(rs.getInt("TANK_2_VOLUME"));
                dive.setTankDVolume(rs.getInt("TANK_D_VOLUME"));
                dive.setBottle(rs.getString("DIVE_BOTTLE"));
                dive.setBottle2(rs.getString("DIVE_BOTTLE_2"));
                dive.setBottleD(rs.getString("DIVE_BOTTLE_D"));
                dive.setCountry(rs.getString("COUNTRY"));
                dive.setWeather(rs.getString("WEATHER"));
                dive.setSuit(rs.getString("SUITE"));
                dive.setSuitWeight(rs.getInt("SUITE_WEIGHT"));
                dive.setLocation(rs.getString("TAUCHGANG_ORT"));
                dive.setVisibility(rs.getInt("VISIBILITY"));
                // Storage status 1 is set on every loaded dive, whatever path readRawData took.
                dive.setStorageStatus((byte) 1);

                //Zeitzone
                dive.setTimeZone(TimeZone.getTimeZone(rs.getString("TIME_ZONE")));

                dive.setComments(rs.getString("TAUCHGANG_COMMENTS"));

                findAllPartners(dive);
                findAllActivities(dive);
                findAllTypes(dive);

                if (dive != null)
                    dives.add(dive);

            }
        }
        catch (SQLException e)
        {
            logger.error(e.getMessage());

        }
        logger.debug("End");
        return dives;
    }

    /**
     * Decides how a row becomes a Dive. A non-null TAUCHGANG_RAW_DATA2 forces the marker path
     * whatever TAUCHGANG_RAW_DATA holds. If both are null, the dive is rebuilt from columns. Any
     * other text, such as a file name that was never migrated, yields an empty CustomDive. For
     * example, RAW_DATA "d1.bin" with RAW_DATA2 present parses the blob, while the same name
     * without a blob gives a CustomDive. SQL and I/O errors are logged and return null.
     */
    protected  Dive readRawData(ResultSet rs, String rawData, byte devType, long devID, long timeoffset){
        logger.debug("Begin");

        Dive dive = null;
        try{
            // The folder is read only for the debug log; this method never opens a file.
            String rawFolder = DBConstants.getRawDataFolder();
            logger.debug("RAW-Folder: " + rawFolder);

            //Versuch die Daten aus DB zu holen
            byte []binary = rs.getBytes("TAUCHGANG_RAW_DATA2");
            if (binary != null)
                rawData = "TAUCHGANG_RAW_DATA";

            if (rawData == null){
                dive = getDiveFromDB(rs, devType);
            }
            else{
                if (rawData.equals("TAUCHGANG_RAW_DATA")){

                    // Only the first dive from the parse is kept, and the marker is set as its raw
                    // file so that saving writes the same marker back.
                    Vector<Dive> dives = DiveParser.parse(binary, devType, devID, timeoffset);
                    dive = dives.firstElement();

                    dive.setRawFile("TAUCHGANG_RAW_DATA");

                }
                else
                {
                    logger.error("Raw-File not found!");
                    // Returning a CustomDive rather than null keeps the row in makeObject's
                    // result, filled only from the shared columns.
                    dive = new CustomDive(); //Sonst spaeter klar nicht initalisiert
                }

            }
          }
        catch (SQLException e)
        {
            logger.error(e.getMessage());
        }
        catch (IOException e)
        {
            logger.error(e.getMessage());
        }
        logger.debug("End");
        return dive;
    }

    /**
     * Runs the partner query from PartnerDBBroker with this dive's id and hands the ResultSet to a
     * fresh PartnerDBBroker for mapping. The finally block closes the result set and statement
     * even when mapping throws, and the SQLException then reaches makeObject.
     */
    private void findAllPartners(Dive pvDive) throws SQLException
    {
        logger.debug("Begin");

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            DBBrokerConnection  conn = DBBrokerConnection.getInstance();
            stmt = conn.prepareStatement(PartnerDBBroker.getSQLSelectByDive());
            stmt.setTimestamp(1, pvDive.getID());

            rs = stmt.executeQuery();

            PartnerDBBroker partnerBroker = new PartnerDBBroker();

            pvDive.setPartners(partnerBroker.makeObject(rs));
        }
        finally
        {
            if (rs != null)
                rs.close();

            if (stmt != null)
                stmt.close();
            logger.debug("End");

        }
    }

    /**
     * Same pattern as findAllPartners, using ActivationDBBroker's query and mapper.
     */
    private void findAllActivities(Dive pvDive) throws SQLException
    {
        logger.debug("Begin");

        ResultSet rs = null;
        PreparedStatement stmt = null;

        try
        {
            DBBrokerConnection  conn = DBBrokerConnection.getInstance();
            stmt = conn.prepareStatement(ActivationDBBroker.getSQLSelectByDive());
            stmt.setTimestamp(1, pvDive.getID());

            rs = stmt.executeQuery();
            ActivationDBBroker actionBroker = new ActivationDBBroker();
            pvDive.setActivities(actionBroker.makeObject(rs));
        }
        finally
        {
            if (rs != null)
                rs.close();

            if (stmt != null)
                stmt.close();
            logger.debug("End");

        }

    }

    /**
     * Same pattern as findAllPartners, using TypeDBBroker's query and mapper.
     */
    private void findAllTypes(Dive pvDive) throws SQLException
    {
        logger.debug("Begin");

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            DBBrokerConnection  conn = DBBrokerConnection.getInstance();
            stmt = conn.prepareStatement(TypeDBBroker.getSQLSelectByDive());
            stmt.setTimestamp(1, pvDive.getID());

            rs = stmt.executeQuery();

            TypeDBBroker typeBroker = new TypeDBBroker();
            pvDive.setTypes(typeBroker.makeObject(rs));
        }
        finally
        {
            if (rs != null)
                rs.close();

            if (stmt != null)
                stmt.close();

            logger.debug("End");

        }
    }

    /**
     * Rebuilds a dive without binary data. DIVE_IMPORT 1 gives a CustomDive for any device.
     * Otherwise the device code selects the subclass and the reader for its extra columns: 0x18
     * SmartTecDive, 0x1C SmartZDive, 0x14 SmartComDive, 0x10 SmartProDive, 0x12 AladinDive_13,
     * 0x13 AladinDive_20, 0x11 GalileoDive. The codes differ, so at most one if matches. The
     * shared columns are read afterwards.
     */
    private Dive getDiveFromDB(ResultSet pvRS, byte devType) throws SQLException
    {
        logger.debug("Begin");

        byte importOption = pvRS.getByte("DIVE_IMPORT");

        Dive pvDive = null;

        if ( importOption == 1){
            pvDive = new CustomDive(devType);
            logger.debug("CUSTOMDIVE");
        }
        else{

            if (devType == 0x18){
                logger.debug("SMARTTEC");

                pvDive = new SmartTecDive(devType);
                readSmartTecSettings(pvRS, (SmartTecDive)pvDive);
             }

            if (devType == 0x1C){
                logger.debug("SMARTZ");

                pvDive = new SmartZDive(devType);
                readSmartZSettings(pvRS, (SmartZDive)pvDive);
            }

            if (devType == 0x14){
                logger.debug("SMARTCOM");

                pvDive = new SmartComDive(devType);
                readSmartComSettings(pvRS, (SmartComDive)pvDive);
            }

            if (devType == 0x10){
                logger.debug("SMARTPRO");

                pvDive = new SmartProDive(devType);
                readSmartProSettings(pvRS, (SmartProDive)pvDive);
            }

            if (devType == 0x12){
                logger.debug("ALADIN13");

                pvDive = new AladinDive_13(devType);
                readSmartProSettings(pvRS, (SmartProDive)pvDive);
            }

            if (devType == 0x13){
                pvDive = new AladinDive_20(devType);
                readSmartProSettings(pvRS, (SmartProDive)pvDive);
            }

            if (devType == 0x11){
                logger.debug("GALILEOSOL");

                pvDive = new GalileoDive(devType);
                readSmartTecSettings(pvRS, (SmartTecDive)pvDive);
            }

        }

        // TAUCHGANG_DATE holds epoch milliseconds, as written by setLong(date.getTime()) in the
        // parameter setters.
        pvDive.setDate(new Date(pvRS.getLong("TAUCHGANG_DATE")));

        pvDive.setDeviceID(pvRS.getLong("TAUCHGANG_DEVICE_ID"));
        pvDive.setMBLevel(pvRS.getInt("TAUCHGANG_MB_LEVEL"));
        pvDive.setMaxDepth(pvRS.getInt("TAUCHGANG_MAXIMAL_DEPTH"));
        pvDive.setDiveTime(pvRS.getInt("TAUCHGANG_DIVE_TIME"));
        pvDive.setMinTemp(pvRS.getInt("TAUCHGANG_MIN_TEMP"));
        pvDive.setO2mixture(pvRS.getInt("TAUCHGANG_O2_MIXTURE"));
        pvDive.setInterval(pvRS.getInt("TAUCHGANG_INTERVAL"));
        pvDive.setAltiuideClass(pvRS.getInt("TAUCHGANG_ALTITUDE"));
        pvDive.setDesatBefore(pvRS.getInt("TAUCHGANG_DESAT_BEFORE"));
        // Read with getShort to match the narrowing to short applied when the settings are
        // written.
        pvDive.setDiveSettings(pvRS.getShort("TAUCHGANG_SETTINGS"));
        pvDive.setTankStartPressure(pvRS.getInt("TANK_START"));
        pvDive.setTankEndPressure(pvRS.getInt("TANK_END"));
        pvDive.setDeviceType(pvRS.getByte("DEVICE_TYPE"));

        //TODO: Passt das mit der Lufttemp?
        pvDive.setAirTemp(pvRS.getInt("AIR_TEMP"));
        pvDive.setMaxTemp(pvRS.getInt("DIVE_MAXTEMP"));

        //Zeitzone
        pvDive.setTimeZone(TimeZone.getTimeZone(pvRS.getString("TIME_ZONE")));

        pvDive.setTimeOffset(pvRS.getLong("TIME_OFFSET"));

        pvDive.setTank2StartPressure(pvRS.getInt("TANK_2_START"));
        pvDive.setTankDStartPressure(pvRS.getInt("TANK_D_START"));
        pvDive.setTank2EndPressure(pvRS.getInt("TANK_2_END"));
        pvDive.setTankDEndPressure(pvRS.getInt("TANK_D_END"));

        pvDive.setO2mixture2(pvRS.getInt("O2_MIXTURE_2"));
        pvDive.setO2mixtureD(pvRS.getInt("O2_MIXTURE_D"));

        pvDive.setWarnings(pvRS.getByte("TAUCHGANG_WARNINGS"));

        logger.debug("End");

        return pvDive;
    }

    /**
     * Reads back the seven device columns that setSmartTecParams writes. Columns stored as
     * ByteUtils.intsToBytesForDB output go through ByteUtils.bytesToIntsForDB; the alarm columns
     * stay raw byte arrays.
     */
    private void readSmartTecSettings(ResultSet rs, SmartTecDive pvDive) throws SQLException
    {
        logger.debug("Begin");

        pvDive.setAllarmsAttentionsZ(rs.getBytes("ALARMS_Z"));

        pvDive.setTank_250mb_res(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TANK_PRESSURE")));
        pvDive.setRBT_1min_res(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_RBT")));
        pvDive.setTankWarningPressure(rs.getInt("TANK_WARNING"));
        pvDive.setAllarmsAttentionsData(rs.getBytes("TAUCHGANG_ALARMS_ATT"));
        pvDive.setTempTrend_01_Range(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TEMPERATURE")));
        pvDive.setDepth_1mbar_Range(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TIEFE")));

        logger.debug("End");
    }

    /**
     * Reads the same columns in the same way as readSmartTecSettings, but for SmartZDive.
     */
    private void readSmartZSettings(ResultSet rs, SmartZDive pvDive) throws SQLException
    {
        logger.debug("Begin");

        pvDive.setAllarmsAttentionsZ(rs.getBytes("ALARMS_Z"));

        pvDive.setTank_250mb_res(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TANK_PRESSURE")));
        pvDive.setRBT_1min_res(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_RBT")));
        pvDive.setTankWarningPressure(rs.getInt("TANK_WARNING"));
        pvDive.setAllarmsAttentionsData(rs.getBytes("TAUCHGANG_ALARMS_ATT"));
        pvDive.setTempTrend_01_Range(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TEMPERATURE")));
        pvDive.setDepth_1mbar_Range(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TIEFE")));

        logger.debug("End");
    }

    /**
     * Reads no ALARMS_Z, which matches setSmartComParams always writing null there. It also logs
     * no Begin and End, unlike the other readers.
     */
    private void readSmartComSettings(ResultSet rs, SmartComDive pvDive) throws SQLException
    {

        pvDive.setTank_250mb_res(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TANK_PRESSURE")));
        pvDive.setRBT_1min_res(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_RBT")));
        pvDive.setTankWarningPressure(rs.getInt("TANK_WARNING"));
        pvDive.setAllarmsAttentionsData(rs.getBytes("TAUCHGANG_ALARMS_ATT"));
        pvDive.setTempTrend_01_Range(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TEMPERATURE")));
        pvDive.setDepth_1mbar_Range(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TIEFE")));
    }

    /**
     * Reads only alarms, temperature and depth, the three columns setSmartProParams fills. The
     * tank warning, tank pressure, RBT and ALARMS_Z columns are written as 0 or null for these
     * dives.
     */
    private void readSmartProSettings(ResultSet rs, SmartProDive pvDive) throws SQLException
    {
        logger.debug("Begin");

        pvDive.setAllarmsAttentionsData(rs.getBytes("TAUCHGANG_ALARMS_ATT"));
        //Auch fuer Temp
        pvDive.setTempTrend_01_Range(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TEMPERATURE")));
        pvDive.setDepth_1mbar_Range(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TIEFE")));

        logger.debug("End");
    }

    /**
     * Reads a raw file whole and parses it with DiveParser. It returns the first dive, or null
     * when the file is missing, the parse yields nothing, or reading fails.
     */
    private Dive readFromBinary(String rawFile, byte devType, long devID, long timeoffset){
        logger.debug("Begin");

        if (logger.isDebugEnabled())
            logger.debug("File: " +rawFile);

        Dive dive = null;
        File rawData = new File(rawFile);

        if (rawData.exists()){
            try {

                FileInputStream fis = new FileInputStream(rawData);
                byte []binary = new byte[(int)rawData.length()];
                fis.read(binary, 0, (int)rawData.length() );
                fis.close();

                Vector<Dive> dives = DiveParser.parse(binary, devType, devID, timeoffset);
                if (dives.size() > 0)
                    dive = dives.get(0);
            }
            catch (FileNotFoundException e)
            {
                logger.error(e.getMessage());
            }
            catch (IOException e)
            {
                logger.error(e.getMessage());
            }
        }
        logger.debug("End");
        return dive;
    }

    /**
     * Removes the dive's raw file, if one exists under the raw folder, and then its link rows. For
     * migrated dives the raw file is the marker text, so the resulting path normally names no file
     * and nothing is deleted.
     */
    @Override
    protected void beforeDelete(BaseModel obj) throws IOException
    {
        logger.debug("Begin");

        Dive dive = (Dive)obj;
        String rawFile = dive.getRawFile();
        String rawPath = DBConstants.getRawDataFolder() + rawFile;

        if (rawFile != null){
            File file = new File (rawPath);
            if (file.exists())
                file.delete();
        }

        deleteRelations(obj);

        logger.debug("End");
    }


    /**
     * Each of the three deletes has its own try, so a failure in one is logged and the others
     * still run. The types statement is not closed in its block; the finally block closes it as
     * the last statement assigned. Closing an already closed JDBC statement has no effect.
     */
    private void deleteRelations(BaseModel obj)
    {
        logger.debug("Begin");

        DBBrokerConnection  conn = DBBrokerConnection.getInstance();
        PreparedStatement stmt = null;

        try
        {
            try
            {
                stmt = conn.prepareStatement(getSQLDeletePartners());
                stmt.setTimestamp(1, obj.getID());
                stmt.executeUpdate();
                stmt.close();

            }
            catch (SQLException e)
            {
                logger.error(e.getMessage());
            }

            try
            {
                stmt = conn.prepareStatement(getSQLDeleteActivities());
                stmt.setTimestamp(1, obj.getID());
                stmt.executeUpdate();
                stmt.close();

            }
            catch (SQLException e)
            {
                logger.error(e.getMessage());
            }

            try
            {
                stmt = conn.prepareStatement(getSQLDeleteTypes());
                stmt.setTimestamp(1, obj.getID());
                stmt.executeUpdate();

            }
            catch (SQLException e)
            {
                logger.error(e.getMessage());
            }
        }
        finally
        {
            if (stmt != null)
            try
            {
                stmt.close();
            }
            catch (SQLException e)
            {
                logger.error(e.getMessage());
            }
            logger.debug("End");

        }
    }

    /**
     * startIndex is the position of the last shared parameter already bound: 46 for the insert, 45
     * for the update. The seven binds fill TAUCHGANG_TIEFE, TAUCHGANG_TEMPERATURE,
     * TAUCHGANG_ALARMS_ATT, TANK_WARNING, TAUCHGANG_TANK_PRESSURE, TAUCHGANG_RBT and ALARMS_Z in
     * that order. For the insert that is 47 to 53; for the update it is 46 to 52, leaving 53 for
     * the id.
     */
    private void setSmartTecParams(int startIndex, PreparedStatement stmt, SmartTecDive dive) throws SQLException
    {
        logger.debug("Begin");

        stmt.setBytes(startIndex + 1, ByteUtils.intsToBytesForDB(dive.getDepth_1mbar_Range()));
        stmt.setBytes(startIndex + 2, ByteUtils.intsToBytesForDB(dive.getTempTrend_01C_Range()));
        stmt.setBytes(startIndex + 3, dive.getAllarmsAttentions());
        stmt.setInt(startIndex + 4, dive.getTankWarningPressure());
        stmt.setBytes(startIndex + 5, ByteUtils.intsToBytesForDB(dive.getTank_250mb_res()));
        stmt.setBytes(startIndex + 6, ByteUtils.intsToBytesForDB(dive.getRBT_1min_res()));
        stmt.setBytes(startIndex + 7, dive.getAllarmsAttentionsZ());

        logger.debug("End");
    }

    /**
     * Identical column layout to setSmartTecParams, for SmartZDive.
     */
    private void setSmartZParams(int startIndex, PreparedStatement stmt, SmartZDive dive) throws SQLException
    {
        logger.debug("Begin");

        stmt.setBytes(startIndex + 1, ByteUtils.intsToBytesForDB(dive.getDepth_1mbar_Range()));
        stmt.setBytes(startIndex + 2, ByteUtils.intsToBytesForDB(dive.getTempTrend_01C_Range()));
        stmt.setBytes(startIndex + 3, dive.getAllarmsAttentions());
        stmt.setInt(startIndex + 4, dive.getTankWarningPressure());
        stmt.setBytes(startIndex + 5, ByteUtils.intsToBytesForDB(dive.getTank_250mb_res()));
        stmt.setBytes(startIndex + 6, ByteUtils.intsToBytesForDB(dive.getRBT_1min_res()));
        stmt.setBytes(startIndex + 7, dive.getAllarmsAttentionsZ());

        logger.debug("End");
    }

    /**
     * Same layout, but ALARMS_Z is always null for SmartComDive.
     */
    private void setSmartComParams(int startIndex, PreparedStatement stmt, SmartComDive dive) throws SQLException
    {
        logger.debug("Begin");

        stmt.setBytes(startIndex + 1, ByteUtils.intsToBytesForDB(dive.getDepth_1mbar_Range()));
        stmt.setBytes(startIndex + 2, ByteUtils.intsToBytesForDB(dive.getTempTrend_01C_Range()));
        stmt.setBytes(startIndex + 3, dive.getAllarmsAttentions());
        stmt.setInt(startIndex + 4, dive.getTankWarningPressure());
        stmt.setBytes(startIndex + 5, ByteUtils.intsToBytesForDB(dive.getTank_250mb_res()));
        stmt.setBytes(startIndex + 6, ByteUtils.intsToBytesForDB(dive.getRBT_1min_res()));
        stmt.setBytes(startIndex + 7, null);

        logger.debug("End");
    }

    /**
     * SmartProDive has no tank warning, tank pressure, RBT or Z-alarm data, so those four are
     * written as 0 or null to keep every placeholder bound.
     */
    private void setSmartProParams(int startIndex, PreparedStatement stmt, SmartProDive dive) throws SQLException
    {
        logger.debug("Begin");

        stmt.setBytes(startIndex + 1, ByteUtils.intsToBytesForDB(dive.getDepth_1mbar_Range()));
        stmt.setBytes(startIndex + 2, ByteUtils.intsToBytesForDB(dive.getTempTrend_01C_Range()));
        stmt.setBytes(startIndex + 3, dive.getAllarmsAttentions());
        stmt.setInt(startIndex + 4, 0);
        stmt.setBytes(startIndex + 5, null);
        stmt.setBytes(startIndex + 6, null);
        stmt.setBytes(startIndex + 7, null);

        logger.debug("End");
    }

    /**
     * The parent's id becomes TAUCHGANG_PROFILE_REF, so the dive must have a parent before it is
     * inserted.
     */
    @Override
    protected void setInsertParameters(PreparedStatement stmt, BaseModel obj) throws SQLException
    {
        logger.debug("Begin");

        Dive dive = (Dive) obj;

        stmt.setTimestamp(1, dive.getID());
        stmt.setByte(2, dive.getDeviceType());
        stmt.setLong(3, dive.getDeviceID());
        stmt.setLong(4, dive.getTimeOffset());

        stmt.setTimestamp(5, dive.getParent().getID());

        stmt.setString(6, dive.getRawFile());

        stmt.setInt(7, dive.getTankVolume());
        stmt.setInt(8, dive.getTank2Volume());
        stmt.setInt(9, dive.getTankDVolume());
        stmt.setString(10, dive.getBottle());
        stmt.setString(11, dive.getBottle2());
        stmt.setString(12, dive.getBottleD());
        stmt.setString(13, dive.getCountry());
        stmt.setString(14, dive.getLocation());
        stmt.setString(15, dive.getWeather());
        stmt.setInt(16, dive.getVisibility());
        stmt.setString(17, dive.getSuit());
        stmt.setInt(18, dive.getSuitWeight());
        stmt.setLong(19, dive.getDate().getTime());
        stmt.setInt(20, dive.getMBLevel());
        stmt.setInt(21, dive.getMaxDepth());
        stmt.setInt(22, dive.getDiveTime());
        stmt.setInt(23, dive.getMinTemp());
        stmt.setInt(24, dive.getO2mixture());
        stmt.setInt(25, dive.getInterval());
        stmt.setInt(26, dive.getAltiuideClass());
        stmt.setInt(27, dive.getDesatBefore());

        //Field: INT--> short
        int temp = (int) dive.getDiveSettings();
        stmt.setInt(28, (short)temp);

        stmt.setString(29, dive.getComments());
        stmt.setInt(30, dive.getTankStartPressure());
        stmt.setInt(31, dive.getTankEndPressure());

        //TODO: Lufttemp. Passt das???
        stmt.setInt(32,dive.getAirTemp());
        stmt.setInt(33,dive.getMaxTemp());

        stmt.setByte(34, dive.getImportOption());

        // The zone is stored by id and resolved again with TimeZone.getTimeZone on load.
        stmt.setString(35, dive.getTimeZone().getID());

        stmt.setInt(36, dive.getO2mixture2());
        stmt.setInt(37, dive.getO2mixtureD());

        stmt.setByte(38, dive.getWarnings());

        stmt.setInt(39, dive.getTank2StartPressure());
        stmt.setInt(40, dive.getTankDStartPressure());
        stmt.setInt(41, dive.getTank2EndPressure());
        stmt.setInt(42, dive.getTankDEndPressure());

        stmt.setInt(43, dive.getVote());
        stmt.setDouble(44, dive.getGps_x());
        stmt.setDouble(45, dive.getGps_y());

        // Parameter 46 is TAUCHGANG_RAW_DATA2. The device helper then continues from 47.
        stmt.setBytes(46, dive.getRawData());

        // The first matching instanceof wins, so a class that is a subtype of two listed types
        // uses the earlier branch. Only these four types bind parameters 47 to 53.
        if (dive instanceof SmartTecDive)
            setSmartTecParams(46, stmt, (SmartTecDive)dive);
        else if (dive instanceof SmartZDive)
            setSmartZParams(46, stmt, (SmartZDive)dive);
        else if (dive instanceof SmartComDive)
            setSmartComParams(46, stmt, (SmartComDive)dive);
        else if (dive instanceof SmartProDive)
            setSmartProParams(46, stmt, (SmartProDive)dive);

        logger.debug("End");
    }

    /**
     * Binds the same values as setInsertParameters, shifted down by one because TAUCHGANG_ID moves
     * to the WHERE clause as parameter 53. Weather and location follow the update's column order,
     * 13 and 14.
     */
    @Override
    protected void setUpdateParameters(PreparedStatement stmt, BaseModel obj) throws
                    SQLException
    {
        logger.debug("Begin");

        Dive dive = (Dive) obj;

        stmt.setByte(1, dive.getDeviceType());
        stmt.setLong(2, dive.getDeviceID());
        stmt.setLong(3, dive.getTimeOffset());

        stmt.setTimestamp(4, dive.getParent().getID());

        stmt.setString(5, dive.getRawFile());

        stmt.setInt(6, dive.getTankVolume());
        stmt.setInt(7, dive.getTank2Volume());
        stmt.setInt(8, dive.getTankDVolume());
        stmt.setString(9, dive.getBottle());
        stmt.setString(10, dive.getBottle2());
        stmt.setString(11, dive.getBottleD());
        stmt.setString(12, dive.getCountry());
        stmt.setString(13, dive.getWeather());
        stmt.setString(14, dive.getLocation());
        stmt.setInt(15, dive.getVisibility());
        stmt.setString(16, dive.getSuit());
        stmt.setInt(17, dive.getSuitWeight());
        stmt.setLong(18, dive.getDate().getTime());
        stmt.setInt(19, dive.getMBLevel());
        stmt.setInt(20, dive.getMaxDepth());

        // The maximum depth is logged at error level on every update.
        logger.error("update_max_depht: " + dive.getMaxDepth());

        stmt.setInt(21, dive.getDiveTime());
        stmt.setInt(22, dive.getMinTemp());
        stmt.setInt(23, dive.getO2mixture());
        stmt.setInt(24, dive.getInterval());
        stmt.setInt(25, dive.getAltiuideClass());
        stmt.setInt(26, dive.getDesatBefore());

        //Field: INT--> short
        int temp = (int) dive.getDiveSettings();
        stmt.setInt(27, (short)temp);

        stmt.setString(28, dive.getComments());
        stmt.setInt(29, dive.getTankStartPressure());
        stmt.setInt(30, dive.getTankEndPressure());

        stmt.setInt(31,dive.getAirTemp());

        stmt.setInt(32,dive.getMaxTemp());

        stmt.setByte(33,dive.getImportOption());

        stmt.setString(34, dive.getTimeZone().getID());

        stmt.setInt(35, dive.getO2mixture2());
        stmt.setInt(36, dive.getO2mixtureD());

        stmt.setByte(37, dive.getWarnings());

        stmt.setInt(38, dive.getTank2StartPressure());
        stmt.setInt(39, dive.getTankDStartPressure());
        stmt.setInt(40, dive.getTank2EndPressure());
        stmt.setInt(41, dive.getTankDEndPressure());

        stmt.setInt(42, dive.getVote());
        stmt.setDouble(43, dive.getGps_x());
        stmt.setDouble(44, dive.getGps_y());

        // Parameter 45 is TAUCHGANG_RAW_DATA2. The helper then binds 46 to 52.
        stmt.setBytes(45, dive.getRawData());

        if (dive instanceof SmartTecDive)
            setSmartTecParams(45, stmt, (SmartTecDive)dive);
        else if (dive instanceof SmartZDive)
            setSmartZParams(45, stmt, (SmartZDive)dive);
        else if (dive instanceof SmartComDive)
            setSmartComParams(45, stmt, (SmartComDive)dive);
        else if (dive instanceof SmartProDive)
            setSmartProParams(45, stmt, (SmartProDive)dive);

        // Parameter 53 is the WHERE TAUCHGANG_ID, so the update touches only the row with this
        // dive's id.
        stmt.setTimestamp(53, dive.getID());
        logger.debug("End");
    }

    /**
     * Only casts the object, so a non-Dive passed in fails with ClassCastException before saving.
     */
    @Override
    protected void beforeSaving(BaseModel obj)
    {
        logger.debug("Begin");

        Dive dive = (Dive) obj;
        logger.debug("End");
    }

    /**
     * Calls store() on every partner, activity and type before saveRelations writes link rows that
     * use their getID() values. A failing store() propagates out of this method before any link
     * rows are written.
     */
    @Override
    protected void afterSaving(BaseModel obj)
    {
        logger.debug("Begin");

        Dive dive = (Dive) obj;

        Vector<Partner> partners = dive.getPartners();
        for (int i = 0; i < partners.size(); i++)
        {
            Partner p = partners.get(i);
            p.store();
        }

        Vector<Activation> activities = dive.getActivities();
        for (int i = 0; i < activities.size(); i++)
        {
            Activation a = activities.get(i);
            a.store();
        }

        Vector<Type> types = dive.getTypes();
        for (int i = 0; i < types.size(); i++)
        {
            Type t = types.get(i);
            t.store();
        }

        saveRelations(obj);
        logger.debug("End");
    }

    /**
     * Replaces this dive's links wholesale: existing partner, activity and type rows are deleted,
     * then one row is inserted per element. Each insert catches any Exception on its own, so one
     * bad link is logged and skipped while the rest are still written. A duplicate element in a
     * vector leads to a second insert of the same pair.
     */
    private void saveRelations(BaseModel obj)
    {
        logger.debug("Begin");

        Dive dive = (Dive) obj;

        DBBrokerConnection  conn = DBBrokerConnection.getInstance();

        PreparedStatement stmt = null;

        try
        {
            // Deleting first makes repeated saves idempotent for the link tables, so links removed
            // from the dive's vectors also disappear from the database.
            deleteRelations(obj);
            Vector<Partner> partners = dive.getPartners();
            for (int i = 0; i < partners.size(); i++)
            {
               try
               {
                   Partner p = partners.get(i);
                   stmt = conn.prepareStatement(getSQLInsertIntoDivePartner());
                   stmt.setTimestamp(1, dive.getID());
                   stmt.setTimestamp(2, p.getID());
                   stmt.executeUpdate();
                   stmt.close();

               }
               catch (Exception e)
               {
                   logger.error(e.getMessage());

               }
            }

            Vector<Activation> activities = dive.getActivities();
            for (int i = 0; i < activities.size(); i++)
            {
                try
                {
                    Activation a = activities.get(i);
                    stmt = conn.prepareStatement(getSQLInsertIntoDiveActivity());
                    stmt.setTimestamp(1, dive.getID());
                    stmt.setTimestamp(2, a.getID());
                    stmt.executeUpdate();
                    stmt.close();
                }
                catch (Exception e)
                {
                    logger.error(e.getMessage());
                }
           }

            Vector<Type> types = dive.getTypes();
            for (int i = 0; i < types.size(); i++)
            {
               try
               {
                   Type t = types.get(i);
                   stmt = conn.prepareStatement(getSQLInsertIntoDiveType());
                   stmt.setTimestamp(1, dive.getID());
                   stmt.setTimestamp(2, t.getID());
                   stmt.executeUpdate();
                   stmt.close();
               }
               catch (Exception e)
               {
                   logger.error(e.getMessage());
               }
            }

        }
        finally
        {
                // Closes the last prepared statement in case its insert threw before its own close
                // call.
                if (stmt != null)
                    try
                    {
                        stmt.close();
                    }
                    catch (SQLException e)
                    {
                       logger.error(e.getMessage());
                    }
                logger.debug("End");

        }
    }
}
