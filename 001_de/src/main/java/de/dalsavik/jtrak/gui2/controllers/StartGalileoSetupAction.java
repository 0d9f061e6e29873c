package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.model.LogbookManager;

import java.awt.event.ActionEvent;
import java.io.IOException;

/**
 * Action for starting the 'GalileoSetup.exe'
 * 
 */
public class StartGalileoSetupAction extends CommonController {

	private static final long	serialVersionUID	= 5834656194430408650L;

	/**
	 * Default constructor
	 * 
	 * @param title
	 *            name of the action
	 * @param facade
	 *            reference to business layer
	 */
	public StartGalileoSetupAction(String title, LogbookManager facade) {
		super(title, facade);
	}

	/** {@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent e) {
		Process process = null;
		try {
			// Fixed Windows path. If the program is missing, start throws an IOException that is
			// only printed. The action does not wait for the process.
			process = new ProcessBuilder("C:\\Program Files (x86)\\SCUBAPRO LogTRAK\\GalileoSetup.exe")
					.start();
		}
		catch (IOException e1) {
			e1.printStackTrace();
		}
	}
}
