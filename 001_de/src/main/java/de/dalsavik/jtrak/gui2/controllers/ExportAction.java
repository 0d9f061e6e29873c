/*
 * Exports dives of the current logbook to a file chosen in a save dialog. actionPerformed needs
 * the main JFrame stored under SENDER and a logbook with at least one dive. It opens a chooser
 * limited to the TTCE filter, starting in the options' current path with the logbook name
 * preselected, adds the extension and asks before overwriting. saveSelection then writes either
 * the dives stored under COMMAND_EXPORT_FILE or the whole logbook through TTCEWriter, and
 * remembers the file as the new current path.
 */
package de.dalsavik.jtrak.gui2.controllers;

import de.dalsavik.jtrak.gui2.ImgCollection;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.ie.AbstractFileFilter;
import de.dalsavik.jtrak.persistence.ie.ttce.TTCEFilter;
import de.dalsavik.jtrak.persistence.ie.ttce.TTCEWriter;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

public class ExportAction extends CommonController {

	/** Logger */
	private static Logger logger = Logger.getLogger(ExportAction.class);

	private static final long serialVersionUID = 6463622662089069815L;

	/**
	 * Key under which a caller stores the List<Dive> to export before firing; saveSelection reads
	 * it at save time and does not clear it.
	 */
	public static final String COMMAND_EXPORT_FILE = "exportFile";
	public static final String PARAM_EXPORT_FILE = "filename";

	public ExportAction(String title, LogbookManager facade) {
		super(title, facade);
	}

	public void actionPerformed(ActionEvent e) {
		Object mainFrame = getValue(SENDER);
		if (mainFrame instanceof JFrame) {
		int returnVal = 0;
		
			if (mFacade.getCurrentLog().getNumberOfDives() > 0) {
				JFileChooser chooser = null;
				String currentPath = mFacade.getCurrentOptions().getCurrentPath();
				if (currentPath != null) {
					chooser = new JFileChooser(currentPath);
				} else {
					chooser = new JFileChooser();
				}
				// Removing the default filter leaves TTCE as the only choice, which the cast to
				// AbstractFileFilter below depends on.
				chooser.removeChoosableFileFilter(chooser.getFileFilter());
				chooser.setFileFilter(new TTCEFilter());

				JFrame frame = new JFrame();
				frame.setIconImage(Toolkit.getDefaultToolkit().getImage(
						ImgCollection.LOGO));

				chooser.setSelectedFile(new File(mFacade.getCurrentLog().getName()));
				returnVal = chooser.showSaveDialog((JFrame) mainFrame);

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					File f = chooser.getSelectedFile();
					String path = f.getAbsolutePath();
					String extension = "."
							+ ((AbstractFileFilter) chooser.getFileFilter())
									.getDefaultExt();
					String fileName = chooser.getSelectedFile().toString();
					// The extension is added only when missing: with default extension x, "trip"
					// becomes "trip.x" and "trip.x" stays as it is. The exists check below
					// therefore tests the name that will actually be written.
					if (!path.endsWith(extension)) {
						f = new File(path + extension);
						fileName = fileName + extension;
					}
					if (f.exists()) {
						int dialogType = chooser.getDialogType();
						JFileChooser settingsChooser = chooser;
						if (dialogType == JFileChooser.SAVE_DIALOG) {
							int result = JOptionPane.showConfirmDialog(
									(JFrame) mainFrame,
									Resources.getString("messages.file_exist1")
											+ ' ' + f.getName() + ' '
											+ Resources.getString("messages.file_exist2"),
									Resources.getString("mf.menu.logbook.export"),
									JOptionPane.YES_NO_CANCEL_OPTION);
							// YES writes over the file, NO and CANCEL show the cancel message, and
							// closing the dialog returns silently. Every case returns, so an
							// existing file is overwritten only after YES.
							switch (result) {
							case JOptionPane.YES_OPTION:
								this.saveSelection(fileName, (JFrame) mainFrame);
								return;
							case JOptionPane.NO_OPTION:
								this.showCancel((JFrame) mainFrame);
								return;
							case JOptionPane.CLOSED_OPTION:
								return;
							case JOptionPane.CANCEL_OPTION:
								this.showCancel((JFrame) mainFrame);
								return;
							}
						}
					}
					this.saveSelection(fileName, (JFrame) mainFrame);
				}
			} else {
				// An empty logbook gets no chooser, only the same message shown when an overwrite
				// is declined.
				this.showCancel((JFrame) mainFrame);
			}
		}
	}

	private void showCancel(JFrame frame) {
		JOptionPane.showMessageDialog(frame, Resources
				.getString("messages.no_dives_recived"), Resources
				.getString("mf.menu.logbook.export"),
				JOptionPane.INFORMATION_MESSAGE);
	}

	private void saveSelection(String fileName, JFrame frame) {
		List<Dive> dives = null;
		try {
			dives = (List<Dive>) getValue(COMMAND_EXPORT_FILE);
			if (dives != null && dives.isEmpty()) dives = null; // no selection: the whole logbook
			TTCEWriter ttceWriter = new TTCEWriter(dives, new File(fileName), mFacade.getCurrentOptions());
			ttceWriter.write();
			// Runs only after write returns, so a failed export keeps the previous path.
			mFacade.getCurrentOptions().setCurrentPath(fileName);
		} catch (IOException e1) {
			// The failure is logged and shown with the exception's message, and the method returns
			// before the success message.
			e1.printStackTrace();
			logger.error("failed!", e1);
			JOptionPane.showMessageDialog(frame, e1.getMessage(),
				Resources.getString("mf.menu.logbook.export"),
				JOptionPane.ERROR_MESSAGE);
			return;
		}
		// With a selection, the count prefixes the message, so three dives give "3 " before the
		// exported text; for the whole logbook no count is shown.
		String nbr = dives != null ? dives.size() + " " : "";
		JOptionPane.showMessageDialog(frame,
			nbr + Resources.getString("dialog.progress.exported"));
	}

	private void exportToFile(File file) {
		logger.debug("export xml to: " + file);
		try {
			mFacade.exportToFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("failed!", e);
		}
	}
	
	private void exportToTTCEFile(File file) {
		logger.debug("export ttce to: " + file);
		try {
			mFacade.exportToTTCEFile(file);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("failed!", e);
		}
	}

}
