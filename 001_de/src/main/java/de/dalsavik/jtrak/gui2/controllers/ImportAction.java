/*
 * Lets the user pick one or more files in a chooser limited to TTCEFilter, imports them through
 * the facade, and lets the user choose which of the resulting dives to keep. actionPerformed opens
 * the chooser at the path stored in the current options and writes the chosen file's path back
 * there afterwards. importFromSelection registers a progress dialog as a facade observer, starts
 * the import, shows that dialog modally, then hands its dives to a DiveChooserDialog. Dives reach
 * newReceivedDive only when the user confirms both dialogs.
 */
package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.gui2.DiveChooserDialog;
import de.dalsavik.jtrak.gui2.IrdaProgressDialog;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.ie.ttce.TTCEFilter;
import de.dalsavik.jtrak.util.GUIUtils;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

/**
 * Action used for importing diverecords from file system
 */
public class ImportAction extends CommonController {

	private static final long	serialVersionUID		= -6799302193636906865L;
	public static final String	COMMAND_IMPORT_FILE		= "importFile";
	public static final String	PARAM_IMPORT_FILE		= "filename";
	/**
	 * logging
	 */
	private static Logger		logger					= Logger.getLogger(ImportAction.class);

	/**
	 * Default constructor
	 *
	 * @param title
	 *            name of the action
	 * @param facade
	 *            reference to business layer
	 */
	public ImportAction(String title, LogbookManager facade) {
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
	public ImportAction(String title, ImageIcon icon, LogbookManager facade) {
		super(title, icon, facade);
	}

	/** {@inheritDoc} */
	@Override
	public void actionPerformed(ActionEvent e) {
		// The frame that triggered the action is read from the SENDER value and used as the parent
		// of every dialog below.
		Object obj = getValue("SENDER");
		String actualPath = null;
		JFileChooser fc = null;
		actualPath = mFacade.getCurrentOptions().getCurrentPath();
		if (actualPath != null) {
			fc = new JFileChooser(actualPath);
		}
		else {
			fc = new JFileChooser();
		}
		// Removes the chooser's current filter, which for a new JFileChooser is the accept-all
		// filter, so TTCEFilter is the only one offered.
		fc.removeChoosableFileFilter(fc.getFileFilter());
		fc.setFileFilter(new TTCEFilter());
		fc.setMultiSelectionEnabled(true);
		int retval = fc.showOpenDialog((JFrame) obj);
		if (retval == JFileChooser.APPROVE_OPTION) {
			// Only the extension of the primary selected file is tested. When it is "asd", all
			// selected files are imported together; otherwise nothing is imported, but the path is
			// still stored.
			if (GUIUtils.getExtension(fc.getSelectedFile()).equals("asd")) {
				try {
					logger.debug("selected file: " + fc.getSelectedFile());
					importFromSelection(fc.getSelectedFiles(), (JFrame) obj);
				}
				catch (Exception e1) {
					e1.printStackTrace();
				}
			}
			// Runs for every approved selection, whether or not an import happened, so the next
			// chooser starts from this file's path.
			mFacade.getCurrentOptions().setCurrentPath(fc.getSelectedFile().getAbsolutePath());
		}
	}

	private void importFromSelection(File[] files, JFrame receiver) {
		List<Dive> dives;
		try {
			IrdaProgressDialog irdaProgress = new IrdaProgressDialog(receiver, Resources.getString("dialog.progress.import"),
				Resources.getString("dialog.progress.prepare"), true);
			irdaProgress.setLocationRelativeTo(receiver);
			// registered before the import starts, so its end message is not missed
			mFacade.addObserver(irdaProgress);
			mFacade.importFromFiles(files);
			// The dialog is modal, so this call blocks until it closes; its answer and data are
			// read only afterwards.
			irdaProgress.setVisible(true);
			if (irdaProgress.getAnswer() == JOptionPane.YES_OPTION) {
				dives = irdaProgress.getData();
				DiveChooserDialog chooser = new DiveChooserDialog(receiver, Resources.getString("dc.title"), dives, true, true);
				chooser.setLocationRelativeTo(receiver);
				chooser.setVisible(true);
				if (chooser.getAnswer() == JOptionPane.YES_OPTION) {
					mFacade.newReceivedDive(chooser.getData());
				}
			}
			else {
				logger.debug(Resources.getString("id.status.canceled"));
			}
			// Unregistered after both dialogs have closed, so later facade notifications no longer
			// reach this dialog.
			mFacade.deleteObserver(irdaProgress);
		}
		catch (Exception e) {
			e.printStackTrace();
			logger.error("failed!", e);
		}
	}

	private void showCancel(JFrame receiver) {
		JOptionPane.showMessageDialog(receiver, Resources.getString("messages.no_dives_recived"), Resources.getString("mf.menu.logbook.import"),
			JOptionPane.INFORMATION_MESSAGE);
	}
}
