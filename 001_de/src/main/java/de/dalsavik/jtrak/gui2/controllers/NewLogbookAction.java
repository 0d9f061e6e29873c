/*
 * Asks for a name in a modal text dialog and creates a logbook with it. The dialog is shown again
 * until the name is not already taken or the user cancels.
 */
package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.gui2.framework.SimpleTextInputDialog;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;

import java.awt.event.ActionEvent;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * Action for creation of a new logbook
 * 
 */
public class NewLogbookAction extends CommonController {

	private static final long	serialVersionUID	= -5393296275464528927L;

	/**
	 * Default constructor
	 * 
	 * @param title
	 *            name of the action
	 * @param facade
	 *            reference to business layer
	 */
	public NewLogbookAction(String title, LogbookManager facade) {
		super(title, facade);
	}

	/** {@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent e) {
		JFrame mainframe = null;
		Object obj = getValue("SENDER");
		// Nothing happens unless the SENDER value is a JFrame, which also covers the null case.
		if (obj instanceof JFrame) {
			mainframe = (JFrame) obj;
			SimpleTextInputDialog lSTID = new SimpleTextInputDialog(mainframe, Resources
					.getString("default.logbook.new"), Resources.getString("ld.panel.logbook"), true);
			lSTID.setLocationRelativeTo(mainframe);
			boolean valid = false;
			// The field starts with the default logbook name fully selected, so typing replaces
			// it.
			String name = Resources.getString("default.logbook.new");
			lSTID.setText(name);
			lSTID.setLocationRelativeTo(mainframe);
			lSTID.selectAll();
			// Each pass blocks on the modal dialog. A non-YES answer returns without creating
			// anything, a duplicate name shows a message and loops, and a new name creates the
			// logbook and ends the loop.
			while (valid == false) {
				lSTID.setVisible(true);
				if (lSTID.getAnswer() != JOptionPane.YES_OPTION) {
					return;
				}
				// The facade decides whether the name is unique; the entered text is read again
				// for the create call.
				if (mFacade.isLogbookNameDuplicated((String) lSTID.getData()) == true) {
					JOptionPane.showMessageDialog(mainframe, Resources.getString("messages.name_exists"));
				}
				else {
					String logbookName = (String) lSTID.getData();
					mFacade.createNewLogbook(logbookName);
					valid = true;
				}
			}
		}
	}
}
