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

public class JTrakLinux {

	private static Logger logger = Logger.getLogger(JTrakLinux.class);

	public static void main(String[] args) {
		// Konstanten initialisieren
		JTrakConstants.init();
		// Constants come before logging. A failed log setup is only printed, and startup
		// continues.
		try {
			JTrakLog.initLog();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// GUI dem Benutzer anzeigen
		StartPane sp = new StartPane();

		// The start pane stays up while the database, the manager and the main frame are built. It
		// is hidden afterwards even when creation failed.
		JTrakFrame lv_frame = null;
		try {
			// Datenbank oeffnen und aktualisieren
			SessionManager.getSessionManager();
			DBUpdater.updateToVersion();
			// Funktionselemente erzeugen und starten
			LogbookManager lv_manager = LogbookManager.getInstance();
			lv_manager.getLatestG2FirmwareVersion();
			lv_frame = new JTrakFrame();
			lv_manager.addObserver(lv_frame);
			lv_manager.startup();
			lv_frame.setVisible(true);

		} catch (Exception e) {
			// schwerer Fehler
			e.printStackTrace();
			logger.fatal("JTrak startup failed", e);
			sp.setVisible(false);
			JOptionPane.showMessageDialog(null, "JTrak could not be started:\n" + e, "JTrak",
					JOptionPane.ERROR_MESSAGE);
			System.exit(1);
		}

		sp.setVisible(false);
		if (lv_frame != null) LogbookManager.getInstance().showQrInfo();
	}

}
