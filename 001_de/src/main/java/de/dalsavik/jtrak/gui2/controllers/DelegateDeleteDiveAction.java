package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.model.LogbookManager;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Shares the DELETE_DIVES key string with DeleteDiveAction. Triggering it does nothing.
 */
public class DelegateDeleteDiveAction extends CommonController {

	private static final long serialVersionUID = 6679591146114477890L;

	public static final String DELETE_DIVES = "divesDeleted";
	
	/**
	 * Constructor.
	 * 
	 * @param title
	 *            is the button text
	 */
	public DelegateDeleteDiveAction(String title, LogbookManager facade) {
		super(title, facade);
	}

	/**
	 * Constructor.
	 * 
	 * @param title
	 *            is the button text
	 * @param icon
	 *            is the image used in the button
	 */
	public DelegateDeleteDiveAction(String title, ImageIcon icon, LogbookManager facade) {
		super(title, icon, facade);
	}

	/**
	 * Intentionally empty; firing this action changes nothing.
	 */
	public void actionPerformed(ActionEvent e) {
	}
}
