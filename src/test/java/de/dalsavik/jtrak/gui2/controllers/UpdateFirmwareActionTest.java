package de.dalsavik.jtrak.gui2.controllers;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalsavik.jtrak.gui2.IrdaProgressDialog;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.testutil.Dialogs;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Extras › Update dive computer over USB: a .fup file chosen reaches the dive computer whole and
 * the progress dialog closes at the end of the write; a file of another type is not written.
 */
class UpdateFirmwareActionTest {

	@TempDir
	Path home;

	@Test
	void aChosenUpdateFileIsWrittenToTheDiveComputer() throws Exception {
		System.setProperty("user.home", home.toString());
		System.setProperty("jtrak.standin.dc", "0x32");
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		System.setOut(new PrintStream(out, true));
		try {
			byte[] content = new byte[300];
			for (int i = 0; i < content.length; i++)
				content[i] = (byte) (i * 7);
			File other = Files.write(home.resolve("update.bin"), content).toFile();
			File update = Files.write(home.resolve("update.fup"), content).toFile();
			UpdateFirmwareAction action = new UpdateFirmwareAction("update", LogbookManager.getInstance());
			action.putValue("SENDER", new JFrame());

			choose(action, other);
			assertFalse(out.toString().contains("Stand-in dive computer: received"), "a .bin file was written");

			choose(action, update);
			for (Window w : Window.getWindows())
				assertFalse(w instanceof IrdaProgressDialog && w.isShowing(), "the progress dialog is still open");
			assertTrue(out.toString().contains("Stand-in dive computer: received update.fup, 300 bytes"), out.toString());
		} finally {
			System.setOut(console);
			System.clearProperty("jtrak.standin.dc");
		}
	}

	/** Runs the action as the menu does, picks the file in its chooser and waits until the action ends. */
	private static void choose(UpdateFirmwareAction action, File file) throws Exception {
		CountDownLatch ended = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			action.actionPerformed(null);
			ended.countDown();
		});
		Dialogs.answer(JFileChooser.class, c -> {
			c.setSelectedFile(file);
			c.approveSelection();
		});
		assertTrue(ended.await(30, TimeUnit.SECONDS), "the action did not end");
	}
}
