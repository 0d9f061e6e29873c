package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.model.LogbookManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Action for the IrDA settings; performing it only queries the sender
 * 
 */
public class IrdaSettingsAction extends CommonController {

	private static final long	serialVersionUID	= -8564959798178841700L;
	/**
	 * Same key string as OPTIONS_OBJ in the other IrDA, options and settings actions.
	 */
	public static final String	OPTIONS_OBJ			= "OPTIONS";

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
	public IrdaSettingsAction(String title, ImageIcon icon, LogbookManager facade) {
		super(title, icon, facade);
	}

	/**
	 * Default constructor
	 * 
	 * @param title
	 *            name of the action
	 * @param facade
	 *            reference to business layer
	 */
	public IrdaSettingsAction(String title, LogbookManager facade) {
		super(title, facade);
	}

	/** {@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The returned value is discarded, and the action changes no state.
		getValue("SENDER");
	}
}
