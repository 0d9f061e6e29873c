package de.dalsavik.jtrak.app;

import de.dalsavik.jtrak.JTrakConstants;
import de.dalsavik.jtrak.gui.MainFrame;
import de.dalsavik.jtrak.gui.StartPane;
import de.dalsavik.jtrak.logging.JTrakLog;
import de.dalsavik.jtrak.model.LogbuchManager;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Einfache (Windows) Starter-Klasse für JTrak 
 *
 */
public class JTrakWindows {
    private static Logger logger = Logger.getLogger(JTrakWindows.class);
    
    public static void main(String[] args) {
    	JTrakConstants.init();
    	try {
			// A failed logging setup is printed and does not stop startup.
			JTrakLog.initLog();
		} catch (IOException e) {
			e.printStackTrace();
		}

		
       final StartPane splash = new StartPane();
 
       // Any failure creating the logbook manager or main frame is only printed, and the splash is
       // still hidden afterwards.
       try {
       	LogbuchManager logbuchManager = LogbuchManager.createLogbuchManager();
       	
           new MainFrame(logbuchManager);
       } catch(Exception ioe) {
           ioe.printStackTrace();
       }
        
       // Erst aufraeumen wenn Windows offen ist
       splash.setVisible(false);
    }
}
