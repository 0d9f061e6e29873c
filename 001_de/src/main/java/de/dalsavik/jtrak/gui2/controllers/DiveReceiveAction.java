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

import org.apache.log4j.Logger;

public class DiveReceiveAction extends CommonController {
	private static final long serialVersionUID = 4246579699184634415L;

	public static final String OPTIONS_OBJ = "OPTIONS";

	public static Logger logger = Logger.getLogger(DiveReceiveAction.class);

	@Override
	public void actionPerformed(ActionEvent e) {
		Object obj = getValue(SENDER);
		// A non-JFrame SENDER throws ClassCastException; a null SENDER passes the cast and becomes
		// the dialogs' owner.
		receiveDives((JFrame) obj);
	}

	public DiveReceiveAction(String title, ImageIcon icon, LogbookManager facade) {
		super(title, icon, facade);
	}

	public DiveReceiveAction(String title, LogbookManager facade) {
		super(title, facade);
	}

	/**
	 * Nothing is shown unless the download connection succeeds. The progress dialog is registered
	 * as an observer before the transfer starts, so it receives every update, and it is removed
	 * afterwards on all paths. Dives are handed to the facade only if both dialogs end
	 * with OK.
	 */
	private void receiveDives(JFrame receiver) {
		IrdaProgressDialog irdaProgress = new IrdaProgressDialog(receiver,
				Resources.getString("set.txt.cradle"), true);
		irdaProgress.setLocationRelativeTo(receiver);
		// registered before the transfer starts, so a fast end or failure is not missed
		mFacade.addObserver(irdaProgress);
		if (mFacade.connectForDiveDownload()) {
			irdaProgress.setVisible(true);

			if (irdaProgress.getAnswer() == JOptionPane.OK_OPTION) {
				List<Dive> dives = irdaProgress.getData();
				DiveChooserDialog chooser = new DiveChooserDialog(receiver,
						Resources.getString("dc.title"), dives, true, true);
				chooser.setLocationRelativeTo(receiver);
				chooser.setVisible(true);
				if (chooser.getAnswer() == JOptionPane.OK_OPTION) {
					mFacade.newReceivedDive(chooser.getData());
				}
			} else {
				logger.debug(Resources.getString("id.status.canceled"));
			}
		}
		mFacade.deleteObserver(irdaProgress);
	}

}
