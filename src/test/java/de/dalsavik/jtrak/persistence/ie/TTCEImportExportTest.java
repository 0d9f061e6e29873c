/*
 * Checks that dives written by TTCEWriter to an .asd file come back through TTCEImporter with the
 * same immersion, time, maximum depth and depth sampling frequency. It also checks that a plain
 * text file gives no dives, and that the export action with an empty selection writes every dive
 * of the current logbook. One logbook of two dives is built before all tests and made the
 * LogbookManager's current log. The export test answers the Swing dialogs through Dialogs while
 * the action runs on the event thread.
 */
package de.dalsavik.jtrak.persistence.ie;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalsavik.dcstandin.StandInDive;
import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.dc.divereaders.DiveFactory;
import de.dalsavik.jtrak.gui2.controllers.ExportAction;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.persistence.entities.Logbook;
import de.dalsavik.jtrak.persistence.ie.ttce.TTCEImporter;
import de.dalsavik.jtrak.persistence.ie.ttce.TTCEWriter;
import de.dalsavik.jtrak.testutil.Dialogs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Logbook › Export writes .asd files that Logbook › Import reads back. */
class TTCEImportExportTest {

	@TempDir
	static Path home;

	/**
	 * Shared by all tests, so the comment the first test sets on its first dive stays there for
	 * the others.
	 */
	static Logbook logbook;

	@BeforeAll
	static void logbookWithTwoDives() {
		// Set before the manager is used here, so paths derived from user.home during these tests
		// fall inside the temporary directory.
		System.setProperty("user.home", home.toString());
		// an 8-tissue dive (device 21) and a 16-tissue dive (device 50), made from raw dive data
		Dive first = DiveFactory.createDive((byte) 21, 1001L,
				new StandInDive(LocalDateTime.parse("2024-07-01T09:30"), 41, 18.4, 21.5, 27).encode(21, 0));
		Dive second = DiveFactory.createDive((byte) 50, 1002L,
				new StandInDive(LocalDateTime.parse("2024-07-01T13:05"), 33, 9.7, 22.5, 28).encode(50, 215));
		logbook = new Logbook();
		logbook.setName("Red Sea");
		List<Dive> dives = new ArrayList<Dive>();
		dives.add(first);
		dives.add(second);
		logbook.setDives(dives);
		LogbookManager.getInstance().setCurrentLog(logbook);
	}

	/**
	 * The empty two-argument callback ignores whatever the importer reports while it reads.
	 */
	private static List<Dive> importFile(File f) throws Exception {
		return TTCEImporter.getInstance().getDivesFromFile(f, (o, arg) -> { });
	}

	/**
	 * Properties are compared through longValue, so only their whole-number parts must agree; the
	 * depth trend's sampling frequency must match exactly.
	 */
	private static void assertSameDive(Dive expected, Dive actual) {
		for (int property : new int[] { DiveDictionary.IMMERSION, DiveDictionary.TIME, DiveDictionary.MAX_DEPTH })
			assertEquals(DiveDictionary.getPropertyFromDive(property, expected).longValue(),
					DiveDictionary.getPropertyFromDive(property, actual).longValue());
		assertEquals(DiveDictionary.getTrendFrequency(DiveDictionary.FREQ_DEPTH, expected),
				DiveDictionary.getTrendFrequency(DiveDictionary.FREQ_DEPTH, actual));
	}

	@Test
	void exportedDivesAreImportedWithTheirValuesAndProfiles() throws Exception {
		File f = home.resolve("two.asd").toFile();
		String comment = "a".repeat(255); // 255 characters take the two-byte length form
		logbook.getDives().get(0).setComment(comment);
		// Written with the manager's current options, the same ones the export action would use.
		new TTCEWriter(logbook.getDives(), f, LogbookManager.getInstance().getCurrentOptions()).write();

		List<Dive> read = importFile(f);

		// Both dives must come back in the order they were written.
		assertEquals(2, read.size());
		assertSameDive(logbook.getDives().get(0), read.get(0));
		assertSameDive(logbook.getDives().get(1), read.get(1));
		assertEquals(comment + "\n\n", read.get(0).getComment()); // the notes, then a blank line
	}

	@Test
	void aFileThatIsNoLogbookDataGivesNoDives() throws Exception {
		File f = home.resolve("notes.asd").toFile();
		// A file with the .asd suffix but free text inside must yield an empty list.
		Files.writeString(f.toPath(), "these are no dives, just a note\n");

		assertTrue(importFile(f).isEmpty());
	}

	@Test
	void exportWithNoDiveSelectedWritesTheWholeLogbook() throws Exception {
		File f = home.resolve("all.asd").toFile();
		ExportAction export = new ExportAction("export", LogbookManager.getInstance());
		export.putValue(ExportAction.SENDER, new JFrame());
		// An empty list of dives stands for no selection, which the test name says exports the
		// whole logbook.
		export.putValue(ExportAction.COMMAND_EXPORT_FILE, new ArrayList<Dive>());

		// Started on the event thread and not awaited, so the test thread stays free to answer the
		// dialogs the action opens.
		javax.swing.SwingUtilities.invokeLater(() -> export.actionPerformed(null));
		Dialogs.answer(JFileChooser.class, chooser -> {
			chooser.setSelectedFile(f);
			chooser.approveSelection();
		});
		// The file is read back only after the OK of the following message pane has been clicked.
		Dialogs.click(JOptionPane.class, "OK");

		// Two, because the logbook holds two dives.
		assertEquals(2, importFile(f).size());
	}
}
