/*
 * Sends the settings held by the facade to the dive computer through the cradle, showing a modal
 * progress dialog that observes the facade during the transfer. When that dialog ends with YES,
 * the settings it reports become the facade's current settings.
 */
package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.gui2.IrdaProgressDialog;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/*
	Action, die die Subsettings (oft auch einfach Settings oder Config genannt)
	ueber die Dockstation in den Tauchrechner schreibt.
*/
public class SettingsWriteAction extends CommonController {

	private static final long	serialVersionUID	= 1L;
	public final static String	OPTIONS_OBJ			= "OPTIONS";

	/**
	 * Default constructor
	 */
	public SettingsWriteAction(String title, ImageIcon icon, LogbookManager facade) {
		super(title, icon, facade);
	}

	/**
	 * Constructor
	 */
	public SettingsWriteAction(String title, LogbookManager facade) {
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
		writeSettings((JFrame) obj);
	}

	/**
	 * Hier Subsettings (aka Config) in den Tauchrechner schreiben
	 */
	private void writeSettings(JFrame receiver) {
		// Does nothing when the facade holds no settings to write.
		if (mFacade.getWrittenSettings() != null) {
			IrdaProgressDialog irdaProgress = new IrdaProgressDialog(receiver, Resources.getString("set.txt.cradle"), true);
			irdaProgress.setLocationRelativeTo(receiver);
			// Registered before the connection starts, so the dialog receives the facade's
			// notifications from the first one on.
			mFacade.addObserver(irdaProgress);
			mFacade.connectForWriteSettings();
			// Blocks until the modal dialog closes; the answer is read only after that.
			irdaProgress.setVisible(true);
			if (irdaProgress.getAnswer() == JOptionPane.YES_OPTION) {
				GalileoSettings dcSettings = (GalileoSettings) irdaProgress.getSettings();
				mFacade.currentSettingsChanged(dcSettings);
			}
			// Reached after the dialog closes whatever the answer, so the dialog stops observing
			// the facade.
			mFacade.deleteObserver(irdaProgress);
		}
	}
}
