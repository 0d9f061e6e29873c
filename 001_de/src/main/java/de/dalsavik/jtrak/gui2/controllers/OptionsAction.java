package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.gui2.OptionsDialog;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Options;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Application options-editor data controller
 * 
 */
public class OptionsAction extends CommonController {

	private static final long	serialVersionUID	= -551992445157458488L;

	public static final String	OPTIONS_OBJ			= "OPTIONS";

	/**
	 * Default constructor
	 * 
	 * @param title
	 *            name of the action
	 * @param facade
	 *            reference to business layer
	 */
	public OptionsAction(String title, LogbookManager facade) {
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
	public OptionsAction(String title, ImageIcon icon, LogbookManager facade) {
		super(title, icon, facade);
	}

	/** {@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent e) {
		JFrame mainframe;
		Object obj = getValue("SENDER");
		// The null check is already covered by instanceof. Any non-JFrame sender does nothing.
		if (obj != null && obj instanceof JFrame) {
			mainframe = (JFrame) obj;
			OptionsDialog odlg = new OptionsDialog(mainframe, Resources.getString("set.title"), true);
			odlg.setLocationRelativeTo(mainframe);
			// set the options to the model
			odlg.setOptions();
			odlg.setVisible(true);
			// check for the users answer
			if (odlg.getAnswer() == JOptionPane.YES_OPTION) {
				Options data = odlg.getData();
				// Edits reach the facade only on YES. Any other answer discards them.
				mFacade.currentOptionsChanged(data);
			}
		}
	}
}
