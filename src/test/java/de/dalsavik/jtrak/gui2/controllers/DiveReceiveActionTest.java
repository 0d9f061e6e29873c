package de.dalsavik.jtrak.gui2.controllers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalsavik.jtrak.gui2.IrdaProgressDialog;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.testutil.Dialogs;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Dive › Download when the dive computer is not there: the progress dialog shows the connection
 * error, while the event thread goes on, and then closes by itself.
 */
class DiveReceiveActionTest {

	@TempDir
	Path home;

	@Test
	void aDownloadThatFailsAtOnceShowsTheErrorThenClosesItsProgressDialog() throws Exception {
		System.setProperty("user.home", home.toString());
		System.setProperty("irsock.path", home.resolve("no-dive-computer").toString());
		LogbookManager manager = LogbookManager.getInstance();
		manager.getCurrentOptions().setCommport(Resources.getString("set.txt.irda"));
		DiveReceiveAction download = new DiveReceiveAction("download", manager);
		download.putValue("SENDER", new JFrame());

		SwingUtilities.invokeLater(() -> download.actionPerformed(null));
		IrdaProgressDialog progress = Dialogs.await(IrdaProgressDialog.class);
		String error = Resources.getString("id.txt.connection_error");
		// looked at from the event thread: a pause that blocked it would let no look see the error shown
		boolean errorShown = false;
		for (int i = 0; i < 200 && !errorShown && progress.isDisplayable(); i++) {
			errorShown = Dialogs.onEdt(() -> progress.isShowing()
					&& Dialogs.all(progress.getContentPane(), JLabel.class).stream().anyMatch(l -> error.equals(l.getText())));
			Thread.sleep(50);
		}
		assertTrue(errorShown, "the connection error was not shown");
		Thread.sleep(4000);

		for (Window w : Window.getWindows())
			assertFalse(w instanceof IrdaProgressDialog && w.isShowing(), "the progress dialog is still open");
	}
}
