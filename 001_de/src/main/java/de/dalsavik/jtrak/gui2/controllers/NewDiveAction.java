package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.model.LogbookManager;

import java.awt.event.ActionEvent;

/**
 * Action for creating a new dive records
 * 
 */
public class NewDiveAction extends CommonController {

	private static final long	serialVersionUID	= -9168132858200233857L;

	/**
	 * Default constructor
	 * 
	 * @param title
	 *            name of the action
	 * @param facade
	 *            reference to business layer
	 */
	public NewDiveAction(String title, LogbookManager facade) {
		// Unlike most actions here, only the title constructor is offered, so there is no icon
		// variant.
		super(title, facade);
	}

	/** {@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent e) {
	}
}
