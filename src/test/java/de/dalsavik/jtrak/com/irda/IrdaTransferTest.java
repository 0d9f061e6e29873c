/*
 * Runs an IrDA download, a settings round trip and a no-device case against an IrdaStandIn in a
 * fresh temporary directory. plugIn points irsock.path at the same socket path the IrdaStandIn
 * starts on, so the program's IrDA calls reach it. unplug stops it and clears the properties. The
 * download goes through LogbookManager and waits for message 6 or 7, while the other tests call
 * the Irda settings and dive readers directly.
 */
package de.dalsavik.jtrak.com.irda;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.dalsavik.dcstandin.IrdaStandIn;
import de.dalsavik.jtrak.dc.divereaders.DiveDictionary;
import de.dalsavik.jtrak.dc.divereaders.galileosol.GalileoSettings;
import de.dalsavik.jtrak.local.Resources;
import de.dalsavik.jtrak.messages.IrdaStatusMessage;
import de.dalsavik.jtrak.messages.Message;
import de.dalsavik.jtrak.model.LogbookManager;
import de.dalsavik.jtrak.persistence.entities.Dive;
import de.dalsavik.jtrak.util.TCUtils;

import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Dive download and settings over an IrDA socket (stand-in library irsock), against the IrDA
 * stand-in dive computer of stubs/.
 */
class IrdaTransferTest {

	private static final String DIVES = "2025-06-01T10:00/45/18.5/24/29;2025-06-02T09:15/30/12/22.5/27";

	@TempDir
	Path dir;

	private IrdaStandIn standIn;

	@BeforeEach
	void plugIn() throws Exception {
		System.setProperty("irsock.path", dir.resolve("irsock").toString());
		System.setProperty("jtrak.standin.dives", DIVES);
		// 0x11 is the device type that settingsWrittenAreReadBack expects from getDeviceType.
		standIn = new IrdaStandIn(dir.resolve("irsock"), IrdaStandIn.DEFAULT_NAME, 0x11);
		standIn.start();
	}

	@AfterEach
	void unplug() throws Exception {
		standIn.stop();
		System.clearProperty("irsock.path");
		System.clearProperty("jtrak.standin.dives");
	}

	@Test
	void downloadFromTheStartGivesTheDivesTheComputerHolds() throws Exception {
		LogbookManager manager = LogbookManager.getInstance();
		// Sets the shared manager's current options to the IrDA port label from Resources, so
		// connectForDiveDownload goes over IrDA.
		manager.getCurrentOptions().setCommport(Resources.getString("set.txt.irda"));
		// Only messages 6 and 7 are queued; add throws IllegalStateException once all 4 places are
		// full.
		BlockingQueue<Message> finished = new ArrayBlockingQueue<Message>(4);
		Observer listener = (o, arg) -> {
			int id = ((Message) arg).getMessageID();
			if (id == 6 || id == 7)
				finished.add((Message) arg);
		};
		manager.addObserver(listener);
		try {
			assertTrue(manager.connectForDiveDownload());
			// poll returns null after 30 seconds, which assertNotNull reports as no result.
			Message done = finished.poll(30, TimeUnit.SECONDS);

			assertNotNull(done);
			// A message 7 arriving first fails here rather than being waited past.
			assertEquals(6, done.getMessageID());
			@SuppressWarnings("unchecked")
			List<Dive> dives = (List<Dive>) ((IrdaStatusMessage) done.getMessageBody()).getMessage();
			assertEquals(2, dives.size());
			long start = LocalDateTime.parse("2025-06-01T10:00").atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
			assertEquals(TCUtils.getTimeToImmersion(start), DiveDictionary.getPropertyFromDive(DiveDictionary.IMMERSION, dives.get(0)).longValue());
			assertEquals(45, DiveDictionary.getPropertyFromDive(DiveDictionary.TIME, dives.get(0)).intValue());
			assertEquals(1850, DiveDictionary.getPropertyFromDive(DiveDictionary.MAX_DEPTH, dives.get(0)).intValue());
			assertEquals(1200, DiveDictionary.getPropertyFromDive(DiveDictionary.MAX_DEPTH, dives.get(1)).intValue());
		} finally {
			manager.deleteObserver(listener);
		}
	}

	@Test
	void settingsWrittenAreReadBack() throws Exception {
		GalileoSettings settings = IrdaSettingsReader.getInstance().readSettingsFromDC();
		assertEquals(0x11, settings.getDeviceType());
		long changed = settings.getDive_settings_2() ^ 0x200L;
		settings.setDive_settings_2(changed);
		settings.setOwnerInfo("A. Diver\r\n+49 123");
		// The counter is set to 0 before the write; only the settings word and owner text are
		// checked after reading back.
		settings.set_time_counter(0);

		IrdaSettingsWriter.getInstance().writeSettingsToDC(settings);
		GalileoSettings again = IrdaSettingsReader.getInstance().readSettingsFromDC();

		assertEquals(changed, again.getDive_settings_2());
		assertTrue(again.getOwnerInfo().startsWith("A. Diver\n+49 123\n\n"));
		assertFalse(again.getOwnerInfo().contains("\0")); // the text ends where the lines end
	}

	@Test
	void noDeviceInRangeEndsWithoutDives() throws Exception {
		// The IrdaStandIn is stopped first, so nothing answers. The reader must post both
		// DOWNLOAD_CANCELED and CONNECTION_CLOSED.
		standIn.stop();
		IrdaDiveReader reader = IrdaDiveReader.getInstance();
		List<Integer> ids = new ArrayList<Integer>();
		Observer listener = (o, arg) -> ids.add(((Message) arg).getMessageID());
		reader.addObserver(listener);
		try {
			// readOrNull maps both a null return and any exception to null, so this assertion
			// accepts either way of ending.
			assertNull(readOrNull(reader));
			assertTrue(ids.contains(IrdaStatusMessage.DOWNLOAD_CANCELED));
			assertTrue(ids.contains(IrdaStatusMessage.CONNECTION_CLOSED));
		} finally {
			reader.deleteObserver(listener);
		}
	}

	/**
	 * Catches every Exception, including unchecked ones, and returns null.
	 */
	private static List<Dive> readOrNull(IrdaDiveReader reader) {
		try {
			return reader.readDivesFromDC();
		} catch (Exception e) {
			return null;
		}
	}
}
