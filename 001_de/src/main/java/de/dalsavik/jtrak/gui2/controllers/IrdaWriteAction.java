/*
 * Writes a GalileoSettings object to the dive computer over IrDA once the user confirms that the
 * hardware is connected. The command name and the settings are both read from the action's own
 * values.
 */
package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.gui2.JTrakFrame;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/*
	writes settings to dive computer
*/
public class IrdaWriteAction extends CommonController {

	private static final long	serialVersionUID			= -9065052608322238622L;
	private JTrakFrame			mainframe;
	public static final String	COMMAND_WRITE_SETTINGS		= "irdaWriteSettings";
	public static final String	PARAM_WRITE_SETTINGS		= "irdaSettings";

	/**
	 * Default constructor
	 */
	public IrdaWriteAction(String title, LogbookManager facade) {
		super(title, facade);
	}

	/**
	 * Default constructor
	 */
	public IrdaWriteAction(String title, ImageIcon icon, LogbookManager facade) {
		super(title, icon, facade);
	}

	/**
	 * actionPerformed
	 * 
	 * @param e
	 *            ActionEvent
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The "command" value must be set before the action fires. compareToIgnoreCase makes
		// "IRDAWRITESETTINGS" match as well as "irdaWriteSettings", and any other command does
		// nothing.
		String command = (String) getValue("command");
		if (command.compareToIgnoreCase(COMMAND_WRITE_SETTINGS) == 0) {
			GalileoSettings settings = (GalileoSettings) getValue(PARAM_WRITE_SETTINGS);
			writeSettings(settings);
		}
	}

	private void writeSettings(GalileoSettings settings) {
		if (JOptionPane.showConfirmDialog(mainframe, Resources.getString("messages.dives.hardware_plugged"),
				Resources.getString("messages.jtrak.info"), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION) {
			// Runs only when the user presses OK, because OK_OPTION and YES_OPTION share the value
			// 0. Cancel or closing the dialog skips the write.
			mFacade.writeSettingsToIrdaDC(settings);
		}
	}
}
