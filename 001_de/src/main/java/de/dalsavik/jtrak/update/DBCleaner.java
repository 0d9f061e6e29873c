/*
 * Moves all logbook data out of the local database into .asd files and then empties the database,
 * but only when the main folder holds no .asd file yet. ExportAllDeleteAll gets its folders from
 * DBConstants. If no locations are stored, it writes a DBok.asd marker so later calls skip the
 * work. Otherwise, once the user confirms, it exports each logbook that has dives twice through
 * the LogbookManager, renames the database script to a backup, and deletes logbooks, sites and
 * locations. The deprecated workSites instead deletes only sites with placeholder names that no
 * dive refers to.
 */
package de.dalsavik.jtrak.update;

import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.dz.Persistor;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Location;
import de.dalsavik.jtrak.persistence.entities.Logbook;
import de.dalsavik.jtrak.persistence.entities.Site;
import de.dalsavik.jtrak.util.TCUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.hibernate.MappingException;

/**
 * Exports all logbooks and clears the database.
 */
public class DBCleaner {

    //logging
    public static Logger logger = Logger.getLogger(DBCleaner.class);

    /**
     * Exports every logbook to .asd files and deletes logbooks, sites and locations from the DB.
     * @param persistor Persistor
     * @param facade LogbookManager
     */

    public static void ExportAllDeleteAll(Persistor persistor, LogbookManager facade) throws MappingException, IOException {
        // getMainFolder runs the one-time folder setup on first use and throws IOException if the
        // folder can't be created, read or written, so the method fails here before any dialog is
        // shown.
        File dir = new File(DBConstants.getMainFolder());
        File[] asdList = dir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                return filename.endsWith(".asd");
            }
        });
        // Any .asd file in the main folder, whether the DBok.asd marker or a logbook copy exported
        // by an earlier run, makes the whole method do nothing.
        if (asdList.length <= 0) {
            List<Location> loc = null;
            loc = persistor.getLocations();
            if (loc.size() == 0) {
                // no locations: mark the DB as virgin with MAIN_DIR//DBok.asd
                BufferedWriter writer = null;
                try {
                    // The marker name ends in .asd on purpose, so the filter above finds it on the
                    // next call and the location check is not repeated.
                    File ivFileMarked = new File(DBConstants.getMainFolder() + "//DBok.asd");
                    writer = new BufferedWriter(new FileWriter(ivFileMarked));
                    writer.write("DB virgin");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        writer.close();
                    } catch (Exception e) {
                    }
                }

            } else if (loc.size() > 0) {
                // locations present: after confirmation export all data and delete it from the DB
                if (JOptionPane.showConfirmDialog(null, Resources.getString("messages.optimizeDB"), Resources.getString("messages.jtrak.info"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION) {

                    List<File> tempList = new ArrayList<File>();
                    List<Logbook> lb_all = null;
                    List<Site> si = null;
                    List<Dive> di_all = null;

                    // Logbooks, sites and dives are all read before anything is deleted, so the
                    // loops below work on this snapshot; the location list read earlier is reused
                    // for the final deletions.
                    lb_all = persistor.getLogbooks();
                    si = persistor.getSites();
                    di_all = persistor.getAllDives();

                    //exports every logbook to a file and delete everything
                    if (lb_all.size() > 0) {
                        logger.debug("lb_all.size()>0");
                        for (int i = 0; i < lb_all.size(); i++) {
                            // The facade must be switched first because getNumberOfDives and
                            // exportToTTCEFile act on its current logbook; a logbook with no dives
                            // is not exported but is still deleted in the second step.
                            facade.setCurrentLog(lb_all.get(i));
                            if (facade.getCurrentLog().getNumberOfDives() > 0) {
                                try {
                                    // The 1-based position is appended so equal names still give
                                    // distinct files, e.g. logbooks 1 and 3 both named Red Sea
                                    // become Red Sea 1.asd and Red Sea 3.asd.
                                    String name = lb_all.get(i).getName() + " " + (i + 1) + ".asd";

                                    //copy of the logbook as .asd file in the JTrak folder
                                    File ivFileDB = new File(DBConstants.getMainFolder() + "//" + name);
                                    //export path on the desktop
                                    String path = Resources.getString("mf.txt.mylogbooks") + " " + Resources.getString("mf.title");
                                    // The export folder lies under the user's home Desktop, is
                                    // named from two resource strings, and is created together
                                    // with any missing parent folders.
                                    path = System.getProperty("user.home") + "//" + "Desktop" + "//" + path;
                                    File projDir = new File(path);
                                    if (!projDir.exists()) {
                                        //create paths
                                        projDir.mkdirs();
                                    }

                                    File ivFile = new File(path + "//" + name);

                                    // The desktop copy is written first; an IOException from
                                    // either export reaches the handler below, which leaves the
                                    // method before anything in the database is changed.
                                    facade.exportToTTCEFile(ivFile);
                                    logger.debug("exportToTTCEFile(ivFile)");

                                    // This second copy lands in the main folder, so the .asd check
                                    // at the top also skips the routine on every later call.
                                    facade.exportToTTCEFile(ivFileDB);
                                    logger.debug("exportToTTCEFile(ivFileDB)");

                                    tempList.add(ivFile);


                                } catch (IOException e) {
                                    // A failed export shows a message and ends the routine, so
                                    // nothing is deleted from the database.
                                    JOptionPane.showMessageDialog(null, Resources.getString("messages.optimizeDB_failed"));
                                    return;
                                }
                            } else {
                                logger.debug("getCurrentLog().getNumberOfDives()=0)");
                            }
                        }

                        //2)second step: back up jtrak.script in MAIN_DIR//DB_V4//
                        File origDB = new File(DBConstants.getMainFolder() + "//DB_V4//jtrak.script");
                        File backupDB = new File(DBConstants.getMainFolder() + "//DB_V4//jtrak_backup.script");
                        // Deletion only proceeds if the script file could be renamed to the backup
                        // name; if renameTo returns false, for example because the file is
                        // missing, a failure message is shown and nothing is deleted.
                        boolean success = origDB.renameTo(backupDB);

                        if (success) {
                            logger.debug("origDB.renameTo(backupDB) OK");
                            try {
                                //deletes all logbooks, sites and locations
                                for (int i = 0; i < lb_all.size(); i++) {
                                    // Logbooks are deleted first, then sites, then locations; each
                                    // site's location id is set to 0 before the site is deleted,
                                    // which detaches it from the location removed after it.
                                    facade.deleteObject(lb_all.get(i));
                                }
                                for (int j = 0; j < si.size(); j++) {
                                    si.get(j).setLocationId(0L);
                                    facade.deleteObject(si.get(j));
                                }
                                for (int j = 0; j < loc.size(); j++) {
                                    facade.deleteObject(loc.get(j));
                                }
                                JOptionPane.showMessageDialog(null, Resources.getString("messages.optimizeDB_ok"), Resources.getString("messages.jtrak.info"), JOptionPane.WARNING_MESSAGE);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If any deletion throws, the rest are skipped, the property files
                                // in the DB_V4 folder are removed through deleteDb4PropertyFile,
                                // and the renamed backup script stays in place.
                                logger.error("clean DB failed - exception while deleting lbs, sites, locations");
                                //on error the property files of DB_V4 are deleted
                                DBConstants.deleteDb4PropertyFile();
                                JOptionPane.showMessageDialog(null, Resources.getString("messages.optimizeDB_ok"), Resources.getString("messages.jtrak.info"), JOptionPane.WARNING_MESSAGE);
                            }
                        } else {
                            JOptionPane.showMessageDialog(null, Resources.getString("messages.optimizeDB_failed"));
                        }
                    }
                }
            }
        }


    }

    /**
     * Deletes a site only when its location name is one of the TCUtils placeholders NONE, NIL or
     * EMPTY, or the site name equals NONE, and no dive in di_all refers to the site's id. The
     * single | evaluates all four comparisons every time. The dive scan does not stop at a match;
     * every non-matching site id is logged along the way.
     */
    @Deprecated
    private void workSites(Persistor persistor, List<Site> si, List<Dive> di_all, LogbookManager facade) throws IOException {
        for (int i = 0; i < si.size(); i++) {
            //1)Step - for all sites get its locations
            String LocName = si.get(i).getLocation().getName();
            logger.info("Site : " + si.get(i).getName());
            logger.info(i + " Location : " + LocName);
            if (TCUtils.NONE.equals(LocName) | TCUtils.NIL.equals(LocName) | TCUtils.EMPTY.equals(LocName) | TCUtils.NONE.equals(si.get(i).getName())) {
                //2) Step - is a site in use?
                long siteID = si.get(i).getId();
                logger.info("Site to check: " + si.get(i).getName());
                //flag site is in use or not
                boolean isUsed = false;
                for (int n = 0; n < di_all.size(); n++) {
                    if (siteID == di_all.get(n).getSite().getId()) {
                        isUsed = true;
                    } else {
                        logger.info("id not used: " + di_all.get(n).getSite().getId());
                    }
                }
                if (!isUsed) {
                    logger.debug("Delete: " + si.get(i).getName());
                    logger.debug("Delete: " + si.get(i).getId());
                    si.get(i).setLocationId(0L);
                    facade.deleteObject(si.get(i));
                } else {
                    logger.debug("Site is in use: " + si.get(i).getName());
                }
            }
        }

    }
}
