package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.gui2.DiveChooserDialog;
import de.dalsavik.jtrak.gui2.IrdaProgressDialog;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Dive;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/*
	Action, die die Tauchgaenge von der Infrarotschnittstelle der Dockingstation
	ausliest.
 */
public class IrdaReceiveAction extends CommonController {

	private static final long	serialVersionUID	= 3077203269151478201L;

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
	public IrdaReceiveAction(String title, ImageIcon icon, LogbookManager facade) {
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
	public IrdaReceiveAction(String title, LogbookManager facade) {
		super(title, facade);
	}

	/** {@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The sender must be a JFrame or null. Any other type throws ClassCastException.
		Object obj = getValue("SENDER");
		receiveDives((JFrame) obj);
	}

	/**
	 * Liest die Tauchgaenge ein. Nach dem Einlesen wird ein ChooserDialog angezeigt,
	 * in dem die zu uebernehmenden Tauchgaenge ausgewaehlt werden.
	 */
	private void receiveDives(JFrame receiver) {
		List<Dive> dives;
		// OK_OPTION and YES_OPTION are both 0, so pressing OK passes this test. Cancel or closing
		// the dialog skips the transfer entirely.
		if (JOptionPane.showConfirmDialog(receiver, Resources.getString("messages.dives.hardware_plugged"),
				Resources.getString("messages.jtrak.info"), JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.INFORMATION_MESSAGE) == JOptionPane.YES_OPTION) {
			IrdaProgressDialog irdaProgress = new IrdaProgressDialog(receiver, "Irda", true);
			irdaProgress.setLocationRelativeTo(receiver);
			// The observer is registered before the read starts, so the dialog receives updates
			// from the first one on.
			mFacade.addObserver(irdaProgress);
			mFacade.readDivesFromIrdaDC();
			irdaProgress.setVisible(true);
			if (irdaProgress.getAnswer() == JOptionPane.YES_OPTION) {
				dives = irdaProgress.getData();
				DiveChooserDialog chooser = new DiveChooserDialog(receiver, Resources.getString("dc.title"), dives, false, true);
				chooser.setLocationRelativeTo(receiver);
				chooser.setVisible(true);
				// Only the dives picked in the chooser are passed to the facade.
				if (chooser.getAnswer() == JOptionPane.YES_OPTION) {
					mFacade.newReceivedDive(chooser.getData());
				}
			}
			// Removed on both answers, so the closed dialog gets no further facade updates.
			mFacade.deleteObserver(irdaProgress);
		}
	}
}
