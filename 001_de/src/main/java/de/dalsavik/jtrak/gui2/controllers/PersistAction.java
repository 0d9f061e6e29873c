package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.model.LogbookManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Common implementation of an PersistAction used for all persistence trigger like 'save'
 * delete..
 * 
 */
public class PersistAction extends CommonController {

	private static final long	serialVersionUID			= -571731079372641065L;
	private static Logger		logger						= Logger.getLogger(PersistAction.class);
	public static final String	COMMAND_SAVE_OBJECT			= "saveEntity";
	public static final String	PARAM_SAVE_OBJECT			= "object";

	/**
	 * Default constructor
	 * 
	 * @param title
	 *            name of the action
	 * @param facade
	 *            reference to business layer
	 */
	public PersistAction(String title, LogbookManager facade) {
		super(title, facade);
	}

	/**
	 * Default constructor
	 * 
	 * @param title
	 *            name of the action
	 * @param icon
	 *            small icon
	 * @param facade
	 *            reference to business layer
	 */
	public PersistAction(String title, ImageIcon icon, LogbookManager facade) {
		super(title, icon, facade);
	}

	/** {@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The "command" value must be set, since null throws here. The match ignores case, so
		// "SAVEENTITY" also saves.
		String command = (String) getValue("command");
		if (command.compareToIgnoreCase(COMMAND_SAVE_OBJECT) == 0) {
			Object obj = getValue(PARAM_SAVE_OBJECT);
			saveObject(obj);
		}
	}

	/**
	 * Saves the object using the manager
	 * 
	 * @param obj
	 *            Object
	 */
	private void saveObject(Object obj) {
		try {
			// A null object is skipped silently.
			if (obj != null) {
				// From the first save on, mFacade refers to LogbookManager.getInstance() whatever
				// facade was passed to the constructor.
				mFacade = LogbookManager.getInstance();
				mFacade.saveObject(obj);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			logger.error("failed!", e);
			JOptionPane.showMessageDialog(null, "The object could not be saved: " + e.getMessage(),
					"Save failed", JOptionPane.ERROR_MESSAGE);
		}
	}
}
