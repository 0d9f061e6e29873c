package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.gui2.IrdaProgressDialog;
import de.dalsavik.jtrak.gui2.SettingsDialog;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/*
	Action, die die Einstellungen des Tauchrechners ueber die Infrarotschnittstelle
	der Dockingstation ausliest.
*/
public class SettingsReceiveAction extends CommonController {

	private static final long	serialVersionUID	= 1L;

	public static final String	OPTIONS_OBJ			= "OPTIONS";

	/**
	 * Holds the most recently shown settings dialog and stays null until settings were read once.
	 */
	protected SettingsDialog	settingsDialog		= null;

	public static Logger		logger				= Logger.getLogger(SettingsReceiveAction.class);

	/**
	 * Default constructor
	 */
	public SettingsReceiveAction(String title, ImageIcon icon, LogbookManager facade) {
		super(title, icon, facade);
	}

	/**
	 * Constructor
	 */
	public SettingsReceiveAction(String title, LogbookManager facade) {
		super(title, facade);
	}

	/**
	 * actionPerformed
	 * 
	 * @param e
	 *            ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = getValue("SENDER");
		readSettings((JFrame) obj);
	}

	/**
	 * Hier Subsettings (aka Config) vom Tauchrechner auslesen
	 */
	private void readSettings(JFrame receiver) {
		GalileoSettings dcSettings;

		// Without a connection nothing is shown and no settings change.
		IrdaProgressDialog irdaProgress = new IrdaProgressDialog(receiver, Resources.getString("set.txt.cradle"), true);
		irdaProgress.setLocationRelativeTo(receiver);
		// Registered before the read starts, so it receives the facade's progress and the read
		// settings, however fast they come.
		mFacade.addObserver(irdaProgress);
		if (mFacade.connectForReadSettings() == true) {
			irdaProgress.setVisible(true);
			// closed: the settings write that may follow reports to its own dialog only
			mFacade.deleteObserver(irdaProgress);
			if (irdaProgress.getAnswer() == JOptionPane.YES_OPTION) {
				dcSettings = (GalileoSettings) irdaProgress.getSettings();
				settingsDialog = new SettingsDialog(receiver, Resources.getString("ss.title"), dcSettings, true);
				settingsDialog.setLocationRelativeTo(receiver);
				settingsDialog.setData(dcSettings);
				settingsDialog.setVisible(true);
				// The settings dialog's answer is not read. The settings become current however
				// that dialog is closed.
				mFacade.currentSettingsChanged(dcSettings);
			}
			else
				logger.debug(Resources.getString("id.status.canceled"));
		}
		// Also removed when the connection fails.
		mFacade.deleteObserver(irdaProgress);
	}
}
