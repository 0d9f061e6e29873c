/*
 * Brings the stored database schema and data up to the application version at start-up.
 * updateToVersion reads the version row and treats a missing row as 1.1.8. When versionCompare
 * shows that the stored version is older, it runs the numbered steps through update. Of those
 * steps, only step 1 does any work: it rebuilds every logbook's dives from their dive-computer
 * data in update_130. The shared fields dbVersion and migrationFailed carry the stored version
 * into the step switch and carry the step's failure back to updateHibernate, which writes the new
 * version row only when no step failed.
 */
package de.dalsavik.jtrak.update;

import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.dc.divereaders.DiveFactory;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.persistence.dz.Persistor;
import de.dalsavik.jtrak.persistence.dz.SessionManager;
import de.dalsavik.jtrak.persistence.entities.Bottle;
import de.dalsavik.jtrak.persistence.entities.DBVersion;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.DiveDC;
import de.dalsavik.jtrak.persistence.entities.GalileoDive;
import de.dalsavik.jtrak.persistence.entities.Logbook;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.util.GUIUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.hibernate.MappingException;
import org.hibernate.Session;

/**
 * This class is used to update the DB.
 */
public class DBUpdater {
    
    private static Logger logger = Logger.getLogger(DBUpdater.class);
    
    //Update instruction mappers
    private static final int UPDATE_DB_1_2_3 = 0;
    private static final int UPDATE_DB_1_3_1 = 1;
    /**
     * Equals UPDATE_DB_1_3_1, so the loop in updateHibernate runs step 1 only; a new step needs
     * its own constant, a case in update, and a raised value here.
     */
    private static final int UPDATE_DB_LATEST = 1;
    
    //JTrak versions/prefix
    private static final String appVersion = "1.3.1";
    /**
     * Set by updateToVersion before any step runs and read again by the re-check in update.
     */
    private static String dbVersion = "";
    /**
     * Set only by update_130's catch block; updateHibernate resets it before the steps and reads
     * it after them.
     */
    private static boolean migrationFailed = false;

    /**
     * Reads the stored DB version and runs the pending updates.
     * 
     * @throws MappingException
     * @throws IOException
     */
    public static void updateToVersion() throws MappingException,
            IOException {
        
    	SessionManager sessionMgr = SessionManager.getSessionManager();
		Session session = sessionMgr.getSession();
		
		// Only the first row is read; updateHibernate writes its row with id 0.
		List<DBVersion> version = session.createQuery("from DBVersion").list();
		
		// An empty table counts as 1.1.8, which is older than appVersion, so the re-check in
		// update passes.
		dbVersion = (version.size()>0) ? version.get(0).getVersion() : "1.1.8";

        // With no version row, step 0 (a log line only) runs first and the version comparison is
        // skipped.
        if (version.size() == 0) {
        	update(UPDATE_DB_1_2_3);
            updateHibernate();
        } else {

            // Example: a stored "1.3.1" gives versionCompare("1.3.1", "1.3.1") = 0, so nothing
            // runs and no row is written.
            if (updatePending(dbVersion, appVersion)) {
                updateHibernate();
            }
        }
    }

    /**
     * 
     * This Method updates the DB to the latest version.
     * 
     * @throws MappingException
     * @throws IOException
     */
	private static void updateHibernate()
			throws MappingException, IOException {

		migrationFailed = false;
		// Starts at 1, so step 0 runs only from the empty-table branch in updateToVersion.
		for (int i = 1; i <= UPDATE_DB_LATEST; i++) {
			update(i);
		}
		// Returning here keeps the old version row, so the migration is attempted again at the
		// next start.
		if (migrationFailed) {
			return;
		}
		
		DBVersion dbversion = new DBVersion();
		dbversion.setId(Long.valueOf(0));
		dbversion.setVersion(appVersion);
		
		Persistor persistor = Persistor.getInstance();
		persistor.persistObject(dbversion);
	}

    /**
     * 
     * Updates can be loaded step by step.
     * 
     * @param updInst
     *            UpdateInstructions
     */
	private static void update(int updInst) {

		try {
			switch (updInst) {
			case UPDATE_DB_1_2_3:
				logger.debug("update to 1.2.3");
				break;
			case UPDATE_DB_1_3_1:
				if (updatePending(dbVersion, appVersion)) {
					logger.debug("update to 1.3.1");
					update_130();
				}

				break;
			}
		} catch (MappingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
    /**
     * Adds Logbooks to Database
     * @throws MappingException
     * @throws IOException
     */
    @SuppressWarnings("unused")
	private static void update_123() throws MappingException, IOException {

        try {

			if (BaseModelDBBroker.tablesExist()) {
				Persistor persistor = Persistor.getInstance();
				@SuppressWarnings("unchecked")
				Vector<Logbook> logbooks = (Vector<Logbook>) BaseModelDBBroker.getAllObjectsOfType(Logbook.class);
				if (logbooks != null) {
					for (int i = 0; i < logbooks.size(); i++) {
						persistor.persistObject(logbooks.get(i));
					}
				}
			}
		} finally {
			DBBrokerConnection.getInstance().close();
		}
    }

    /**
     * Fills missing bottle and dive columns and rebuilds the dives of all
     * logbooks from their stored dive computer data.
     * 
     * @throws MappingException
     * @throws IOException
     */
	private static void update_130() throws MappingException, IOException {

		Session session = null;
		try {
			Persistor persistor = Persistor.getInstance();
			SessionManager manager = SessionManager.getSessionManager();
			session = manager.getSession();

			Options opt = persistor.getOptions();

			// Without an Options row the step returns before the dialog, the backup or any change,
			// and migrationFailed stays false, so updateHibernate still records the new version.
			if (opt == null)
				return;

			JOptionPane.showMessageDialog(null,
					Resources.getString("messages.db_migration"),
					Resources.getString("messages.jtrak.info"),
					JOptionPane.WARNING_MESSAGE);

			// The copy is taken before the SQL updates below change any rows.
			backupDatabase();

			// Replaces NULL with '0' in the bottle and dive columns before the logbooks are loaded
			// and rewritten below.
			session.createSQLQuery(
					"UPDATE T_BOTTLE SET BOTTLE_TANKNO = '0' WHERE BOTTLE_TANKNO IS NULL;")
					.executeUpdate();
			session.createSQLQuery(
					"UPDATE T_BOTTLE SET BOTTLE_HEMIXTURE = '0' WHERE BOTTLE_HEMIXTURE IS NULL;")
					.executeUpdate();
			session.createSQLQuery(
					"UPDATE T_BOTTLE SET BOTTLE_PPO2MINLIMIT = '0' WHERE BOTTLE_PPO2MINLIMIT IS NULL;")
					.executeUpdate();
			session.createSQLQuery(
					"UPDATE T_DIVE SET GALILEOTYPE = '0' WHERE GALILEOTYPE IS NULL;")
					.executeUpdate();

			// Closed before the logbooks are loaded through Persistor; the finally block closes
			// the session only if an exception came before this line.
			session.close();

			List<Logbook> logbook = persistor.getLogbooks();

			if (logbook != null) {

				for (int i = 0; i < logbook.size(); i++) {
					for (int j = 0; j < logbook.get(i).getDives().size(); j++) {

						// Every dive is cast to DiveDC; a dive of another type throws
						// ClassCastException, which the catch below turns into a failed migration.
						byte[] binary = ((DiveDC) logbook.get(i).getDives().get(j))
								.getDcData();
						byte devType = ((DiveDC) logbook.get(i).getDives().get(j))
								.getDevice();
						long devId = ((DiveDC) logbook.get(i).getDives().get(j))
								.getDeviceID();

						// When the factory returns null, the stored dive is left completely
						// unchanged, including its apnea value.
						Dive newDive = DiveFactory.createDive(devType, devId,
								binary);

						if (newDive != null) {

							List<Bottle> oldBottle = ((Dive) logbook.get(i).getDives()
									.get(j)).getEquipment().getBottles();
							List<Bottle> newBottle = new ArrayList<>();

							for (int k = 0; k < oldBottle.size(); k++) {
								// Keeps only bottles with an oxygen share or a start pressure,
								// numbering each by its old position: old bottles [empty, 32 % at
								// 200] give one bottle with tank number 2.
								if (oldBottle.get(k).getO2mixture() > 0
										|| oldBottle.get(k).getStartPressure() > 0) {

									Bottle b = new Bottle();

									b.setO2mixture(oldBottle.get(k)
											.getO2mixture());
									b.setStartPressure(oldBottle.get(k)
											.getStartPressure());
									b.setEndPressure(oldBottle.get(k)
											.getEndPressure());
									b.setTankNo(k + 1);

									newBottle.add(b);
								}
							}

							// Dives decoded as 16-tissue or trimix are decoded again as device
							// type 25 and replace the stored dive; newBottle is not used on this
							// path.
							if (DiveDictionary.is16Tissue(newDive)
									|| DiveDictionary.isTrimix(newDive)) {

								// re-read the dive with device type 25
								Dive tmxDive = DiveFactory
										.createDive(
												(byte) 25,
												((DiveDC) logbook.get(i).getDives()
														.get(j)).getDeviceID(),
												((DiveDC) logbook.get(i).getDives()
														.get(j)).getDcData());

								Dive oldDive = (Dive) logbook.get(i).getDives().get(j);

								// The replacement goes into the logbook's list, while oldDive
								// still holds the user-entered equipment, comment, site and
								// conditions copied back below; the bottles come from the
								// re-decoded dive.
								logbook.get(i).getDives()
										.set(j, tmxDive);

								oldBottle = tmxDive.getEquipment()
										.getBottles();
								((Dive) logbook.get(i).getDives().get(j))
										.setEquipment(oldDive.getEquipment());
								((Dive) logbook.get(i).getDives().get(j)).getEquipment()
										.setBottles(oldBottle);
								((Dive) logbook.get(i).getDives().get(j))
										.setComment(oldDive.getComment());

								persistor.getSites();

								((Dive) logbook.get(i).getDives().get(j))
										.setSite(oldDive.getSite());
								((Dive) logbook.get(i).getDives().get(j))
										.setTemperature(oldDive.getTemperature());
								((Dive) logbook.get(i).getDives().get(j))
										.setVisibility(oldDive.getVisibility());
								((Dive) logbook.get(i).getDives().get(j))
										.setVote(oldDive.getVote());
								((Dive) logbook.get(i).getDives().get(j))
										.setWeather(oldDive.getWeather());
							} else {
								// Kept bottles win over the decoded ones; only when none qualify
								// are the bottles of the freshly decoded dive used.
								if (newBottle.size() > 0) {
									((Dive) logbook.get(i).getDives().get(j))
											.getEquipment()
											.setBottles(newBottle);
									// For any device type other than 19, both the stored dive and
									// the decoded dive must be GalileoDive, or the cast fails the
									// migration.
									if (devType != 19)
										((GalileoDive) logbook.get(i)
												.getDives().get(j))
												.setGalileoType(((GalileoDive) newDive)
														.getGalileoType());
								} else {
									((Dive) logbook.get(i)
											.getDives()
											.get(j))
											.getEquipment()
											.setBottles(
													newDive.getEquipment()
															.getBottles());
									if (devType != 19)
										((GalileoDive) logbook.get(i)
												.getDives().get(j))
												.setGalileoType(((GalileoDive) newDive)
														.getGalileoType());
								}
							}
							((Dive) logbook.get(i).getDives().get(j))
									.setApnea(newDive.getApnea());
						}
					}
				}

				// Logbooks are persisted only after every dive has been rebuilt, so an exception
				// partway through persists none of them.
				if (logbook != null) {
					for (int i = 0; i < logbook.size(); i++) {
						persistor.persistObject(logbook.get(i));
					}
				}

			}
		} catch (Exception e) {

			// The flag stops updateHibernate from recording the new version.
			migrationFailed = true;
			JOptionPane.showMessageDialog(null, Resources
					.getString("messages.db_migration_failed")
					+ e.getMessage()
					+ "\n\n"
					+ Resources
							.getString("messages.db_migration_customer_service"),
					Resources.getString("messages.jtrak.warning"),
					JOptionPane.ERROR_MESSAGE);

		} finally {
			if (session != null && session.isOpen()) {
				session.close();
			}
		}

	}

    /**
     * 
     * @param src
     * @param dest
     * @return boolean
     */
    private static boolean updatePending(String src, String dest) {
        // True when dest is newer: updatePending("1.2.3", "1.3.1") calls versionCompare("1.3.1",
        // "1.2.3"), which returns 1.
        return versionCompare(dest, src) > 0; 
    }
    
    /**
     * This method compares two versions
     */
    private static Integer versionCompare(String str1, String str2) {
        // Returns -1, 0 or 1: equal leading parts are skipped, and the first differing part
        // decides; "1.3.1" against "1.2.3" stops at index 1 and compares 3 with 2.
        String[] vals1 = str1.split("\\.");
        String[] vals2 = str2.split("\\.");
        int i = 0;

        // set index to first mismatched element

        while (i < vals1.length && i < vals2.length && vals1[i].equals(vals2[i])) {
            i++;
        }

        // compare first mismatched elements
        
        if (i < vals1.length && i < vals2.length) {
            // Parts are compared as integers, so "1.10" is newer than "1.9"; a part that is not a
            // number makes Integer.valueOf throw NumberFormatException.
            Integer diff = Integer.valueOf(vals1[i].toString()).compareTo(Integer.valueOf(vals2[i].toString()));
            return Integer.signum(diff);
        } else {
            // the strings are equal or one string is a substring of the other
            // e.g. "1.2.3" = "1.2.3" or "1.2.3" < "1.2.3.4"
            return Integer.signum(vals1.length - vals2.length);
        }
    }

	/**
	 * Called from update_130 after the warning dialog and before the SQL updates, so the copy
	 * holds the script as it was before migrating.
	 */
	private static void backupDatabase() {

		File origDB = null;
		File backupDB = null;
		try {
			// The copy is made only when jtrak.script exists as a file and no backup exists yet, so
			// a migration retried after a failure keeps the copy taken before the first attempt.
			// Copy errors are printed and the migration continues.
			origDB = new File(DBConstants.getMainFolder() + "//DB_V4//jtrak.script");

			backupDB = new File(DBConstants.getMainFolder() + "//DB_V4//jtrak_backup_1v30.script");

			if (origDB.exists() && !origDB.isDirectory() && !backupDB.exists()) {
				GUIUtils.copyFile(origDB, backupDB);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
