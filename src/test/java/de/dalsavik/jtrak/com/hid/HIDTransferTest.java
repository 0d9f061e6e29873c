/*
 * Exercises the HID readers and writers, a LogbookManager download and the SettingsDialog clock.
 * The dive computer is selected through the jtrak.standin.* system properties, which each test
 * sets and unplug clears. Reader tests collect the message IDs posted through observe. Manager
 * tests wait for message 6, whose IrdaStatusMessage body holds the dive list, or message 7, which
 * is treated as failure. The download checks compare counts and decoded values against the two
 * dives in DIVES.
 */
package de.dalsavik.jtrak.com.hid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.gui2.SettingsDialog;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Options;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.util.TCUtils;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** Dive download and settings over USB HID, against the stand-in dive computer of stubs/. */
class HIDTransferTest {

	private static final String DIVES = "2025-06-01T10:00/45/18.5/24/29;2025-06-02T09:15/30/12/22.5/27";

	@AfterEach
	void unplug() {
		System.clearProperty("jtrak.standin.dc");
		System.clearProperty("jtrak.standin.dives");
		System.clearProperty("jtrak.standin.unplugAfter");
	}

	/**
	 * The observer adds to a plain ArrayList, and the test reads the list only after
	 * readDivesFromHIDDC has returned.
	 */
	private static List<Integer> observe(HIDService service) {
		List<Integer> ids = new ArrayList<Integer>();
		service.addObserver((o, arg) -> ids.add(((Message) arg).getMessageID()));
		return ids;
	}

	@ParameterizedTest
	@ValueSource(strings = { "0x22", "0x32" })
	void downloadGivesTheDivesTheComputerHolds(String deviceType) throws Exception {
		System.setProperty("jtrak.standin.dc", deviceType);
		System.setProperty("jtrak.standin.dives", DIVES);
		HIDDiveReader reader = HIDDiveReader.getInstance();
		reader.setFirmwareVersionG2(0x20);
		reader.setTimeFirstRequiredDive(0);
		List<Integer> ids = observe(reader);

		Vector<Dive> dives = reader.readDivesFromHIDDC();

		assertTrue(ids.contains(IrdaStatusMessage.DOWNLOAD_FINISHED));
		assertEquals(2, dives.size());
		Dive first = dives.get(0);
		// The start time is read in the JVM's default zone and passed through getTimeToImmersion,
		// so the check holds in whatever zone the test runs.
		long start = LocalDateTime.parse("2025-06-01T10:00").atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		assertEquals(TCUtils.getTimeToImmersion(start), DiveDictionary.getPropertyFromDive(DiveDictionary.IMMERSION, first).longValue());
		assertEquals(45, DiveDictionary.getPropertyFromDive(DiveDictionary.TIME, first).intValue());
		assertEquals(1850, DiveDictionary.getPropertyFromDive(DiveDictionary.MAX_DEPTH, first).intValue());
		// Temperatures are scaled by 10: 24 gives 240 and 29 gives 290.
		assertEquals(240, DiveDictionary.getPropertyFromDive(DiveDictionary.MIN_TEMP, first).intValue());
		assertEquals(290, DiveDictionary.getPropertyFromDive(DiveDictionary.AIR_TEMP, first).intValue());
		int[] depth = DiveDictionary.getTrendRawFrequency(DiveDictionary.FREQ_WATER_PRESSURE, first);
		// 45 × 15 = 675 samples, which is 15 for each unit of TIME.
		assertEquals(45 * 15, depth.length);
		assertEquals(1850, java.util.Arrays.stream(depth).max().getAsInt());
		// The depth trend peaks at MAX_DEPTH and its last sample is 0.
		assertEquals(0, depth[depth.length - 1]);
		assertEquals(1200, DiveDictionary.getPropertyFromDive(DiveDictionary.MAX_DEPTH, dives.get(1)).intValue());
	}

	/** Starts a download the way the Dive menu does and waits for the finished message. */
	@SuppressWarnings("unchecked")
	private static List<Dive> download(LogbookManager manager) throws Exception {
		// The observer completes this future. get throws TimeoutException if neither message 6 nor
		// 7 arrives within 20 seconds. On message 7 it throws an ExecutionException that wraps the
		// AssertionError.
		CompletableFuture<List<Dive>> done = new CompletableFuture<List<Dive>>();
		Observer observer = (o, arg) -> {
			Message msg = (Message) arg;
			if (msg.getMessageID() == 6)
				done.complete((List<Dive>) ((IrdaStatusMessage) msg.getMessageBody()).getMessage());
			else if (msg.getMessageID() == 7)
				done.completeExceptionally(new AssertionError("download failed"));
		};
		manager.addObserver(observer);
		try {
			assertTrue(manager.connectForDiveDownload());
			return done.get(20, TimeUnit.SECONDS);
		}
		finally {
			// The observer is removed in finally, so the next download's messages cannot reach a
			// spent future, even when this one failed.
			manager.deleteObserver(observer);
		}
	}

	@Test
	void downloadThroughTheLogbookManagerHonoursNewestOnly() throws Exception {
		System.setProperty("jtrak.standin.dc", "0x32");
		System.setProperty("jtrak.standin.dives", DIVES);
		LogbookManager manager = LogbookManager.getInstance();
		Options saved = manager.getCurrentOptions();
		long first = LocalDateTime.parse("2025-06-01T10:00").atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		// The last known dive is set to the first dive's immersion. Options with download 1 still
		// bring both dives, but default Options then bring only the newer dive, whose TIME is 30.
		manager.setTimeOfLastDive(TCUtils.getTimeToImmersion(first));
		try {
			Options all = new Options();
			all.setDownload((byte) 1);
			manager.currentOptionsChanged(all);

			assertEquals(2, download(manager).size());

			manager.currentOptionsChanged(new Options());
			List<Dive> newest = download(manager);

			assertEquals(1, newest.size());
			assertEquals(30, DiveDictionary.getPropertyFromDive(DiveDictionary.TIME, newest.get(0)).intValue());
		}
		finally {
			// The manager is shared through getInstance, so its options and last-dive time are
			// restored for the other tests.
			manager.setCurrentOptions(saved);
			manager.setTimeOfLastDive(0);
		}
	}

	@Test
	void settingsWrittenAreReadBack() throws Exception {
		System.setProperty("jtrak.standin.dc", "0x32");
		GalileoSettings settings = HIDSettingsReader.getInstance().readSettingsFromHIDDC();
		assertEquals(50, settings.getDeviceType());
		long changed = settings.getDive_settings_2() ^ 0x200L;
		settings.setDive_settings_2(changed);
		settings.setOwnerInfo("A. Diver\r\n+49 123");
		// Counter set to 0 before writing; the read-back check below covers only the settings word
		// and the owner text.
		settings.set_time_counter(0);

		HIDSettingsWriter.getInstance().writeSettingsToHidDC(settings);
		GalileoSettings again = HIDSettingsReader.getInstance().readSettingsFromHIDDC();

		assertEquals(changed, again.getDive_settings_2());
		assertTrue(again.getOwnerInfo().startsWith("A. Diver\n+49 123\n\n"));
		// The owner text written over HID must come back without NUL padding.
		assertFalse(again.getOwnerInfo().contains("\0")); // the text ends where the lines end
	}

	@Test
	void theSettingsWindowClockEndsWithTheWindow() throws Exception {
		SettingsDialog[] dialog = new SettingsDialog[1];
		// The dialog is built on the event thread, and the array slot carries it out of the
		// lambda.
		SwingUtilities.invokeAndWait(() -> dialog[0] = new SettingsDialog(null, "settings", new GalileoSettings(), false));
		// get() throws NoSuchElementException if no SettingsDialog$Clock thread was started.
		Thread clock = Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getClass().getName().equals(SettingsDialog.class.getName() + "$Clock")).findFirst().get();

		SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
		// join waits at most 5 seconds, so a clock that keeps running fails the isAlive check
		// instead of blocking the test.
		clock.join(5000);

		assertFalse(clock.isAlive());
	}

	@Test
	void deviceGoneMidTransferEndsWithoutDives() throws Exception {
		System.setProperty("jtrak.standin.dc", "0x22");
		System.setProperty("jtrak.standin.dives", DIVES);
		System.setProperty("jtrak.standin.unplugAfter", "1000");
		HIDDiveReader reader = HIDDiveReader.getInstance();
		reader.setTimeFirstRequiredDive(0);
		List<Integer> ids = observe(reader);

		// A device lost mid-transfer returns null and posts DOWNLOAD_CANCELED, never
		// DOWNLOAD_FINISHED.
		assertNull(reader.readDivesFromHIDDC());

		assertTrue(ids.contains(IrdaStatusMessage.DOWNLOAD_CANCELED));
		assertFalse(ids.contains(IrdaStatusMessage.DOWNLOAD_FINISHED));
	}
}
