package de.dalsavik.jtrak.app;

import de.dalsavik.jtrak.JTrakConstants;
import de.dalsavik.jtrak.gui.MainFrame;
import de.dalsavik.jtrak.gui.StartPane;
import de.dalsavik.jtrak.logging.JTrakLog;
import de.dalsavik.jtrak.model.LogbuchManager;

import java.io.IOException;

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

		// The start pane stays up while the manager and main frame are built. It is hidden
		// afterwards even when creation failed.
		try {
			// Funktionselemente erzeugen und starten
			de.dalsavik.jtrak.model.LogbuchManager lv_manager = LogbuchManager.createLogbuchManager();
			new MainFrame(lv_manager);

		} catch (Exception e) {
			// schwerer Fehler
			e.printStackTrace();
		}

		sp.setVisible(false);
	}

}
