package de.dalsavik.jtrak.gui2.controllers;

import static org.junit.jupiter.api.Assertions.assertFalse;

import de.dalsavik.jtrak.gui2.IrdaProgressDialog;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.model.LogbookManager;

import java.awt.Window;
import java.nio.file.Path;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Dive › Download when the dive computer is not there: the progress dialog closes by itself. */
class DiveReceiveActionTest {

	@TempDir
	Path home;

	@Test
	void aDownloadThatFailsAtOnceClosesItsProgressDialog() throws Exception {
		System.setProperty("user.home", home.toString());
		System.setProperty("irsock.path", home.resolve("no-dive-computer").toString());
		LogbookManager manager = LogbookManager.getInstance();
		manager.getCurrentOptions().setCommport(Resources.getString("set.txt.irda"));
		DiveReceiveAction download = new DiveReceiveAction("download", manager);
		download.putValue("SENDER", new JFrame());

		SwingUtilities.invokeLater(() -> download.actionPerformed(null));
		Thread.sleep(6000);

		for (Window w : Window.getWindows())
			assertFalse(w instanceof IrdaProgressDialog && w.isShowing(), "the progress dialog is still open");
	}
}
