/*
 * Renames the logbook stored under CURRENT_LOGBOOK using a name entered in a modal text dialog.
 * The dialog repeats while the name belongs to another logbook, and the facade is told about the
 * rename afterwards.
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
 * Action used to rename the actual logbook based on user input
 * 
 */
public class RenameLogbookAction extends CommonController {

	private static final long	serialVersionUID	= 5890028773588207939L;
	public static final String	CURRENT_LOGBOOK		= "currentLogbook";

	/**
	 * Default constructor
	 * 
	 * @param title
	 *            name of the action
	 * @param facade
	 *            reference to business layer
	 */
	public RenameLogbookAction(String title, LogbookManager facade) {
		super(title, facade);
	}

	/** {@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent e) {
		JFrame mainframe = null;
		Object obj = getValue("SENDER");
		if (obj instanceof JFrame) {
			mainframe = (JFrame) obj;
			SimpleTextInputDialog lSTID = new SimpleTextInputDialog(mainframe, Resources
					.getString("mf.menu.logbook.rename"), Resources.getString("ld.panel.logbook"), true);
			// CURRENT_LOGBOOK must hold a Logbook before the action fires; its name fills the
			// input field.
			Logbook currentLogbook = (Logbook) getValue(CURRENT_LOGBOOK);
			lSTID.setText(currentLogbook.getName());
			lSTID.setLocationRelativeTo(mainframe);
			lSTID.selectAll();
			boolean valid = false;
			while (valid == false) {
				lSTID.setVisible(true);
				if (lSTID.getAnswer() != JOptionPane.YES_OPTION) {
					return;
				}
				// A duplicate is rejected only when it differs from the current name. With the
				// current name "Reef", entering "Reef" passes and is set again, while entering
				// another existing logbook's name shows the message and reopens the dialog.
				if (mFacade.isLogbookNameDuplicated((String) lSTID.getData()) == true
						&& !currentLogbook.getName().equals((String) lSTID.getData()) == true) {
					JOptionPane.showMessageDialog(mainframe, Resources.getString("messages.name_exists"));
				}
				else {
					// The entity is changed in place and the facade is then notified; nothing in
					// this method saves it.
					currentLogbook.setName((String) lSTID.getData());
					mFacade.currentLogbookRenamed();
					valid = true;
				}
			}
		}
	}
}
