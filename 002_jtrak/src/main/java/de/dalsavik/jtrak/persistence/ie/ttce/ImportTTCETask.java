/*
 * Imports the dives of a TTCE file into the current logbook profile as a task. runTask reads the
 * whole file into memory, hands the bytes to TTCEParser, adds every returned dive to the profile
 * and then stores the profile once. Any failure is logged and shown in an error dialog instead of
 * being thrown. init only sets the labels of the progress listener.
 */
package de.dalsavik.jtrak.persistence.ie.ttce;

import de.dalsavik.jtrak.dc.base.Dive;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbuchManager;
import de.dalsavik.jtrak.taskmanager.ProgressListener;
import de.dalsavik.jtrak.taskmanager.Task;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class ImportTTCETask implements Task {

    private static   Logger		logger		= Logger.getLogger(TTCEParser.class);

    File ivFile = null;	
    ProgressListener ivListener = null;
    TTCEParser iv_parser = null;
    
    public ImportTTCETask(File pvFile) {
        ivFile = pvFile;
    }
    
    public void runTask() {
        try {
            
            FileInputStream fis = new FileInputStream(ivFile);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try {
                // Copies the file one byte at a time for as long as available() reports bytes
                // left.
                while (fis.available()>0) {
                    bos.write(fis.read());
                }
            } finally {
                fis.close();
            }
            // The parser works on the in-memory copy, so the file is already closed before parsing
            // starts.
            iv_parser = new TTCEParser(bos.toByteArray(), 0L, 0L);
            Vector lv_import;
            try
            {
            	lv_import = iv_parser.parseTTCEDives();
            }
            catch (Exception e)
            {
            	// Only the message is kept. The outer catch logs it and shows it, so a failed
            	// parse adds no dive.
            	throw new Exception(e.getMessage());
            }
            
            // Each dive is added with false as the second argument, and the profile is stored once
            // after the loop. When the list is empty, nothing is stored.
            if (lv_import.size() != 0) {
                for (int i=0;i<lv_import.size();i++) {
                    LogbuchManager.getCurrent().getCurrentProfile().addTauchgang((Dive)lv_import.get(i), false);
                }
                
                LogbuchManager.getCurrent().getCurrentProfile().store();
            }
        } catch (Exception e) {
            logger.debug(e.getMessage());
            JOptionPane.showMessageDialog(null, e.getMessage(),
                Resources.getString("dialog.progress.import"), JOptionPane.ERROR_MESSAGE);
        }
        
    }

    public void userCallback(Object lvObj) {
        
    }

    public void init(ProgressListener pvListener) {
        ivListener = pvListener;
        ivListener.setStatusLabel(Resources.getString("dialog.progress.import"));
        ivListener.setValueLabel(Resources.getString("dialog.progress.file_open")); //$NON-NLS-1$
    }
}
