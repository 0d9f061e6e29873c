/*
 * Asks the user for the number of the current logbook's first dive and stores it through the
 * business layer. The action reads two values set on it: SENDER, the main frame that owns the
 * dialog, and CURRENT_LOGBOOK, whose initial number prefills the field. The dialog is shown again
 * after each entry that is not an integer, until a number is stored or the dialog is left with any
 * answer other than yes.
 */
package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.gui2.framework.SimpleTextInputDialog;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Logbook;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Action used to set the number of the first dive of the actual logbook based on user input
 * 
 */
public class RenumberLogbookAction extends CommonController {

	private static final long	serialVersionUID	= -3407616021622312857L;
	/**
	 * Key of the action value that must hold a Logbook whenever SENDER is a JFrame, because its
	 * initial number is read without a null check.
	 */
	public static final String	CURRENT_LOGBOOK		= "currentLogbook";

	/**
	 * Default constructor
	 * 
	 * @param title
	 *            name of the action
	 * @param facade
	 *            reference to business layer
	 */
	public RenumberLogbookAction(String title, LogbookManager facade) {
		super(title, facade);
	}

	/** {@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent e) {
		JFrame mainframe = null;
		// If SENDER is not a JFrame, the action does nothing.
		Object obj = getValue("SENDER");
		if (obj instanceof JFrame) {
			mainframe = (JFrame) obj;
			SimpleTextInputDialog lSTID = new SimpleTextInputDialog(mainframe, Resources
					.getString("mf.menu.logbook.renumber"), "", true);
			Logbook currentLogbook = (Logbook) getValue(CURRENT_LOGBOOK);
			lSTID.setText(Integer.toString(currentLogbook.getInitialNumber()));
			lSTID.setLocationRelativeTo(mainframe);
			lSTID.selectAll();
			boolean valid = false;
			while (valid == false) {
				lSTID.setVisible(true);
				if (lSTID.getAnswer() != JOptionPane.YES_OPTION) {
					return;
				}
				try {
					// Parsing comes first, so an entry such as "12a" only shows the error and
					// leaves the logbook as it was; the renumbering runs after the new number is
					// set.
					int number = Integer.parseInt((String) lSTID.getData());
					mFacade.setLogbookInitialnumber(number);
					mFacade.currentLogbookRenumbered();
					valid = true;
				}
				catch (NumberFormatException ex) {
					JOptionPane.showMessageDialog(mainframe, Resources.getString("messages.number_expected"),
							Resources.getString("messages.invalid_input"), JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}
}
