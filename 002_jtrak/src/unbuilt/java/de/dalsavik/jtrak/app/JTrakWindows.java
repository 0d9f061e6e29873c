/*
 * Starts the application: sets up constants and logging, shows a start pane, then builds the
 * logbook manager and main frame. If logging setup fails, the error is printed and startup goes
 * on; if building fails, an error dialog appears.
 */
package de.dalsavik.jtrak.app;

import de.dalsavik.jtrak.JTrakConstants;
import de.dalsavik.jtrak.gui.MainFrame;
import de.dalsavik.jtrak.gui.StartPane;
import de.dalsavik.jtrak.logging.JTrakLog;
import de.dalsavik.jtrak.model.LogbuchManager;

import java.io.IOException;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class JTrakWindows {

	private static Logger logger = Logger.getLogger(JTrakWindows.class);

	public static void main(String[] args) {
		// Konstanten initialisieren
		JTrakConstants.init();
		try {
			JTrakLog.initLog();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// GUI dem Benutzer anzeigen
		StartPane sp = new StartPane();

		try {
			// Funktionselemente erzeugen und starten
			LogbuchManager lv_manager = LogbuchManager.createLogbuchManager();
			new MainFrame(lv_manager);

		} catch (Exception e) {
			// schwerer Fehler
			e.printStackTrace();
			logger.error("Start fehlgeschlagen", e);
			sp.setVisible(false);
			JOptionPane.showMessageDialog(null, "Fehler beim Start:\n" + e, "JTrak", JOptionPane.ERROR_MESSAGE);
		}

		// Runs on both the success and the failure path.
		sp.setVisible(false);
	}

}
