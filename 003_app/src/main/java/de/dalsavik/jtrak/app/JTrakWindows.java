/*
 * Starts the application by setting up constants and logging, showing a splash pane, then opening
 * the database session, updating the schema, preparing the logbook manager and showing the main
 * frame. The frame is added as an observer of the logbook manager before startup is called on the
 * manager.
 */
package de.dalsavik.jtrak.app;

import de.dalsavik.jtrak.gui2.JTrakFrame;
import de.dalsavik.jtrak.gui2.StartPane;
import de.dalsavik.jtrak.logging.JTrakLog;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.dz.SessionManager;
import de.dalsavik.jtrak.update.DBUpdater;
import de.dalsavik.jtrak.util.JTrakConstants;

import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Einfache (Windows) Starter-Klasse für JTrak 
 *
 */
public class JTrakWindows {
    private static Logger logger = Logger.getLogger(JTrakWindows.class);
    
    public static void main(String[] args) {
    	JTrakConstants.init();
    	// A logging setup failure only prints its stack trace, and startup goes on.
    	try {
			JTrakLog.initLog();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
       final StartPane splash = new StartPane();
 
       // A failure opening the database, the logbook manager or the main frame is logged and
       // shown, and the program ends.
       JTrakFrame frame = null;
       try {
       	// This is called only for its side effect, and its return value is dropped, so the session
       	// exists before the schema update runs.
       	SessionManager.getSessionManager();
       	DBUpdater.updateToVersion();
       	LogbookManager logbookManager = LogbookManager.getInstance();
       	// The returned firmware version is not used here.
       	logbookManager.getLatestG2FirmwareVersion();
       	
           frame = new JTrakFrame();
           logbookManager.addObserver(frame);
           logbookManager.startup();
           frame.setVisible(true);
       } catch(Exception ioe) {
           ioe.printStackTrace();
           logger.fatal("JTrak startup failed", ioe);
           splash.setVisible(false);
           JOptionPane.showMessageDialog(null, "JTrak could not be started:\n" + ioe, "JTrak",
                   JOptionPane.ERROR_MESSAGE);
           System.exit(1);
       }
        
       // Erst aufraeumen wenn Windows offen ist
       splash.setVisible(false);
       // The QR info is shown only once a frame has been created, after the splash pane is hidden.
       if (frame != null) LogbookManager.getInstance().showQrInfo();
    }
}
