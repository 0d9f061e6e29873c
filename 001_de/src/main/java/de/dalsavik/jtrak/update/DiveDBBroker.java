/*
 * Upgrades the TAUCHGANG dive table and turns its rows into Dive objects. checkTable adds any
 * missing columns through alterTable, and in the same pass moveRawData copies raw-data files into
 * the new binary column. makeObject builds each Dive in one of two ways: it hands the stored
 * binary to DiveFactory, or, when there is none, it rebuilds the dive from columns through
 * getDiveFromDB and a reader chosen by device code. It then lays shared fields, a Site, and the
 * partner, activity and type lists on top, the lists coming from three follow-up queries. Every
 * query runs on the connection returned by DBBrokerConnection.getInstance().
 */
package de.dalsavik.jtrak.update;

import de.dalsavik.jtrak.dc.divereaders.DiveFactory;
import de.dalsavik.jtrak.dc.divereaders.ProfileReaderException;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.persistence.entities.Activity;
import de.dalsavik.jtrak.persistence.entities.Aladin13Dive;
import de.dalsavik.jtrak.persistence.entities.Aladin20Dive;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.DiveDC;
import de.dalsavik.jtrak.persistence.entities.Equipment;
import de.dalsavik.jtrak.persistence.entities.GalileoDive;
import de.dalsavik.jtrak.persistence.entities.Partner;
import de.dalsavik.jtrak.persistence.entities.Site;
import de.dalsavik.jtrak.persistence.entities.SmartComDive;
import de.dalsavik.jtrak.persistence.entities.SmartProDive;
import de.dalsavik.jtrak.persistence.entities.SmartTecDive;
import de.dalsavik.jtrak.persistence.entities.SmartZDive;
import de.dalsavik.jtrak.persistence.entities.Type;
import de.dalsavik.jtrak.util.ByteUtils;
import de.dalsavik.jtrak.util.DateUtils;
import de.dalsavik.jtrak.util.ImportUtils;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * The class extends BaseModelDBBroker with the TAUCHGANG SQL strings and the row mapping, while
 * the static upgrade methods need no instance.
 */
@Deprecated
public class DiveDBBroker extends BaseModelDBBroker
{
   /**
    * One static logger for the class; most methods write a "Begin" and "End" debug pair so calls
    * can be traced.
    */
   private static Logger logger = Logger.getLogger(DiveDBBroker.class);

   /**
    * Überprüfung in welcher Version der Tabelle TAUCHGANG die Datenbank ist,
    * anhand der Spaltennamen. Das Vorhandensein von Spalten wird verglichen.
    *
    * @param cols
    *           HashSet mit den Spaltennamen
    */
   public static void checkTable(HashSet<String> cols)
   {
      // cols holds the table's current column names, and contains is case-sensitive, so the names
      // must be spelled as they appear below. Each check is independent, so on a table that
      // already has all six columns no ALTER is issued and calling this again does nothing. The
      // boolean from alterTable is not read, so each "added" line is logged at error level whether
      // or not the ALTER succeeded.
      logger.debug("Begin");

      if (!cols.contains("TAUCHGANG_RAW_DATA"))
      {
         alterTable("TAUCHGANG", "TAUCHGANG_RAW_DATA", "VARCHAR");
         logger.error("TAUCHGANG_RAW_DATA added");
      }

      // The column has to exist before moveRawData runs, because its UPDATE writes bytes into
      // TAUCHGANG_RAW_DATA2.
      if (!cols.contains("TAUCHGANG_RAW_DATA2"))
      {
         alterTable("TAUCHGANG", "TAUCHGANG_RAW_DATA2", "VARBINARY");
         logger.error("TAUCHGANG_RAW_DATA2 added");
         moveRawData();
      }

      // VOTE, GPS_X, GPS_Y and MAP_ZOOM are read by makeObject for every row, so a table without
      // them would make those reads fail.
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
      if (!cols.contains("MAP_ZOOM"))
      {
         alterTable("TAUCHGANG", "MAP_ZOOM", "INTEGER");
         logger.error("MAP_ZOOM added");
      }
      logger.debug("End");
   }

   /**
    * RawData aus den Dateien in das Feld der Datenbank verschieben
    */
   protected static void moveRawData()
   {
      // Reads every TAUCHGANG row and, for each non-null path in TAUCHGANG_RAW_DATA, loads the
      // file under the raw-data folder into TAUCHGANG_RAW_DATA2 and then deletes the file.
      logger.debug("Begin");
      try
      {
         // The folder path serves both as a prefix to strip and as the base to rebuild. With
         // folder F, a stored value F+"x.bin" is cut to "x.bin" and rebuilt as F+"x.bin", and a
         // stored "x.bin" is used as it is, so absolute and relative entries end up at the same
         // file.
         String rawFolderPath = DBConstants.getRawDataFolder();
         File rawFolder = new File(DBConstants.getRawDataFolder());
         // Without the folder nothing is read or changed, and the rows keep their old path text.
         if(rawFolder.exists())
         {
            DBBrokerConnection conn = DBBrokerConnection.getInstance();
            PreparedStatement stmt = conn.prepareStatement("SELECT * FROM TAUCHGANG");
            ResultSet rs = stmt.executeQuery();
            while (rs.next())
            {
               // The row key is a timestamp; it is carried into the WHERE clause of the per-row
               // UPDATE.
               Timestamp id = rs.getTimestamp("TAUCHGANG_ID");
               String rawData = rs.getString("TAUCHGANG_RAW_DATA");
               // Rows without raw data are left as they are.
               if (rawData != null)
               {
                  if(rawData.startsWith(rawFolderPath))
                  {
                     int offset = rawFolderPath.length();
                     rawData = rawData.substring(offset);
                     logger.debug("Converted: " + rawData);
                  }
                  String rawPath = rawFolderPath+rawData;
                  File file = new File(rawPath);
                  FileInputStream fis;
                  try
                  {
                     // A missing file is logged and only that row is skipped, while the loop goes
                     // on with the next row.
                     fis = new FileInputStream(file);
                  }
                  catch (FileNotFoundException e)
                  {
                     logger.error(e.getMessage());
                     continue;
                  }
                  // The buffer is sized to the whole file; the cast to int limits this to files
                  // below 2 GB.
                  byte[] binary = new byte[(int)file.length()];
                  fis.read(binary, 0, (int)file.length());
                  fis.close();
                  // A fresh UPDATE is prepared and closed for every row, so each row is written on
                  // its own.
                  PreparedStatement update = conn.prepareStatement("UPDATE TAUCHGANG SET TAUCHGANG_RAW_DATA= ?, TAUCHGANG_RAW_DATA2= ? WHERE TAUCHGANG_ID= ?");
                  // The old path text in TAUCHGANG_RAW_DATA is replaced by the column-name
                  // literal, and the file bytes go into the binary column.
                  update.setString(1, "TAUCHGANG_RAW_DATA");
                  update.setBytes(2, binary);
                  update.setTimestamp(3, id);
                  update.executeUpdate();
                  update.close();
                  // The file is deleted only after executeUpdate has returned, so a failed UPDATE
                  // leaves the file on disk.
                  file.delete();
               }
            }
            rs.close();
            stmt.close();
         }
      }
      catch (IOException e)
      {
         // A file that cannot be opened is skipped. Any other I/O or SQL error ends the whole loop,
         // and the remaining rows are not converted. The
         // move is not tried again, because checkTable calls it only while the new column is still
         // missing.
         logger.error(e.getMessage());
      }
      catch (SQLException e)
      {
         // SQL errors are only logged, so checkTable goes on to the remaining column checks
         // afterwards.
         logger.error(e.getMessage());
      }
      logger.debug("End");
   }

   /**
    * Hinzufügen einer Spalte zu einer Tabelle
    *
    * @param table
    *           Tabellenname
    * @param col
    *           Spaltenname
    * @param type
    *           Typ der Spalte
    * @return true, wenn die Spalte hinzugefügt wurde
    */
   protected static boolean alterTable(String table, String col, String type)
   {
      // Stays false unless the ALTER runs without throwing, so callers can tell success from a
      // logged SQLException.
      boolean ret = false;

      logger.debug("Begin");
      PreparedStatement stmt = null;
      try
      {
         DBBrokerConnection conn = DBBrokerConnection.getInstance();
         // Table, column and type are joined into the text because JDBC parameters bind only
         // values, not identifiers or types. In checkTable all three arguments are constants.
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

   /**
    * Returns every dive row with all columns, which makeObject needs because it reads columns by
    * name.
    */
   @Override
   protected String getSQLSelectAllString()
   {
      String sqlString = "SELECT * FROM TAUCHGANG";
      return sqlString;
   }
   /**
    * The single parameter is the TAUCHGANG_ID timestamp.
    */
   @Override
   protected String getSQLByPrimaryKey()
   {
      String sqlString = "SELECT * FROM TAUCHGANG WHERE TAUCHGANG_ID= ?";
      return sqlString;
   }
   /**
    * Deletes only the TAUCHGANG row, keyed like the select by primary key.
    */
   @Override
   protected String getSQLDeleteString()
   {
      String sqlString = "DELETE FROM TAUCHGANG WHERE TAUCHGANG_ID = ?";
      return sqlString;
   }
   /**
    * The dive key goes in as parameter 1; this and the two statements below it clear the dive's
    * link rows in the join tables.
    */
   protected String getSQLDeletePartners()
   {
      String sqlString = "DELETE FROM PARTNER_TAUCHGANG WHERE TAUHGANG_REF = ?";
      return sqlString;
   }
   protected String getSQLDeleteTypes()
   {
      String sqlString = "DELETE FROM TABLE_TYPEDIVE WHERE TYPEDIVE_DIVE_REF = ?";
      return sqlString;
   }
   protected String getSQLDeleteActivities()
   {
      String sqlString = "DELETE FROM TABLE_ACTIVATIONDIVE WHERE ACTIVATIONDIVE_DIVE_REF = ?";
      return sqlString;
   }
   /**
    * Parameter 1 is the dive key and parameter 2 the partner key; the activity and type inserts
    * below follow the same order.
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
   @Override
   protected String getSQLInsertString()
   {
      // 54 columns and 54 placeholders, so parameter indexes are positional: TAUCHGANG_ID is 1 and
      // ALARMS_Z is 54. A column added here needs a matching placeholder and a binding at the same
      // position.
      String sqlString = "INSERT INTO TAUCHGANG " +
            "(TAUCHGANG_ID, DEVICE_TYPE, TAUCHGANG_DEVICE_ID, TIME_OFFSET, TAUCHGANG_PROFILE_REF, TAUCHGANG_RAW_DATA, " +
            "TANK_VOLUME, TANK_2_VOLUME, TANK_D_VOLUME, DIVE_BOTTLE, DIVE_BOTTLE_2, DIVE_BOTTLE_D, " +
            "COUNTRY, TAUCHGANG_ORT, WEATHER, VISIBILITY, SUITE, SUITE_WEIGHT, TAUCHGANG_DATE, " +
            "TAUCHGANG_MB_LEVEL, TAUCHGANG_MAXIMAL_DEPTH, TAUCHGANG_DIVE_TIME, TAUCHGANG_MIN_TEMP, " +
            "TAUCHGANG_O2_MIXTURE, TAUCHGANG_INTERVAL, TAUCHGANG_ALTITUDE, TAUCHGANG_DESAT_BEFORE, " +
            "TAUCHGANG_SETTINGS, TAUCHGANG_COMMENTS, TANK_START, TANK_END, AIR_TEMP, DIVE_MAXTEMP, " +
            "DIVE_IMPORT, TIME_ZONE, O2_MIXTURE_2, O2_MIXTURE_D, TAUCHGANG_WARNINGS, " +
            "TANK_2_START, TANK_D_START, TANK_2_END, TANK_D_END, VOTE, GPS_X, GPS_Y, MAP_ZOOM, " +
            "TAUCHGANG_RAW_DATA2, TAUCHGANG_TIEFE, TAUCHGANG_TEMPERATURE, TAUCHGANG_ALARMS_ATT, " +
            "TANK_WARNING, TAUCHGANG_TANK_PRESSURE, TAUCHGANG_RBT, ALARMS_Z) " +
            "VALUES(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " +
            "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
      return sqlString;
   }
   @Override
   protected String getSQLUpdateString()
   {
      // The 53 SET columns are numbered from 1, and TAUCHGANG_ID is bound last as parameter 54.
      // Unlike the INSERT, WEATHER (13) comes before TAUCHGANG_ORT (14) here, so the two lists are
      // not the same order shifted by one.
      String sqlString = "UPDATE TAUCHGANG " +
            "SET DEVICE_TYPE= ?, TAUCHGANG_DEVICE_ID= ?, TIME_OFFSET= ?, TAUCHGANG_PROFILE_REF= ?, TAUCHGANG_RAW_DATA= ?, " +
            "TANK_VOLUME= ?, TANK_2_VOLUME= ?, TANK_D_VOLUME= ?, DIVE_BOTTLE= ?, DIVE_BOTTLE_2= ?, DIVE_BOTTLE_D= ?, " +
            "COUNTRY= ?, WEATHER= ?, TAUCHGANG_ORT= ?, VISIBILITY= ?, SUITE= ?, SUITE_WEIGHT= ?, TAUCHGANG_DATE= ?, " +
            "TAUCHGANG_MB_LEVEL= ?, TAUCHGANG_MAXIMAL_DEPTH= ?, TAUCHGANG_DIVE_TIME= ?, TAUCHGANG_MIN_TEMP= ?, " +
            "TAUCHGANG_O2_MIXTURE= ?, TAUCHGANG_INTERVAL= ?, TAUCHGANG_ALTITUDE= ?, TAUCHGANG_DESAT_BEFORE= ?, " +
            "TAUCHGANG_SETTINGS= ?, TAUCHGANG_COMMENTS= ?, TANK_START= ?, TANK_END= ?, AIR_TEMP= ?, DIVE_MAXTEMP= ?, " +
            "DIVE_IMPORT= ?, TIME_ZONE= ?, O2_MIXTURE_2= ?, O2_MIXTURE_D= ?, TAUCHGANG_WARNINGS= ?, " +
            "TANK_2_START= ?, TANK_D_START= ?, TANK_2_END= ?, TANK_D_END= ?, VOTE= ?, " +
            "GPS_X= ?, GPS_Y= ?, MAP_ZOOM= ?, TAUCHGANG_RAW_DATA2= ?, TAUCHGANG_TIEFE= ?, " +
            "TAUCHGANG_TEMPERATURE= ?, TAUCHGANG_ALARMS_ATT= ?, TANK_WARNING= ?, TAUCHGANG_TANK_PRESSURE= ?, " +
            "TAUCHGANG_RBT= ?, ALARMS_Z= ? " +
            "WHERE TAUCHGANG_ID= ?";
      return sqlString;
   }

   /**
    * Package-level and static so it can be used without an instance; its one parameter is the
    * profile reference.
    */
   static String getSQLSelectByProfile()
   {
      String sqlString = "SELECT * FROM TAUCHGANG WHERE TAUCHGANG_PROFILE_REF= ?";
      return sqlString;
   }

   /**
    * Walks the whole result set and returns one Dive per usable row, and an empty vector when
    * there are no rows. An SQLException, including one from the follow-up queries, ends the loop
    * and returns the dives built so far.
    */
   @Override
   protected Vector<Dive> makeObject(ResultSet rs)
   {
      logger.debug("Begin");
      Vector<Dive> dives = new Vector<Dive>();
      Dive dive = null;
      try
      {
         while(rs.next())
         {
            // Reset for each row so that a failed parse does not reuse the previous row's dive.
            dive = null;
            Timestamp id = rs.getTimestamp("TAUCHGANG_ID");
            byte devType = rs.getByte("DEVICE_TYPE");
            long devID = rs.getLong("TAUCHGANG_DEVICE_ID");
            // Writes the presence of the binary column to standard output; the bytes are fetched
            // again just below.
            if(rs.getBytes("TAUCHGANG_RAW_DATA2") == null)
               System.out.println("Binary nicht da!");
            else
               System.out.println("Binary da!");

            byte[] binary = rs.getBytes("TAUCHGANG_RAW_DATA2");
            if(binary != null)
            {
               try
               {
                  // On a ProfileReaderException dive stays null and the row is dropped by the null
                  // check further down.
                  dive = DiveFactory.createDive(devType, devID, binary, 0L, (byte)0);
               }
               catch (ProfileReaderException e)
               {
                  System.out.println("Error: " + e.getMessage());
                  e.printStackTrace();
               }
            }
            else
            {
               // Rows without binary data are rebuilt from their columns according to DEVICE_TYPE.
               dive = getDiveFromDB(rs, devType);
            }

            // Rows that produced no dive, because of an unknown device code or a parse failure,
            // are not added to the result.
            if(dive != null)
            {
               dive.setVote(rs.getInt("VOTE"));
               dive.setVisibility(ImportUtils.wrapVisibilityDistanceCmToComboboxIndex(rs.getInt("VISIBILITY")));
               dive.setTimezone(rs.getString("TIME_ZONE"));
               logger.debug("KEY_TAUCHGANG_TIME_ZONE " + rs.getString("TIME_ZONE"));
               // The first debug line logs the offset after the same /500/1800 integer division
               // the readers use; the second logs the raw value.
               logger.debug("KEY_TAUCHGANG_TIME_OFFSET " + rs.getInt("TIME_OFFSET")/500/1800);
               logger.debug("KEY_TAUCHGANG_TIME_OFFSET " + rs.getInt("TIME_OFFSET"));
               dive.setComment(rs.getString("TAUCHGANG_COMMENTS"));
               // The stored weather text is passed as a key to Resources.getString; suit and
               // bottle materials below are handled the same way.
               dive.setWeather(Resources.getString(rs.getString("WEATHER")));

               Equipment equipment = dive.getEquipment();
               // Float division by 1000, so a stored 2500 becomes 2.5.
               equipment.setWeight(rs.getFloat("SUITE_WEIGHT")/1000);
               equipment.setSuit(Resources.getString(rs.getString("SUITE")));
               // The bottle count comes from whichever path built the dive, and it decides which
               // volume columns apply. With three bottles the main, second and D columns are used;
               // with two, the main and D columns are used and TANK_2 is skipped; with one, only
               // the main columns are used and the volume is rounded. Any other count leaves
               // volumes and materials unset.
               List<Bottle> bottles = dive.getEquipment().getBottles();
               if(bottles.size() == 3)
               {
                  bottles.get(0).setVolume(rs.getInt("TANK_VOLUME"));
                  bottles.get(1).setVolume(rs.getInt("TANK_2_VOLUME"));
                  bottles.get(2).setVolume(rs.getInt("TANK_D_VOLUME"));
                  bottles.get(0).setMaterial(Resources.getString(rs.getString("DIVE_BOTTLE")));
                  bottles.get(1).setMaterial(Resources.getString(rs.getString("DIVE_BOTTLE_2")));
                  bottles.get(2).setMaterial(Resources.getString(rs.getString("DIVE_BOTTLE_D")));
               }
               else if(bottles.size() == 2)
               {

                  bottles.get(0).setVolume(rs.getInt("TANK_VOLUME"));
                  bottles.get(1).setVolume(rs.getInt("TANK_D_VOLUME"));
                  bottles.get(0).setMaterial(Resources.getString(rs.getString("DIVE_BOTTLE")));
                  bottles.get(1).setMaterial(Resources.getString(rs.getString("DIVE_BOTTLE_D")));
               }
               else if(bottles.size() == 1)
               {
                  bottles.get(0).setVolume(ImportUtils.roundToPredefinedVolumes(rs.getInt("TANK_VOLUME")));
                  bottles.get(0).setMaterial(Resources.getString(rs.getString("DIVE_BOTTLE")));
               }

               Site site = new Site();
               // Both placeholders give TCUtils.NONE for both names. A placeholder country alone
               // becomes the translated "db.unnamed" text, while a placeholder site alone becomes
               // TCUtils.NONE, so the two fields are handled differently.
               if(rs.getString("COUNTRY").contains("db.unnamed") && rs.getString("TAUCHGANG_ORT").contains("db.unnamed"))
               {
                  site.getLocation().setName(TCUtils.NONE);
                  site.setName(TCUtils.NONE);
               }
               else
               {
                  if(rs.getString("COUNTRY").contains("db.unnamed"))
                  {
                     site.getLocation().setName(Resources.getString("db.unnamed"));
                  }
                  else
                  {
                     site.getLocation().setName(rs.getString("COUNTRY"));
                  }
                  if(rs.getString("TAUCHGANG_ORT").contains("db.unnamed"))
                  {
                     site.setName(TCUtils.NONE);
                  }
                  else
                  {
                     site.setName(rs.getString("TAUCHGANG_ORT"));
                  }
               }
               // The GPS columns are read as float, and MAP_ZOOM as short, before being stored on
               // the site.
               site.setGpsX(rs.getFloat("GPS_X"));
               site.setGpsY(rs.getFloat("GPS_Y"));
               site.setZoom(rs.getShort("MAP_ZOOM"));
               dive.setSiteObj(site);

               // Three more queries run per row, keyed by the dive timestamp, while the outer
               // result set is still open on the same connection.
               dive.setPartners(findAllPartners(id));
               dive.setActivities(findAllActivities(id));
               dive.setTypes(findAllTypes(id));

               // Starts with the translated buddy label. Partners "A" and "B" give label + ": A,
               // B", and names after the first are joined with ", ".
               String buddiesUsed = Resources.getString("mf.txt.buddy") + ": ";
               for (int k = 0; k < dive.getPartners().size(); k++)
               {
                  logger.debug("buddy no." + k);
                  if (k == 0)
                  {
                     buddiesUsed = buddiesUsed + dive.getPartners().get(k).getName();
                  }
                  else
                  {
                     buddiesUsed = buddiesUsed + ", " + dive.getPartners().get(k).getName();
                  }
               }

               // The same joining as for partners, but without a label, so activities "X" and "Y"
               // give "X, Y".
               String activityUsed = "";
               for (int m = 0; m < dive.getActivities().size(); m++)
               {
                  logger.debug("equipment no." + m);
                  if (m == 0)
                  {
                     activityUsed = activityUsed + dive.getActivities().get(m).getName();
                  }
                  else
                  {
                     activityUsed = activityUsed + ", " + dive.getActivities().get(m).getName();
                  }
               }

               // Types are joined like activities; typeUsed stays empty when there are none.
               String typeUsed = "";
               for (int m = 0; m < dive.getTypes().size(); m++)
               {
                  logger.debug("equipment no." + m);
                  if (m == 0)
                  {
                     typeUsed = typeUsed + dive.getTypes().get(m).getName();
                  }
                  else
                  {
                     typeUsed = typeUsed + ", " + dive.getTypes().get(m).getName();
                  }
               }

               // Partner, Typen und Aktivitäten werden dem Kommentar vorangestellt
               String notes = (dive.getPartners().isEmpty() ? "" : buddiesUsed + "\n")
                     + (dive.getTypes().isEmpty() ? "" : typeUsed + "\n")
                     + (dive.getActivities().isEmpty() ? "" : activityUsed + "\n")
                     + (dive.getComment().isEmpty() ? "" : dive.getComment() + "\n");
               // The stored comment is replaced by the combined text. With one partner "A", no
               // types, activity "X" and comment "c", it becomes label + ": A\nX\nc\n"; every
               // non-empty part ends with a newline.
               dive.setComment(notes);

               dives.add(dive);
            }
         }
      }
      catch (SQLException e)
      {
         logger.error(e.getMessage());
         e.printStackTrace();
      }
      logger.debug("End");
      return dives;
   }

   /**
    * Selects the partners linked to the dive through PartnerDBBroker's SQL and lets that broker
    * map the rows. The finally block closes the result set and then the statement even when the
    * query throws, and the SQLException still reaches makeObject.
    */
   private Vector<Partner> findAllPartners(Timestamp id) throws SQLException
   {
      logger.debug("Begin");
      PreparedStatement stmt = null;
      ResultSet rs = null;
      Vector<Partner> partners = null;
      try
      {
         DBBrokerConnection conn = DBBrokerConnection.getInstance();
         stmt = conn.prepareStatement(PartnerDBBroker.getSQLSelectByDive());
         stmt.setTimestamp(1, id);
         rs = stmt.executeQuery();
         PartnerDBBroker partnerBroker = new PartnerDBBroker();
         partners = partnerBroker.makeObject(rs);
      } finally {
         if(rs != null)
         {
            rs.close();
         }
         if(stmt != null)
         {
            stmt.close();
         }
         logger.debug("End");
      }
      return partners;
   }

   /**
    * Same pattern as findAllPartners, but for activities through ActivationDBBroker; result set
    * and statement are always closed in finally.
    */
   private Vector<Activity> findAllActivities(Timestamp id) throws SQLException
   {
      logger.debug("Begin");
      ResultSet rs = null;
      PreparedStatement stmt = null;
      Vector<Activity> activities = null;
      try
      {
         DBBrokerConnection conn = DBBrokerConnection.getInstance();
         stmt = conn.prepareStatement(ActivationDBBroker.getSQLSelectByDive());
         stmt.setTimestamp(1, id);
         rs = stmt.executeQuery();
         ActivationDBBroker actionBroker = new ActivationDBBroker();
         activities = actionBroker.makeObject(rs);
      } finally {
         if(rs != null)
         {
            rs.close();
         }
         if(stmt != null)
         {
            stmt.close();
         }
         logger.debug("End");
      }
      return activities;
   }

   /**
    * Same pattern again, for dive types through TypeDBBroker.
    */
   private Vector<Type> findAllTypes(Timestamp id) throws SQLException {
      logger.debug("Begin");
      PreparedStatement stmt = null;
      ResultSet rs = null;
      Vector<Type> types = null;
      try
      {
         DBBrokerConnection conn = DBBrokerConnection.getInstance();
         stmt = conn.prepareStatement(TypeDBBroker.getSQLSelectByDive());
         stmt.setTimestamp(1, id);
         rs = stmt.executeQuery();
         TypeDBBroker typeBroker = new TypeDBBroker();
         types = typeBroker.makeObject(rs);
      } finally {
         if(rs != null)
         {
            rs.close();
         }
         if(stmt != null)
         {
            stmt.close();
         }
         logger.debug("End");
      }
      return types;
   }

   /**
    * Picks a Dive subclass by device code, fills it from the row's columns and then sets device
    * type and id. The codes are distinct, so at most one branch runs. A NullPointerException
    * thrown anywhere in the try, including inside a reader, also yields null, so that row is
    * dropped by makeObject.
    */
   private Dive getDiveFromDB(ResultSet resultSet, byte devType) throws SQLException
   {
      logger.debug("Begin");
      @SuppressWarnings("unused")
      byte imported = resultSet.getByte("DIVE_IMPORT");
      Dive dive = null;
      try
      {
         if (devType == 24)
         {
            dive = new SmartTecDive();
            readSmartTecSettings(resultSet, (SmartTecDive) dive);
         }
         if (devType == 28)
         {
            dive = new SmartZDive();
            readSmartZSettings(resultSet, (SmartZDive) dive);
         }
         if (devType == 20)
         {
            dive = new SmartComDive();
            readSmartComSettings(resultSet, (SmartComDive) dive);
         }
         if (devType == 16)
         {
            dive = new SmartProDive();
            readSmartProSettings(resultSet, (SmartProDive) dive);
         }
         if (devType == 18)
         {
            dive = new Aladin13Dive();
            readAladin13Settings(resultSet, (Aladin13Dive) dive);
         }
         if (devType == 19)
         {
            dive = new Aladin20Dive();
            readAladin20Settings(resultSet, (Aladin20Dive) dive);
         }
         if (devType == 17)
         {
            dive = new GalileoDive();
            readGalileoSettings(resultSet, (GalileoDive) dive);
         }

         // bei unbekanntem Gerätetyp ist dive null und wird über die NullPointerException abgefangen
         ((DiveDC)dive).setDevice(devType);
         ((DiveDC)dive).setDeviceID(resultSet.getLong("TAUCHGANG_DEVICE_ID"));
      }
      catch(NullPointerException e)
      {
         dive = null;
      }
      logger.debug("End");
      return dive;
   }

   /**
    * The timestamp column is converted through DateUtils. Trend columns are byte blobs decoded by
    * ByteUtils, and the RBT trend is decoded to ints and then narrowed to shorts. It builds three
    * bottles: only the first gets the ppO2 limit and the pressure trend, while the second and D
    * bottles get only mix and start and end pressures. Volumes and materials are filled in
    * afterwards by makeObject.
    */
   private void readSmartTecSettings(ResultSet rs, SmartTecDive dive) throws SQLException
   {
      logger.debug("Begin");
      dive.setImmersion(DateUtils.getPcTimeToImmersion(rs.getLong("TAUCHGANG_DATE")));
      dive.setMbLevel(rs.getShort("TAUCHGANG_MB_LEVEL"));
      dive.setDiveTime(rs.getInt("TAUCHGANG_DIVE_TIME"));
      dive.setMinTemp(rs.getShort("TAUCHGANG_MIN_TEMP"));
      dive.setMaxDepth(rs.getInt("TAUCHGANG_MAXIMAL_DEPTH"));
      dive.setInterval(rs.getInt("TAUCHGANG_INTERVAL"));
      dive.setCnsAfter(rs.getInt("TAUCHGANG_CNS_AFTER"));
      dive.setAltitudeClass(rs.getInt("TAUCHGANG_ALTITUDE"));
      dive.setWarnings(rs.getInt("TAUCHGANG_WARNINGS"));
      dive.setDepthLimit(rs.getInt("TAUCHGANG_DEPTH_LIMIT"));
      dive.setTankWarning(rs.getInt("TANK_WARNING"));
      dive.setTankReserve(rs.getInt("TANK_RESERVE"));
      dive.setWorkSensitivity(rs.getInt("WORK_SENSITIVITY"));
      dive.setDesatBefore(rs.getInt("TAUCHGANG_DESAT_BEFORE"));
      dive.setNoFlyBefore(rs.getInt("TAUCHGANG_NOFLY_BEFORE"));
      dive.setSettings1(rs.getLong("TAUCHGANG_SETTINGS"));
      dive.setDecoTemp(rs.getShort("TAUCHGANG_DECO_TEMPERATURE"));

      dive.setDepthTrend(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TIEFE")));
      dive.setWaterTrend(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TEMPERATURE")));
      dive.setAlarmTrend(ByteUtils.bytesToshorts(rs.getBytes("ALARMS_Z")));
      dive.setRbtTrend(ByteUtils.intsToshorts(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_RBT"))));

      Equipment equipment = new Equipment();
      List<Bottle> bottles = new Vector<Bottle>();
      Bottle bottle = new Bottle();
      bottle.setO2mixture(rs.getInt("TAUCHGANG_O2_MIXTURE"));
      bottle.setStartPressure(rs.getInt("TANK_START"));
      bottle.setEndPressure(rs.getInt("TANK_END"));
      bottle.setPpo2Limit(rs.getInt("TAUCHGANG_PPO2_LIMIT"));
      bottle.setPressureTrend(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TANK_PRESSURE")));
      bottles.add(bottle);
      bottle = new Bottle();
      bottle.setO2mixture(rs.getInt("O2_MIXTURE_2"));
      bottle.setStartPressure(rs.getInt("TANK_2_START"));
      bottle.setEndPressure(rs.getInt("TANK_2_END"));
      bottles.add(bottle);
      bottle = new Bottle();
      bottle.setO2mixture(rs.getInt("O2_MIXTURE_D"));
      bottle.setStartPressure(rs.getInt("TANK_D_START"));
      bottle.setEndPressure(rs.getInt("TANK_D_END"));
      bottles.add(bottle);
      equipment.setBottles(bottles);
      dive.setEquipment(equipment);
      logger.debug("End");
   }

   /**
    * Reads the same fields as readSmartTecSettings but builds one bottle, so makeObject takes the
    * one-bottle branch and rounds its volume.
    */
   private void readSmartZSettings(ResultSet rs, SmartZDive dive) throws SQLException
   {
      logger.debug("Begin");
      dive.setImmersion(DateUtils.getPcTimeToImmersion(rs.getLong("TAUCHGANG_DATE")));
      dive.setMbLevel(rs.getShort("TAUCHGANG_MB_LEVEL"));
      dive.setWarnings(rs.getInt("TAUCHGANG_WARNINGS"));
      dive.setMaxDepth(rs.getInt("TAUCHGANG_MAXIMAL_DEPTH"));
      dive.setDiveTime(rs.getInt("TAUCHGANG_DIVE_TIME"));
      dive.setMinTemp(rs.getShort("TAUCHGANG_MIN_TEMP"));
      dive.setInterval(rs.getInt("TAUCHGANG_INTERVAL"));
      dive.setCnsAfter(rs.getInt("TAUCHGANG_CNS_AFTER"));
      dive.setAltitudeClass(rs.getInt("TAUCHGANG_ALTITUDE"));
      dive.setDepthLimit(rs.getInt("TAUCHGANG_DEPTH_LIMIT"));
      dive.setTankWarning(rs.getInt("TANK_WARNING"));
      dive.setTankReserve(rs.getInt("TANK_RESERVE"));
      dive.setWorkSensitivity(rs.getInt("WORK_SENSITIVITY"));
      dive.setDesatBefore(rs.getInt("TAUCHGANG_DESAT_BEFORE"));
      dive.setNoFlyBefore(rs.getInt("TAUCHGANG_NOFLY_BEFORE"));
      dive.setSettings1(rs.getLong("TAUCHGANG_SETTINGS"));
      dive.setDecoTemp(rs.getShort("TAUCHGANG_DECO_TEMPERATURE"));

      dive.setDepthTrend(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TIEFE")));
      dive.setWaterTrend(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TEMPERATURE")));
      dive.setRbtTrend(ByteUtils.intsToshorts(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_RBT"))));
      dive.setAlarmTrend(ByteUtils.bytesToshorts(rs.getBytes("ALARMS_Z")));

      Equipment equipment = new Equipment();
      List<Bottle> bottles = new Vector<Bottle>();
      Bottle bottle = new Bottle();
      bottle.setO2mixture(rs.getInt("TAUCHGANG_O2_MIXTURE"));
      bottle.setStartPressure(rs.getInt("TANK_START"));
      bottle.setEndPressure(rs.getInt("TANK_END"));
      bottle.setPpo2Limit(rs.getInt("TAUCHGANG_PPO2_LIMIT"));
      bottle.setPressureTrend(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TANK_PRESSURE")));
      bottles.add(bottle);
      equipment.setBottles(bottles);
      dive.setEquipment(equipment);
      logger.debug("End");
   }

   /**
    * Like readSmartZSettings but without debug logging, and the ALARMS_Z bytes are set as they are
    * instead of passing through ByteUtils.bytesToshorts.
    */
   private void readSmartComSettings(ResultSet rs, SmartComDive dive) throws SQLException
   {
      dive.setImmersion(DateUtils.getPcTimeToImmersion(rs.getLong("TAUCHGANG_DATE")));
      dive.setMbLevel(rs.getShort("TAUCHGANG_MB_LEVEL"));
      dive.setWarnings(rs.getInt("TAUCHGANG_WARNINGS"));
      dive.setMaxDepth(rs.getInt("TAUCHGANG_MAXIMAL_DEPTH"));
      dive.setDiveTime(rs.getInt("TAUCHGANG_DIVE_TIME"));
      dive.setMinTemp(rs.getShort("TAUCHGANG_MIN_TEMP"));
      dive.setInterval(rs.getInt("TAUCHGANG_INTERVAL"));
      dive.setCnsAfter(rs.getInt("TAUCHGANG_CNS_AFTER"));
      dive.setAltitudeClass(rs.getInt("TAUCHGANG_ALTITUDE"));
      dive.setDepthLimit(rs.getInt("TAUCHGANG_DEPTH_LIMIT"));
      dive.setTankWarning(rs.getInt("TANK_WARNING"));
      dive.setTankReserve(rs.getInt("TANK_RESERVE"));
      dive.setWorkSensitivity(rs.getInt("WORK_SENSITIVITY"));
      dive.setDesatBefore(rs.getInt("TAUCHGANG_DESAT_BEFORE"));
      dive.setNoFlyBefore(rs.getInt("TAUCHGANG_NOFLY_BEFORE"));
      dive.setSettings1(rs.getLong("TAUCHGANG_SETTINGS"));
      dive.setDecoTemp(rs.getShort("TAUCHGANG_DECO_TEMPERATURE"));

      dive.setDepthTrend(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TIEFE")));
      dive.setWaterTrend(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TEMPERATURE")));
      dive.setAlarmTrend(rs.getBytes("ALARMS_Z"));
      dive.setRbtTrend(ByteUtils.intsToshorts(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_RBT"))));

      Equipment equipment = new Equipment();
      List<Bottle> bottles = new Vector<Bottle>();
      Bottle bottle = new Bottle();
      bottle.setO2mixture(rs.getInt("TAUCHGANG_O2_MIXTURE"));
      bottle.setStartPressure(rs.getInt("TANK_START"));
      bottle.setEndPressure(rs.getInt("TANK_END"));
      bottle.setPpo2Limit(rs.getInt("TAUCHGANG_PPO2_LIMIT"));
      bottle.setPressureTrend(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TANK_PRESSURE")));
      bottles.add(bottle);
      equipment.setBottles(bottles);
      dive.setEquipment(equipment);
   }

   /**
    * Reads no tank warning, reserve or work sensitivity and no RBT trend. The alarm trend comes
    * raw from TAUCHGANG_ALARMS_ATT, and the single bottle gets only mix and ppO2 limit, with no
    * pressures.
    */
   private void readSmartProSettings(ResultSet rs, SmartProDive dive) throws SQLException, NullPointerException
   {
      logger.debug("Begin");
      dive.setImmersion(DateUtils.getPcTimeToImmersion(rs.getLong("TAUCHGANG_DATE")));
      dive.setMbLevel(rs.getShort("TAUCHGANG_MB_LEVEL"));
      dive.setWarnings(rs.getInt("TAUCHGANG_WARNINGS"));
      dive.setMaxDepth(rs.getInt("TAUCHGANG_MAXIMAL_DEPTH"));
      dive.setDiveTime(rs.getInt("TAUCHGANG_DIVE_TIME"));
      dive.setMinTemp(rs.getShort("TAUCHGANG_MIN_TEMP"));
      dive.setInterval(rs.getInt("TAUCHGANG_INTERVAL"));
      dive.setCnsAfter(rs.getInt("TAUCHGANG_CNS_AFTER"));
      dive.setAltitudeClass(rs.getInt("TAUCHGANG_ALTITUDE"));
      dive.setDepthLimit(rs.getInt("TAUCHGANG_DEPTH_LIMIT"));
      dive.setDesatBefore(rs.getInt("TAUCHGANG_DESAT_BEFORE"));
      dive.setNoFlyBefore(rs.getInt("TAUCHGANG_NOFLY_BEFORE"));
      dive.setSettings1(rs.getLong("TAUCHGANG_SETTINGS"));
      dive.setDecoTemp(rs.getShort("TAUCHGANG_DECO_TEMPERATURE"));

      dive.setDepthTrend(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TIEFE")));
      dive.setWaterTrend(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TEMPERATURE")));
      dive.setAlarmTrend(rs.getBytes("TAUCHGANG_ALARMS_ATT"));

      Equipment equipment = new Equipment();
      List<Bottle> bottles = new Vector<Bottle>();
      Bottle bottle = new Bottle();
      bottle.setO2mixture(rs.getInt("TAUCHGANG_O2_MIXTURE"));
      bottle.setPpo2Limit(rs.getInt("TAUCHGANG_PPO2_LIMIT"));
      bottles.add(bottle);
      equipment.setBottles(bottles);
      dive.setEquipment(equipment);
      logger.debug("End");
   }

   /**
    * Adds the UTC difference and air temperature to the fields readSmartProSettings reads. The
    * offset goes through integer division: 1800000/500 = 3600, and 3600/1800 = 2, while 1799999
    * gives 3599 and then 1, before the cast to byte.
    */
   private void readAladin13Settings(ResultSet rs, Aladin13Dive dive) throws SQLException
   {
      logger.debug("Begin");
      dive.setImmersion(DateUtils.getPcTimeToImmersion(rs.getLong("TAUCHGANG_DATE")));
      dive.setUtcDifference((byte)(rs.getInt("TIME_OFFSET") / 500 / 1800));
      dive.setWarnings(rs.getInt("TAUCHGANG_WARNINGS"));
      dive.setMbLevel(rs.getShort("TAUCHGANG_MB_LEVEL"));
      dive.setMaxDepth(rs.getInt("TAUCHGANG_MAXIMAL_DEPTH"));
      dive.setDiveTime(rs.getInt("TAUCHGANG_DIVE_TIME"));
      dive.setMinTemp(rs.getShort("TAUCHGANG_MIN_TEMP"));
      dive.setAirTemp(rs.getShort("AIR_TEMP"));
      dive.setInterval(rs.getInt("TAUCHGANG_INTERVAL"));
      dive.setCnsAfter(rs.getInt("TAUCHGANG_CNS_AFTER"));
      dive.setAltitudeClass(rs.getInt("TAUCHGANG_ALTITUDE"));
      dive.setDepthLimit(rs.getInt("TAUCHGANG_DEPTH_LIMIT"));
      dive.setDesatBefore(rs.getInt("TAUCHGANG_DESAT_BEFORE"));
      dive.setNoFlyBefore(rs.getInt("TAUCHGANG_NOFLY_BEFORE"));
      dive.setSettings1(rs.getLong("TAUCHGANG_SETTINGS"));
      dive.setDecoTemp(rs.getShort("TAUCHGANG_DECO_TEMPERATURE"));

      dive.setDepthTrend(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TIEFE")));
      dive.setWaterTrend(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TEMPERATURE")));
      dive.setAlarmTrend(rs.getBytes("TAUCHGANG_ALARMS_ATT"));

      Equipment equipment = new Equipment();
      List<Bottle> bottles = new Vector<Bottle>();
      Bottle bottle = new Bottle();
      bottle.setO2mixture(rs.getInt("TAUCHGANG_O2_MIXTURE"));
      bottle.setPpo2Limit(rs.getInt("TAUCHGANG_PPO2_LIMIT"));
      bottles.add(bottle);
      equipment.setBottles(bottles);
      dive.setEquipment(equipment);
      logger.debug("End");
   }

   /**
    * Adds the maximum temperature to the Aladin13 fields and builds three bottles that all take
    * the same TAUCHGANG_PPO2_LIMIT column and have no pressures.
    */
   private void readAladin20Settings(ResultSet rs, Aladin20Dive dive) throws SQLException
   {
      logger.debug("Begin");
      dive.setImmersion(DateUtils.getPcTimeToImmersion(rs.getLong("TAUCHGANG_DATE")));
      dive.setUtcDifference((byte)(rs.getInt("TIME_OFFSET")/500/1800));
      dive.setWarnings(rs.getInt("TAUCHGANG_WARNINGS"));
      dive.setMbLevel(rs.getShort("TAUCHGANG_MB_LEVEL"));
      dive.setMaxDepth(rs.getInt("TAUCHGANG_MAXIMAL_DEPTH"));
      dive.setDiveTime(rs.getInt("TAUCHGANG_DIVE_TIME"));
      dive.setMaxTemp(rs.getShort("DIVE_MAXTEMP"));
      dive.setMinTemp(rs.getShort("TAUCHGANG_MIN_TEMP"));
      dive.setAirTemp(rs.getShort("AIR_TEMP"));
      dive.setInterval(rs.getInt("TAUCHGANG_INTERVAL"));
      dive.setCnsAfter(rs.getInt("TAUCHGANG_CNS_AFTER"));
      dive.setAltitudeClass(rs.getInt("TAUCHGANG_ALTITUDE"));
      dive.setDepthLimit(rs.getInt("TAUCHGANG_DEPTH_LIMIT"));
      dive.setDesatBefore(rs.getInt("TAUCHGANG_DESAT_BEFORE"));
      dive.setNoFlyBefore(rs.getInt("TAUCHGANG_NOFLY_BEFORE"));
      dive.setSettings1(rs.getLong("TAUCHGANG_SETTINGS"));
      dive.setDecoTemp(rs.getShort("TAUCHGANG_DECO_TEMPERATURE"));

      dive.setDepthTrend(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TIEFE")));
      dive.setWaterTrend(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TEMPERATURE")));
      dive.setAlarmTrend(rs.getBytes("TAUCHGANG_ALARMS_ATT"));


      Equipment equipment = new Equipment();
      List<Bottle> bottles = new Vector<Bottle>();
      Bottle bottle = new Bottle();
      bottle.setO2mixture(rs.getInt("TAUCHGANG_O2_MIXTURE"));
      bottle.setPpo2Limit(rs.getInt("TAUCHGANG_PPO2_LIMIT"));
      bottles.add(bottle);
      bottle = new Bottle();
      bottle.setO2mixture(rs.getInt("O2_MIXTURE_2"));
      bottle.setPpo2Limit(rs.getInt("TAUCHGANG_PPO2_LIMIT"));
      bottles.add(bottle);
      bottle = new Bottle();
      bottle.setO2mixture(rs.getInt("O2_MIXTURE_D"));
      bottle.setPpo2Limit(rs.getInt("TAUCHGANG_PPO2_LIMIT"));
      bottles.add(bottle);
      equipment.setBottles(bottles);
      dive.setEquipment(equipment);
      logger.debug("End");
   }

   /**
    * Combines the SmartTec fields and three-bottle layout with the UTC difference and maximum
    * temperature; ALARMS_Z is set as raw bytes, as in readSmartComSettings.
    */
   private void readGalileoSettings(ResultSet rs, GalileoDive dive) throws SQLException
   {
      dive.setImmersion(DateUtils.getPcTimeToImmersion(rs.getLong("TAUCHGANG_DATE")));
      dive.setUtcDifference((byte)(rs.getInt("TIME_OFFSET")/500/1800));
      dive.setMbLevel(rs.getShort("TAUCHGANG_MB_LEVEL"));
      dive.setDiveTime(rs.getInt("TAUCHGANG_DIVE_TIME"));
      dive.setMaxTemp(rs.getShort("DIVE_MAXTEMP"));
      dive.setMinTemp(rs.getShort("TAUCHGANG_MIN_TEMP"));
      dive.setMaxDepth(rs.getInt("TAUCHGANG_MAXIMAL_DEPTH"));
      dive.setInterval(rs.getInt("TAUCHGANG_INTERVAL"));
      dive.setCnsAfter(rs.getInt("TAUCHGANG_CNS_AFTER"));
      dive.setAltitudeClass(rs.getInt("TAUCHGANG_ALTITUDE"));
      dive.setWarnings(rs.getInt("TAUCHGANG_WARNINGS"));
      dive.setDepthLimit(rs.getInt("TAUCHGANG_DEPTH_LIMIT"));
      dive.setTankWarning(rs.getInt("TANK_WARNING"));
      dive.setTankReserve(rs.getInt("TANK_RESERVE"));
      dive.setWorkSensitivity(rs.getInt("WORK_SENSITIVITY"));
      dive.setDesatBefore(rs.getInt("TAUCHGANG_DESAT_BEFORE"));
      dive.setNoFlyBefore(rs.getInt("TAUCHGANG_NOFLY_BEFORE"));
      dive.setSettings1(rs.getLong("TAUCHGANG_SETTINGS"));
      dive.setDecoTemp(rs.getShort("TAUCHGANG_DECO_TEMPERATURE"));

      dive.setDepthTrend(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TIEFE")));
      dive.setWaterTrend(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TEMPERATURE")));
      dive.setAlarmTrend(rs.getBytes("ALARMS_Z"));
      dive.setRbtTrend(ByteUtils.intsToshorts(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_RBT"))));

      Equipment equipment = new Equipment();
      List<Bottle> bottles = new Vector<Bottle>();
      Bottle bottle = new Bottle();
      bottle.setO2mixture(rs.getInt("TAUCHGANG_O2_MIXTURE"));
      bottle.setStartPressure(rs.getInt("TANK_START"));
      bottle.setEndPressure(rs.getInt("TANK_END"));
      bottle.setPpo2Limit(rs.getInt("TAUCHGANG_PPO2_LIMIT"));
      bottle.setPressureTrend(ByteUtils.bytesToIntsForDB(rs.getBytes("TAUCHGANG_TANK_PRESSURE")));
      bottles.add(bottle);
      bottle = new Bottle();
      bottle.setO2mixture(rs.getInt("O2_MIXTURE_2"));
      bottle.setStartPressure(rs.getInt("TANK_2_START"));
      bottle.setEndPressure(rs.getInt("TANK_2_END"));
      bottles.add(bottle);
      bottle = new Bottle();
      bottle.setO2mixture(rs.getInt("O2_MIXTURE_D"));
      bottle.setStartPressure(rs.getInt("TANK_D_START"));
      bottle.setEndPressure(rs.getInt("TANK_D_END"));
      bottles.add(bottle);
      equipment.setBottles(bottles);
      dive.setEquipment(equipment);
   }
}
