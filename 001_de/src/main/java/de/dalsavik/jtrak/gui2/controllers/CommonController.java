package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.model.LogbookManager;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * CommonController supports all common controller methods.
 * 
 */
public abstract class CommonController extends AbstractAction {

	private static final long serialVersionUID = -6863218993286943890L;

	/** Facade */
	protected LogbookManager mFacade;

	/**
	 * Constructor.
	 * @param text
	 *            button text
	 */
	public CommonController(String text, LogbookManager facade) {
		super(text);
		mFacade = facade;
	}
	
	/**
	 * Constructor.
	 * @param text
	 *            button text
	 */
	public CommonController(String text, ImageIcon icon, LogbookManager facade) {
		super(text, icon);
		mFacade = facade;
	}

	/**
	 * Keys for putValue/getValue. Subclasses read SENDER and expect the owning JFrame.
	 */
	public static final String COMMAND = "command";
	public static final String SENDER = "SENDER";

}
