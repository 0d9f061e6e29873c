/*
 * Lets the user pick an update file and send it to the dive computer through the logbook facade.
 * actionPerformed opens a file chooser at the stored current path and accepts only files with a
 * fup or swu extension. It passes the chosen file to WriteFromSelection, which registers a
 * progress dialog as an observer on the facade, starts the write and then shows that dialog. Any
 * exception from the write is logged and shown in an error message box.
 */
package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.gui2.IrdaProgressDialog;
import de.dalsavik.jtrak.gui2.framework.DialogFrame;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.ie.FeatureFileFilter;
import de.dalsavik.jtrak.persistence.ie.FirmwareFileFilter;
import de.dalsavik.jtrak.persistence.ie.FontFileFilter;
import de.dalsavik.jtrak.persistence.ie.LanguageFileFilter;
import de.dalsavik.jtrak.persistence.ie.PictureFileFilter;
import de.dalsavik.jtrak.util.GUIUtils;

import java.awt.event.ActionEvent;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class UpdateFirmwareAction extends CommonController {

	private static final long serialVersionUID = -6799302193636906865L;
	private static Logger logger = Logger.getLogger(UpdateFirmwareAction.class);

	public UpdateFirmwareAction(String title, LogbookManager facade) {
		super(title, facade);
	}

	public UpdateFirmwareAction(String title, ImageIcon icon, LogbookManager facade) {
		super(title, icon, facade);
	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The SENDER value is cast to JFrame below and used as the parent of the chooser and of
		// every dialog, so it must be a JFrame or null.
		Object sender = getValue("SENDER");

		JFileChooser chooser = null;
		String currentPath = mFacade.getCurrentOptions().getCurrentPath();
		if (currentPath != null) {
			chooser = new JFileChooser(currentPath);
		} else {
			chooser = new JFileChooser();
		}
		// Removes the filter that is selected when the chooser is created, so only the five update
		// filters below are offered. Each setFileFilter call also adds its filter to the list and
		// selects it, so the firmware filter, set last, is active when the dialog opens.
		chooser.removeChoosableFileFilter(chooser.getFileFilter());
		chooser.setFileFilter(new PictureFileFilter());
		chooser.setFileFilter(new FontFileFilter());
		chooser.setFileFilter(new LanguageFileFilter());
		chooser.setFileFilter(new FeatureFileFilter());
		chooser.setFileFilter(new FirmwareFileFilter());
		chooser.setMultiSelectionEnabled(false);
		int returnVal = chooser.showOpenDialog((JFrame) sender);

		if (returnVal == JFileChooser.APPROVE_OPTION) {
			// Only the "fup" and "swu" extensions are written, compared case-sensitively. Multi-selection
			// is off, so getSelectedFile is the single file handed on.
			if (GUIUtils.getExtension(chooser.getSelectedFile()).equals("fup")
					|| GUIUtils.getExtension(chooser.getSelectedFile()).equals("swu")) {
				try {
					logger.debug("selected file: " + chooser.getSelectedFile());
					WriteFromSelection(chooser.getSelectedFile(), (JFrame) sender);
				} catch (Exception e1) {
					e1.printStackTrace();
					logger.error("writing update failed", e1);
					JOptionPane.showMessageDialog((JFrame) sender, e1.toString(), null,
							JOptionPane.ERROR_MESSAGE);
				}
			}
		}
	}

	private void WriteFromSelection(File file, JFrame receiver) {
		if (file != null) {
			IrdaProgressDialog irdaProgress = new IrdaProgressDialog(receiver,
					Resources.getString("set.txt.cradle"), true);
			irdaProgress.setLocationRelativeTo(receiver);
			// The dialog is registered before connectForWriteUpdate, so it receives the facade's
			// notifications from the start of the transfer. Its answer is read only after
			// setVisible returns.
			mFacade.addObserver(irdaProgress);
			try {
				mFacade.connectForWriteUpdate(file);
				irdaProgress.setVisible(true);
				if (irdaProgress.getAnswer() == DialogFrame.DIALOG_BUTTON_OK) {
					GalileoSettings dcSettings = (GalileoSettings) irdaProgress.getSettings();
					logger.debug("file written: " + file.getName());
				} else {
					logger.debug(Resources.getString("id.status.canceled"));
				}
			} finally {
				// The observer is removed on the OK, cancel and error paths, so later notifications
				// don't reach this closed dialog.
				mFacade.deleteObserver(irdaProgress);
			}
		}
	}

}
